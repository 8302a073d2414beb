/*
 * Builds a session from DaoMaster's config map by reflection. Each DAO class gets a cloned config
 * with its own identity scope. It is then built through its (DaoConfig, DaoSession) constructor
 * and registered under the entity class read from its generic superclass. The typed getters then
 * look DAOs up by entity class.
 */
package app.bootstrap.common.core.data.db.session;

import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.fw.db.gdao.VersionDao;
import com.dalterex.app.core.modules.base.db.ConfigInfoDao;
import com.dalterex.app.core.modules.base.model.ConfigInfo;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.update.model.Version;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

/**
 * greenDAO session over the app database: one DAO per class in DaoMaster.DAO_CLASSES, each
 * registered for its entity (the DAO's first type argument). getDao(EntityClass.class) or the
 * typed getters reach them; DalterexSDK.daoSession is the session the app uses.
 */
public class DaoSession extends AbstractDaoSession {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        for (Map.Entry<Class<? extends AbstractDao<?, ?>>, DaoConfig> entry : daoConfigMap.entrySet()) {
            Class<? extends AbstractDao<?, ?>> daoClass = entry.getKey();
            // Each session works on its own copy, so its identity scope is its own.
            DaoConfig config = entry.getValue().clone();
            config.initIdentityScope(type);
            try {
                // Needs a public (DaoConfig, DaoSession) constructor; a missing or throwing one
                // aborts the whole session rather than leaving one DAO out.
                AbstractDao dao = daoClass.getConstructor(DaoConfig.class, DaoSession.class).newInstance(config, this);
                // Reads the first type argument of the direct superclass, e.g. DeviceDao extending
                // AbstractDao of Device registers under Device. A DAO whose direct superclass is
                // not parameterized throws ClassCastException here, which the catch below does not
                // cover.
                Class entityClass = (Class) ((ParameterizedType) daoClass.getGenericSuperclass()).getActualTypeArguments()[0];
                registerDao(entityClass, dao);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + daoClass.getSimpleName(), e);
            }
        }
    }

    public DeviceDao getDeviceDao() {
        // getDao returns what was registered for Device, so this cast holds only while DeviceDao
        // is in DAO_CLASSES.
        return (DeviceDao) getDao(Device.class);
    }

    public ConfigInfoDao getConfigInfoDao() {
        return (ConfigInfoDao) getDao(ConfigInfo.class);
    }

    public VersionDao getVersionDao() {
        return (VersionDao) getDao(Version.class);
    }
}

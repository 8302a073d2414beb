/*
 * greenDAO schema master driven by the DAO_CLASSES list. The static create and drop helpers call
 * each DAO's static createTable or dropTable by reflection. The constructor registers each class
 * so daoConfigMap holds one config per DAO, and newSession hands that map to DaoSession.
 * OpenHelper creates everything for a new database file. On an upgrade it drops and recreates
 * every table, so stored rows are lost.
 */
package app.bootstrap.common.core.data.db.session;

import android.content.Context;

import com.dalterex.app.core.fw.db.gdao.DeviceCloudDao;
import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.fw.db.gdao.VersionDao;
import com.dalterex.app.core.modules.account.db.UserDao;
import com.dalterex.app.core.modules.base.db.ConfigInfoDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * greenDAO master of the app database: knows every DAO, creates and drops their tables and makes
 * DaoSessions. To add an entity, add its DAO class to DAO_CLASSES (the DAO needs the generated
 * static createTable/dropTable and the (DaoConfig, DaoSession) constructor) and raise
 * SCHEMA_VERSION; an upgrade drops and recreates all tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given both to OpenHelper and to the base master; a higher value makes OpenHelper run
     * onUpgrade, which wipes all tables.
     */
    public static final int SCHEMA_VERSION = 2;

    /**
     * Tables are created and dropped in this list order, and DaoSession builds one DAO per entry.
     */
    @SuppressWarnings("unchecked")
    public static final List<Class<? extends AbstractDao<?, ?>>> DAO_CLASSES = Collections.unmodifiableList(Arrays.asList(
            DeviceDao.class,
            ConfigInfoDao.class,
            VersionDao.class,
            DeviceCloudDao.class,
            UserDao.class
    ));

    /** Creates the tables of all DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : DAO_CLASSES) {
            invokeStatic(daoClass, "createTable", db, ifNotExists);
        }
    }

    /** Drops the tables of all DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : DAO_CLASSES) {
            invokeStatic(daoClass, "dropTable", db, ifExists);
        }
    }

    private static void invokeStatic(Class<?> daoClass, String method, Database db, boolean flag) {
        try {
            // getMethod finds only public methods taking exactly (Database, boolean); the target
            // is null because the method is static.
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(daoClass.getSimpleName() + "." + method, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(daoClass.getSimpleName() + " has no static " + method, e);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering builds each DAO's DaoConfig in daoConfigMap, which every session later
        // clones.
        for (Class<? extends AbstractDao<?, ?>> daoClass : DAO_CLASSES) {
            registerDaoClass(daoClass);
        }
    }

    @Override
    public DaoSession newSession() {
        // The default session scope makes the same row load as the same object within one session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database file; creates all tables on first use and recreates them when
     * SCHEMA_VERSION rises.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Dropping with ifExists true tolerates tables that were never created. Creating
            // afterwards without IF NOT EXISTS is fine because every table is gone.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}

/*
 * Wraps the greenDAO DeviceCloudDao taken from DalterexSDK.daoSession, adding lookups by uuid or
 * model, an insert-or-replace save and a delete by uuid. The constructor reads the session once,
 * so DalterexSDK.daoSession must be set before a DeviceCloudDaoPlus is built.
 */
package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.fw.db.gdao.DeviceCloudDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import java.util.List;

/**
 * Reads and saves what the cloud told about cameras (DEVICE_CLOUD table) on the app's DaoSession.
 */
public class DeviceCloudDaoPlus {

    public DeviceCloudDao dao;

    public DeviceCloudDaoPlus() {
        dao = (DeviceCloudDao) DalterexSDK.daoSession.getDao(DeviceCloud.class);
    }

    /** The record of the camera with this uuid, or null. */
    public DeviceCloud getByDeviceCloudUuid(String uuid) {
        // limit(1) keeps only the first matching row, so when several rows share a uuid one of
        // them is returned.
        List<DeviceCloud> list = dao.queryBuilder().where(DeviceCloudDao.Properties.Uuid.eq(uuid)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** A record of a camera of this model, or null. */
    public DeviceCloud getByDeviceCloudModel(String model) {
        // Several cameras can share a model, so this returns any one record of that model.
        List<DeviceCloud> list = dao.queryBuilder().where(DeviceCloudDao.Properties.Model.eq(model)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(DeviceCloud deviceCloud) {
        // A record with a null id is inserted as a new row; one whose id is already stored
        // overwrites that row.
        dao.insertOrReplace(deviceCloud);
    }

    public void deleteDeviceCloudByUuid(String uuid) {
        // A null uuid deletes nothing.
        if (uuid == null) {
            return;
        }
        // The bulk delete skips the entity cache, so detachAll drops every cached DeviceCloud;
        // without it a later load could still return the deleted record.
        dao.queryBuilder().where(DeviceCloudDao.Properties.Uuid.eq(uuid)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        dao.detachAll();
    }
}

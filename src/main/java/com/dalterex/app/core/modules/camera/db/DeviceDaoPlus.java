/*
 * Wraps the greenDAO DeviceDao from DalterexSDK.daoSession. Both reads order cameras by
 * lastAccessDate, newest first. Every update method writes the whole row through insertOrReplace,
 * so a caller sets the field on the Device first and then calls the matching update.
 */
package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.List;

/**
 * Reads and saves the known cameras (DEVICE table) on the app's DaoSession.
 */
public class DeviceDaoPlus {

    public DeviceDao dao;

    public DeviceDaoPlus() {
        // Reads the session once, so it must exist before this object is built.
        dao = DalterexSDK.daoSession.getDeviceDao();
    }

    /** All cameras, most recently used first. */
    public List<Device> getDevicesOrderByAccessDate() {
        return dao.queryBuilder().orderDesc(DeviceDao.Properties.LastAccessDate).list();
    }

    /** The most recently used camera, or null. */
    public Device getLastAccessedDevice() {
        // Same order as getDevicesOrderByAccessDate, so this is that list's first element; null
        // when the table is empty.
        List<Device> list = dao.queryBuilder().orderDesc(DeviceDao.Properties.LastAccessDate).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Inserts a new camera (its id is then set) or replaces the stored row with the same id. */
    public void save(Device dev) {
        dao.insertOrReplace(dev);
    }

    public void save(List<Device> devs) {
        // All rows are written in one transaction.
        dao.insertOrReplaceInTx(devs);
    }

    public void delete(Long id) {
        // A null id means the camera was never saved, so there is nothing to delete.
        if (id != null) {
            dao.deleteByKey(id);
        }
    }

    /** Marks the camera as used now (its last log-on on this Wi-Fi) and stores it. */
    public void updateLastLoginByBssid(Device dev) {
        // Wall-clock milliseconds; both ordered reads sort on this, so the camera just logged on
        // becomes getLastAccessedDevice.
        dev.lastAccessDate = System.currentTimeMillis();
        save(dev);
    }

    public void updateCamCount(Device dev) {
        // Writes every column, not only camCount; set dev.camCount before calling.
        save(dev);
    }

    public void updateSdCapacity(Device dev) {
        // Writes every column, not only sdCapacity; set dev.sdCapacity before calling.
        save(dev);
    }
}

/*
 * Stores and loads Device objects in the SQLite table DEVICE through greenDAO's AbstractDao, using
 * a Long key held in the _id column. createTable and dropTable manage the schema. The two
 * bindValues overloads write an entity's fields into statement parameters 1 to 35 for inserts and
 * updates. readKey and the two readEntity overloads read the fields back from cursor columns
 * offset+0 to offset+34. Properties, the CREATE TABLE text, both bindValues and both readEntity
 * share one column order, so adding or moving a column means changing all of them together. After
 * an insert, updateKeyAfterInsert puts the new row id on the entity, and getKey and hasKey then
 * report it.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.bootstrap.common.core.data.db.session.DaoSession;

import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type matches the nullable _id column: an entity whose id is null gets its id from
 * SQLite on insert.
 */
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * Holds the same name that createTable and dropTable write into their SQL as a quoted literal,
     * so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position relative to the cursor offset and
         * is one less than its bind parameter index. Id is the only property flagged as primary
         * key, and it maps to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each int or long property maps to an INTEGER NOT NULL column, and each String property
         * maps to a nullable TEXT column; bindValues and readEntity rely on this split to decide
         * which fields get null checks.
         */
        public final static Property DevType = new Property(1, int.class, "devType", false, "DEV_TYPE");
        public final static Property UseType = new Property(2, int.class, "useType", false, "USE_TYPE");
        public final static Property MailSocketPort = new Property(3, int.class, "mailSocketPort", false, "MAIL_SOCKET_PORT");
        public final static Property LoginLevel = new Property(4, int.class, "loginLevel", false, "LOGIN_LEVEL");
        public final static Property DevUuid = new Property(5, String.class, "devUuid", false, "DEV_UUID");
        public final static Property AppModel = new Property(6, String.class, "appModel", false, "APP_MODEL");
        public final static Property Model = new Property(7, String.class, "model", false, "MODEL");
        public final static Property Brand = new Property(8, String.class, "brand", false, "BRAND");
        public final static Property Sp = new Property(9, String.class, "sp", false, "SP");
        public final static Property Soc = new Property(10, String.class, "soc", false, "SOC");
        public final static Property Emmc = new Property(11, String.class, "emmc", false, "EMMC");
        public final static Property OrderNum = new Property(12, String.class, "orderNum", false, "ORDER_NUM");
        public final static Property DeviceName = new Property(13, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property IpAddrStr = new Property(14, String.class, "ipAddrStr", false, "IP_ADDR_STR");
        public final static Property Version = new Property(15, String.class, "version", false, "VERSION");
        public final static Property Hardversion = new Property(16, String.class, "hardversion", false, "HARDVERSION");
        public final static Property UCode = new Property(17, int.class, "uCode", false, "U_CODE");
        /**
         * LastAccessDate and SdCapacity are the only long-typed fields and are read with getLong;
         * the other numeric fields are read with getInt, so only these two keep values outside the
         * int range.
         */
        public final static Property LastAccessDate = new Property(18, long.class, "lastAccessDate", false, "LAST_ACCESS_DATE");
        public final static Property Weight = new Property(19, int.class, "weight", false, "WEIGHT");
        public final static Property Bssid = new Property(20, String.class, "bssid", false, "BSSID");
        public final static Property Ssid = new Property(21, String.class, "ssid", false, "SSID");
        public final static Property WifiPwd = new Property(22, String.class, "wifiPwd", false, "WIFI_PWD");
        public final static Property Gpsid = new Property(23, String.class, "gpsid", false, "GPSID");
        public final static Property InnerModel = new Property(24, String.class, "innerModel", false, "INNER_MODEL");
        public final static Property InnerVersion = new Property(25, String.class, "innerVersion", false, "INNER_VERSION");
        public final static Property EdogModel = new Property(26, String.class, "edogModel", false, "EDOG_MODEL");
        public final static Property EdogVersion = new Property(27, String.class, "edogVersion", false, "EDOG_VERSION");
        public final static Property RadarModel = new Property(28, String.class, "radarModel", false, "RADAR_MODEL");
        public final static Property RadarVersion = new Property(29, String.class, "radarVersion", false, "RADAR_VERSION");
        public final static Property UpdateUrlAction = new Property(30, String.class, "updateUrlAction", false, "UPDATE_URL_ACTION");
        public final static Property SupportMailSocket = new Property(31, int.class, "supportMailSocket", false, "SUPPORT_MAIL_SOCKET");
        public final static Property SdCapacity = new Property(32, long.class, "sdCapacity", false, "SD_CAPACITY");
        public final static Property CamCount = new Property(33, int.class, "camCount", false, "CAM_COUNT");
        public final static Property Encodec = new Property(34, int.class, "encodec", false, "ENCODEC");
    }


    /**
     * Passes the config, which carries the table and statement setup, and the session straight to
     * the greenDAO base class; this class adds no state of its own.
     */
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the SQL becomes CREATE TABLE IF NOT EXISTS "DEVICE", so it can
        // run on every database open without failing once the table is there; when it is false,
        // SQLite reports an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column SQLite's rowid alias, which is why an unbound
        // id gets a fresh value. The numeric columns are NOT NULL because bindValues always binds
        // them, while the TEXT columns accept the NULL left by skipped null strings.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DEV_TYPE\" INTEGER NOT NULL ," + // 1: devType
                "\"USE_TYPE\" INTEGER NOT NULL ," + // 2: useType
                "\"MAIL_SOCKET_PORT\" INTEGER NOT NULL ," + // 3: mailSocketPort
                "\"LOGIN_LEVEL\" INTEGER NOT NULL ," + // 4: loginLevel
                "\"DEV_UUID\" TEXT," + // 5: devUuid
                "\"APP_MODEL\" TEXT," + // 6: appModel
                "\"MODEL\" TEXT," + // 7: model
                "\"BRAND\" TEXT," + // 8: brand
                "\"SP\" TEXT," + // 9: sp
                "\"SOC\" TEXT," + // 10: soc
                "\"EMMC\" TEXT," + // 11: emmc
                "\"ORDER_NUM\" TEXT," + // 12: orderNum
                "\"DEVICE_NAME\" TEXT," + // 13: deviceName
                "\"IP_ADDR_STR\" TEXT," + // 14: ipAddrStr
                "\"VERSION\" TEXT," + // 15: version
                "\"HARDVERSION\" TEXT," + // 16: hardversion
                "\"U_CODE\" INTEGER NOT NULL ," + // 17: uCode
                "\"LAST_ACCESS_DATE\" INTEGER NOT NULL ," + // 18: lastAccessDate
                "\"WEIGHT\" INTEGER NOT NULL ," + // 19: weight
                "\"BSSID\" TEXT," + // 20: bssid
                "\"SSID\" TEXT," + // 21: ssid
                "\"WIFI_PWD\" TEXT," + // 22: wifiPwd
                "\"GPSID\" TEXT," + // 23: gpsid
                "\"INNER_MODEL\" TEXT," + // 24: innerModel
                "\"INNER_VERSION\" TEXT," + // 25: innerVersion
                "\"EDOG_MODEL\" TEXT," + // 26: edogModel
                "\"EDOG_VERSION\" TEXT," + // 27: edogVersion
                "\"RADAR_MODEL\" TEXT," + // 28: radarModel
                "\"RADAR_VERSION\" TEXT," + // 29: radarVersion
                "\"UPDATE_URL_ACTION\" TEXT," + // 30: updateUrlAction
                "\"SUPPORT_MAIL_SOCKET\" INTEGER NOT NULL ," + // 31: supportMailSocket
                "\"SD_CAPACITY\" INTEGER NOT NULL ," + // 32: sdCapacity
                "\"CAM_COUNT\" INTEGER NOT NULL ," + // 33: camCount
                "\"ENCODEC\" INTEGER NOT NULL );"); // 34: encodec
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table deletes every stored Device row. With ifExists true, the call does
        // not fail when the table is already missing, for example before createTable has ever run.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, Device entity) {
        // Statements are reused across entities, and null strings are skipped rather than bound.
        // Without this reset, a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so an insert gets the next rowid from SQLite; for
        // example, the first row in an empty table gets 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes start at 1, so each parameter is the property ordinal plus one: DevType,
        // ordinal 1, is parameter 2, and LoginLevel, ordinal 4, is parameter 5.
        stmt.bindLong(2, entity.getDevType());
        stmt.bindLong(3, entity.getUseType());
        stmt.bindLong(4, entity.getMailSocketPort());
        stmt.bindLong(5, entity.getLoginLevel());
 
        // Each String field is bound only when it is non-null; otherwise its parameter stays NULL
        // from clearBindings, which the nullable TEXT column accepts.
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(6, devUuid);
        }
 
        String appModel = entity.getAppModel();
        if (appModel != null) {
            stmt.bindString(7, appModel);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(8, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(9, brand);
        }
 
        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(10, sp);
        }
 
        String soc = entity.getSoc();
        if (soc != null) {
            stmt.bindString(11, soc);
        }
 
        String emmc = entity.getEmmc();
        if (emmc != null) {
            stmt.bindString(12, emmc);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(13, orderNum);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(14, deviceName);
        }
 
        String ipAddrStr = entity.getIpAddrStr();
        if (ipAddrStr != null) {
            stmt.bindString(15, ipAddrStr);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(16, version);
        }
 
        String hardversion = entity.getHardversion();
        if (hardversion != null) {
            stmt.bindString(17, hardversion);
        }
        // uCode, lastAccessDate and weight are bound every time, because their columns are NOT
        // NULL and the getters return primitive values.
        stmt.bindLong(18, entity.getUCode());
        stmt.bindLong(19, entity.getLastAccessDate());
        stmt.bindLong(20, entity.getWeight());
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(21, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(22, ssid);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(23, wifiPwd);
        }
 
        String gpsid = entity.getGpsid();
        if (gpsid != null) {
            stmt.bindString(24, gpsid);
        }
 
        String innerModel = entity.getInnerModel();
        if (innerModel != null) {
            stmt.bindString(25, innerModel);
        }
 
        String innerVersion = entity.getInnerVersion();
        if (innerVersion != null) {
            stmt.bindString(26, innerVersion);
        }
 
        String edogModel = entity.getEdogModel();
        if (edogModel != null) {
            stmt.bindString(27, edogModel);
        }
 
        String edogVersion = entity.getEdogVersion();
        if (edogVersion != null) {
            stmt.bindString(28, edogVersion);
        }
 
        String radarModel = entity.getRadarModel();
        if (radarModel != null) {
            stmt.bindString(29, radarModel);
        }
 
        String radarVersion = entity.getRadarVersion();
        if (radarVersion != null) {
            stmt.bindString(30, radarVersion);
        }
 
        String updateUrlAction = entity.getUpdateUrlAction();
        if (updateUrlAction != null) {
            stmt.bindString(31, updateUrlAction);
        }
        // The last four fields are always bound. encodec at parameter 35 is the highest index, so
        // the statement must have exactly 35 placeholders in Properties order.
        stmt.bindLong(32, entity.getSupportMailSocket());
        stmt.bindLong(33, entity.getSdCapacity());
        stmt.bindLong(34, entity.getCamCount());
        stmt.bindLong(35, entity.getEncodec());
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, Device entity) {
        // This overload takes Android's SQLiteStatement instead of greenDAO's DatabaseStatement
        // but binds the same values in the same order. Any change to one overload must be copied
        // to the other, or the two paths will store different rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDevType());
        stmt.bindLong(3, entity.getUseType());
        stmt.bindLong(4, entity.getMailSocketPort());
        stmt.bindLong(5, entity.getLoginLevel());
 
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(6, devUuid);
        }
 
        String appModel = entity.getAppModel();
        if (appModel != null) {
            stmt.bindString(7, appModel);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(8, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(9, brand);
        }
 
        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(10, sp);
        }
 
        String soc = entity.getSoc();
        if (soc != null) {
            stmt.bindString(11, soc);
        }
 
        String emmc = entity.getEmmc();
        if (emmc != null) {
            stmt.bindString(12, emmc);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(13, orderNum);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(14, deviceName);
        }
 
        String ipAddrStr = entity.getIpAddrStr();
        if (ipAddrStr != null) {
            stmt.bindString(15, ipAddrStr);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(16, version);
        }
 
        String hardversion = entity.getHardversion();
        if (hardversion != null) {
            stmt.bindString(17, hardversion);
        }
        stmt.bindLong(18, entity.getUCode());
        stmt.bindLong(19, entity.getLastAccessDate());
        stmt.bindLong(20, entity.getWeight());
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(21, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(22, ssid);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(23, wifiPwd);
        }
 
        String gpsid = entity.getGpsid();
        if (gpsid != null) {
            stmt.bindString(24, gpsid);
        }
 
        String innerModel = entity.getInnerModel();
        if (innerModel != null) {
            stmt.bindString(25, innerModel);
        }
 
        String innerVersion = entity.getInnerVersion();
        if (innerVersion != null) {
            stmt.bindString(26, innerVersion);
        }
 
        String edogModel = entity.getEdogModel();
        if (edogModel != null) {
            stmt.bindString(27, edogModel);
        }
 
        String edogVersion = entity.getEdogVersion();
        if (edogVersion != null) {
            stmt.bindString(28, edogVersion);
        }
 
        String radarModel = entity.getRadarModel();
        if (radarModel != null) {
            stmt.bindString(29, radarModel);
        }
 
        String radarVersion = entity.getRadarVersion();
        if (radarVersion != null) {
            stmt.bindString(30, radarVersion);
        }
 
        String updateUrlAction = entity.getUpdateUrlAction();
        if (updateUrlAction != null) {
            stmt.bindString(31, updateUrlAction);
        }
        stmt.bindLong(32, entity.getSupportMailSocket());
        stmt.bindLong(33, entity.getSdCapacity());
        stmt.bindLong(34, entity.getCamCount());
        stmt.bindLong(35, entity.getEncodec());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0 and returns null when it is NULL. The offset lets
        // the caller read a row whose Device columns start after other columns: with offset 5, id
        // is column 5 and encodec is column 39.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column order, so a column added to the table must
        // also go in the same position here. Each TEXT column is null-checked before getString,
        // while NOT NULL columns are read directly with getInt or getLong.
        Device entity = new Device(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // devType
            cursor.getInt(offset + 2), // useType
            cursor.getInt(offset + 3), // mailSocketPort
            cursor.getInt(offset + 4), // loginLevel
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // devUuid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // appModel
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // model
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // brand
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // soc
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // emmc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // orderNum
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // deviceName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ipAddrStr
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // version
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // hardversion
            cursor.getInt(offset + 17), // uCode
            cursor.getLong(offset + 18), // lastAccessDate
            cursor.getInt(offset + 19), // weight
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // bssid
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // ssid
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // wifiPwd
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // gpsid
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // innerModel
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // innerVersion
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // edogModel
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // edogVersion
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // radarModel
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // radarVersion
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // updateUrlAction
            cursor.getInt(offset + 31), // supportMailSocket
            cursor.getLong(offset + 32), // sdCapacity
            cursor.getInt(offset + 33), // camCount
            cursor.getInt(offset + 34) // encodec
        );
        // Returns a new object on each call; the in-place overload below fills an existing one
        // instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of the given entity from the row, including the id, which becomes
        // null when the key column is NULL. No field keeps its earlier value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevType(cursor.getInt(offset + 1));
        entity.setUseType(cursor.getInt(offset + 2));
        entity.setMailSocketPort(cursor.getInt(offset + 3));
        entity.setLoginLevel(cursor.getInt(offset + 4));
        entity.setDevUuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAppModel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setModel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBrand(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSp(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSoc(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEmmc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOrderNum(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeviceName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIpAddrStr(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVersion(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setHardversion(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUCode(cursor.getInt(offset + 17));
        entity.setLastAccessDate(cursor.getLong(offset + 18));
        entity.setWeight(cursor.getInt(offset + 19));
        entity.setBssid(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSsid(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setWifiPwd(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setGpsid(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setInnerModel(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setInnerVersion(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setEdogModel(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setEdogVersion(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setRadarModel(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setRadarVersion(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setUpdateUrlAction(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setSupportMailSocket(cursor.getInt(offset + 31));
        entity.setSdCapacity(cursor.getLong(offset + 32));
        entity.setCamCount(cursor.getInt(offset + 33));
        entity.setEncodec(cursor.getInt(offset + 34));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Device entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Writing it onto the entity lets later updates
        // and deletes by key find the row. The same value is returned boxed as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
        // A null entity yields a null key here instead of a dereference, so this method accepts
        // null input.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Device entity) {
        // Reports whether the entity already has an id, and so whether it has a key to look up by.
        // Unlike getKey, it has no null check, so the caller must pass a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Reports that Device rows may be changed in place, so greenDAO allows its update path for
        // this entity.
        return true;
    }
    
}

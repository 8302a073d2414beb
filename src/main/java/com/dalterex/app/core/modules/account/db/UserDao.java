/*
 * Persists User accounts in the USER table for greenDAO, reading and writing the entity's public
 * fields directly instead of through accessors. createTable and dropTable manage the schema, and
 * bindValues writes all 21 fields into an insert or update statement. readEntity(cursor, offset)
 * makes an empty User and hands it to the in-place readEntity, so one routine defines the column
 * mapping for both paths. Booleans are stored as 0 or 1, and after an insert updateKeyAfterInsert
 * copies SQLite's row id into entity.id, which getKey, hasKey and readKey then use.
 */
package com.dalterex.app.core.modules.account.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.bootstrap.common.core.data.db.session.DaoSession;

import com.dalterex.app.core.modules.account.model.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO of User: maps the account records to rows of the USER table and back, with a Long id as the key.
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /** Properties of entity User; the ordinal is the column index. */
    public static class Properties {
        /**
         * Each ordinal is the column's position after offset in readEntity and, plus one, its
         * parameter index in bindValues; for example, Sign at 20 reads from offset + 20 and binds
         * at 21.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, long.class, "userid", false, "USERID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property WechatCode = new Property(4, String.class, "wechatCode", false, "WECHAT_CODE");
        public final static Property SessionId = new Property(5, String.class, "sessionId", false, "SESSION_ID");
        public final static Property SessionTimeout = new Property(6, long.class, "sessionTimeout", false, "SESSION_TIMEOUT");
        public final static Property SessionRefreshTime = new Property(7, long.class, "sessionRefreshTime", false, "SESSION_REFRESH_TIME");
        public final static Property LoginPhoneTime = new Property(8, long.class, "loginPhoneTime", false, "LOGIN_PHONE_TIME");
        public final static Property LoginServerTime = new Property(9, long.class, "loginServerTime", false, "LOGIN_SERVER_TIME");
        public final static Property Roles = new Property(10, String.class, "roles", false, "ROLES");
        public final static Property Tenant = new Property(11, String.class, "tenant", false, "TENANT");
        /**
         * Declared as boolean but stored in an INTEGER NOT NULL column holding 1 or 0.
         */
        public final static Property IsLogon = new Property(12, boolean.class, "isLogon", false, "IS_LOGON");
        public final static Property IsManualLogout = new Property(13, boolean.class, "isManualLogout", false, "IS_MANUAL_LOGOUT");
        public final static Property Status = new Property(14, String.class, "status", false, "STATUS");
        public final static Property Nickname = new Property(15, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(16, String.class, "avatar", false, "AVATAR");
        public final static Property Contact = new Property(17, String.class, "contact", false, "CONTACT");
        public final static Property Sex = new Property(18, int.class, "sex", false, "SEX");
        public final static Property City = new Property(19, String.class, "city", false, "CITY");
        public final static Property Sign = new Property(20, String.class, "sign", false, "SIGN");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite assign ids above any ever used in the table, so an id freed
        // by a delete is not given to a later account. Primitive fields (the longs, booleans and
        // sex) are NOT NULL; strings may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"USERID\" INTEGER NOT NULL," +
                "\"USERNAME\" TEXT," +
                "\"PASSWORD\" TEXT," +
                "\"WECHAT_CODE\" TEXT," +
                "\"SESSION_ID\" TEXT," +
                "\"SESSION_TIMEOUT\" INTEGER NOT NULL," +
                "\"SESSION_REFRESH_TIME\" INTEGER NOT NULL," +
                "\"LOGIN_PHONE_TIME\" INTEGER NOT NULL," +
                "\"LOGIN_SERVER_TIME\" INTEGER NOT NULL," +
                "\"ROLES\" TEXT," +
                "\"TENANT\" TEXT," +
                "\"IS_LOGON\" INTEGER NOT NULL," +
                "\"IS_MANUAL_LOGOUT\" INTEGER NOT NULL," +
                "\"STATUS\" TEXT," +
                "\"NICKNAME\" TEXT," +
                "\"AVATAR\" TEXT," +
                "\"CONTACT\" TEXT," +
                "\"SEX\" INTEGER NOT NULL," +
                "\"CITY\" TEXT," +
                "\"SIGN\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists the drop is skipped silently when the table is absent; without it, a
        // missing table raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clears the previous bindings so that each null string field skipped below is written as
        // NULL, not as the last entity's value.
        stmt.clearBindings();
        // A null id leaves _id unbound, so SQLite assigns one on insert.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        // Primitive fields have no null case and are always bound.
        stmt.bindLong(2, entity.userid);
        if (entity.username != null) {
            stmt.bindString(3, entity.username);
        }
        if (entity.password != null) {
            stmt.bindString(4, entity.password);
        }
        if (entity.wechatCode != null) {
            stmt.bindString(5, entity.wechatCode);
        }
        if (entity.sessionId != null) {
            stmt.bindString(6, entity.sessionId);
        }
        stmt.bindLong(7, entity.sessionTimeout);
        stmt.bindLong(8, entity.sessionRefreshTime);
        stmt.bindLong(9, entity.loginPhoneTime);
        stmt.bindLong(10, entity.loginServerTime);
        if (entity.roles != null) {
            stmt.bindString(11, entity.roles);
        }
        if (entity.tenant != null) {
            stmt.bindString(12, entity.tenant);
        }
        // Example: isLogon true is stored as 1 and false as 0; readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(13, entity.isLogon ? 1L : 0L);
        stmt.bindLong(14, entity.isManualLogout ? 1L : 0L);
        if (entity.status != null) {
            stmt.bindString(15, entity.status);
        }
        if (entity.nickname != null) {
            stmt.bindString(16, entity.nickname);
        }
        if (entity.avatar != null) {
            stmt.bindString(17, entity.avatar);
        }
        if (entity.contact != null) {
            stmt.bindString(18, entity.contact);
        }
        // sex is an int widened to long for binding.
        stmt.bindLong(19, entity.sex);
        if (entity.city != null) {
            stmt.bindString(20, entity.city);
        }
        if (entity.sign != null) {
            stmt.bindString(21, entity.sign);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. The key is the first of them,
        // and NULL yields a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Relies on User's no-argument constructor; the in-place overload then fills every field,
        // so adding a column means editing only that method and bindValues.
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Reads column offset + n into the field with ordinal n. Nullable text and id columns are
        // checked with isNull first, while NOT NULL columns are read directly.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.userid = cursor.getLong(offset + 1);
        entity.username = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.password = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.wechatCode = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.sessionId = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.sessionTimeout = cursor.getLong(offset + 6);
        entity.sessionRefreshTime = cursor.getLong(offset + 7);
        entity.loginPhoneTime = cursor.getLong(offset + 8);
        entity.loginServerTime = cursor.getLong(offset + 9);
        entity.roles = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.tenant = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        // The flag is stored as an integer, and getShort(...) != 0 gives true for 1 and false for
        // 0.
        entity.isLogon = cursor.getShort(offset + 12) != 0;
        entity.isManualLogout = cursor.getShort(offset + 13) != 0;
        entity.status = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.nickname = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.avatar = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.contact = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        entity.sex = cursor.getInt(offset + 18);
        entity.city = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        entity.sign = cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20);
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // For instance, row id 15 from the insert becomes entity.id 15 and the returned key; with
        // AUTOINCREMENT this is the _id just assigned.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(User entity) {
        // The entity itself must be non-null; an account with no id set reports false.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows updates and in-place refreshes through readEntity(cursor, entity,
        // offset).
        return true;
    }
}

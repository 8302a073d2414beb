/*
 * Maps ConfigInfo objects to rows of the CONFIG_INFO table and back for greenDAO. createTable and
 * dropTable manage the schema. On writes greenDAO calls bindValues to fill an INSERT or UPDATE
 * statement, and on reads it calls readEntity with a cursor. updateKeyAfterInsert, getKey and
 * hasKey link an object to its row through the Long id, so all of these methods must agree on one
 * column order, the one fixed by the Properties ordinals.
 */
package com.dalterex.app.core.modules.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.bootstrap.common.core.data.db.session.DaoSession;

import com.dalterex.app.core.modules.base.model.ConfigInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO of ConfigInfo: maps it to the CONFIG_INFO table with a Long id as the key.
 */
public class ConfigInfoDao extends AbstractDao<ConfigInfo, Long> {

    public static final String TABLENAME = "CONFIG_INFO";

    /**
     * Properties of entity ConfigInfo. The ordinal is the column index in createTable, the bind
     * index minus one in bindValues and the cursor offset in readEntity.
     */
    public static class Properties {
        /**
         * The id is the _id column, declared INTEGER PRIMARY KEY, which SQLite treats as the
         * rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Language = new Property(1, String.class, "language", false, "LANGUAGE");
        public final static Property Country = new Property(2, String.class, "country", false, "COUNTRY");
        public final static Property IsLanguageFollowSystem = new Property(3, int.class, "isLanguageFollowSystem", false, "IS_LANGUAGE_FOLLOW_SYSTEM");
        public final static Property TimeFormat = new Property(4, String.class, "timeFormat", false, "TIME_FORMAT");
        public final static Property AutoDownImg = new Property(5, int.class, "autoDownImg", false, "AUTO_DOWN_IMG");
        public final static Property SpeedUnit = new Property(6, String.class, "speedUnit", false, "SPEED_UNIT");
        /**
         * A boolean field, kept in an INTEGER column as 1 or 0.
         */
        public final static Property IsHwDecoder = new Property(7, boolean.class, "isHwDecoder", false, "IS_HW_DECODER");
    }

    public ConfigInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "CONFIG_INFO", so
        // running it on a database that already has the table does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the primitive fields are NOT NULL; the String columns and the key accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LANGUAGE\" TEXT," + // 1: language
                "\"COUNTRY\" TEXT," + // 2: country
                "\"IS_LANGUAGE_FOLLOW_SYSTEM\" INTEGER NOT NULL ," + // 3: isLanguageFollowSystem
                "\"TIME_FORMAT\" TEXT," + // 4: timeFormat
                "\"AUTO_DOWN_IMG\" INTEGER NOT NULL ," + // 5: autoDownImg
                "\"SPEED_UNIT\" TEXT," + // 6: speedUnit
                "\"IS_HW_DECODER\" INTEGER NOT NULL );"); // 7: isHwDecoder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONFIG_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConfigInfo entity) {
        // Clearing first matters because null fields are skipped below; without it, a reused
        // statement would keep the previous entity's value at that index instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves the key unbound, so SQLite assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(2, language);
        }
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }
        // Primitive ints are always bound, so their NOT NULL columns are always satisfied.
        stmt.bindLong(4, entity.getIsLanguageFollowSystem());
        String timeFormat = entity.getTimeFormat();
        if (timeFormat != null) {
            stmt.bindString(5, timeFormat);
        }
        stmt.bindLong(6, entity.getAutoDownImg());
        String speedUnit = entity.getSpeedUnit();
        if (speedUnit != null) {
            stmt.bindString(7, speedUnit);
        }
        stmt.bindLong(8, entity.getIsHwDecoder() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConfigInfo entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ConfigInfo readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so table column n is read at
        // offset + n; isHwDecoder, ordinal 7, is read at offset + 7.
        return new ConfigInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // language
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // country
            cursor.getInt(offset + 3), // isLanguageFollowSystem
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // timeFormat
            cursor.getInt(offset + 5), // autoDownImg
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // speedUnit
            cursor.getShort(offset + 7) != 0 // isHwDecoder
        );
    }

    @Override
    public void readEntity(Cursor cursor, ConfigInfo entity, int offset) {
        // Same mapping as the other readEntity, but it fills an existing object instead of making
        // a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLanguage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountry(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsLanguageFollowSystem(cursor.getInt(offset + 3));
        entity.setTimeFormat(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAutoDownImg(cursor.getInt(offset + 5));
        entity.setSpeedUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsHwDecoder(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ConfigInfo entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so a later save of the same
        // object replaces this row instead of adding another.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConfigInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConfigInfo entity) {
        // Unlike getKey, this does not check for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

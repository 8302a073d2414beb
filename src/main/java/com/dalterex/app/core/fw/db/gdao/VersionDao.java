/*
 * Lets greenDAO store Version records, one per row of the VERSION table. createTable and dropTable
 * manage the schema, bindValues fills an insert or update statement, and the readEntity overloads
 * build or refresh a Version from a cursor row. Eight columns are nullable text, while resp,
 * suggest and category are primitive ints in NOT NULL columns. After each insert,
 * updateKeyAfterInsert stores SQLite's row id as the entity's id, which getKey, hasKey and readKey
 * then report.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.bootstrap.common.core.data.db.session.DaoSession;

import com.dalterex.app.core.modules.update.model.Version;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Version objects to rows of the VERSION table and back, using a Long id as the key.
 */
public class VersionDao extends AbstractDao<Version, Long> {

    public static final String TABLENAME = "VERSION";

    /**
     * Properties of entity Version.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position. It is the cursor index after
         * offset in readEntity and, plus one, the parameter index in bindValues, so Md5 at 6 reads
         * from offset + 6 and binds at 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Model = new Property(1, String.class, "model", false, "MODEL");
        public final static Property Version = new Property(2, String.class, "version", false, "VERSION");
        public final static Property Desc = new Property(3, String.class, "desc", false, "DESC");
        public final static Property DownloadPath = new Property(4, String.class, "downloadPath", false, "DOWNLOAD_PATH");
        public final static Property LocalPath = new Property(5, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property Md5 = new Property(6, String.class, "md5", false, "MD5");
        public final static Property Oldversion = new Property(7, String.class, "oldversion", false, "OLDVERSION");
        /**
         * These three are primitive int, so they are never null and map to INTEGER NOT NULL
         * columns.
         */
        public final static Property Resp = new Property(8, int.class, "resp", false, "RESP");
        public final static Property Suggest = new Property(9, int.class, "suggest", false, "SUGGEST");
        public final static Property Category = new Property(10, int.class, "category", false, "CATEGORY");
    }


    public VersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is inserted only when asked; creating over an existing table then leaves
        // it untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id alias, so an insert with a null id makes
        // SQLite assign the next one. The three NOT NULL columns would reject a statement that
        // left them unbound, and bindValues avoids this by always binding them.
        db.execSQL("CREATE TABLE " + constraint + "\"VERSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MODEL\" TEXT," + // 1: model
                "\"VERSION\" TEXT," + // 2: version
                "\"DESC\" TEXT," + // 3: desc
                "\"DOWNLOAD_PATH\" TEXT," + // 4: downloadPath
                "\"LOCAL_PATH\" TEXT," + // 5: localPath
                "\"MD5\" TEXT," + // 6: md5
                "\"OLDVERSION\" TEXT," + // 7: oldversion
                "\"RESP\" INTEGER NOT NULL ," + // 8: resp
                "\"SUGGEST\" INTEGER NOT NULL ," + // 9: suggest
                "\"CATEGORY\" INTEGER NOT NULL );"); // 10: category
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VERSION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, Version entity) {
        // Bindings from the statement's previous use are cleared, so every nullable field skipped
        // below goes in as NULL.
        stmt.clearBindings();

        // A null id stays unbound so that SQLite chooses the key; a set id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(2, model);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(3, version);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }

        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(5, downloadPath);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(6, localPath);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }

        String oldversion = entity.getOldversion();
        if (oldversion != null) {
            stmt.bindString(8, oldversion);
        }
        // The int fields are always bound, widened to long, at indexes 9 to 11, one past their
        // ordinals 8 to 10.
        stmt.bindLong(9, entity.getResp());
        stmt.bindLong(10, entity.getSuggest());
        stmt.bindLong(11, entity.getCategory());
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, Version entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the row's offset; NULL becomes a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Version readEntity(Cursor cursor, int offset) {
        // Builds a new Version from eleven consecutive columns starting at offset. Nullable text
        // columns map NULL to null, while the three int columns are read directly because their
        // schema forbids NULL. The argument order must match the Version constructor's parameter
        // order.
        Version entity = new Version(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // model
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // downloadPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // md5
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // oldversion
            cursor.getInt(offset + 8), // resp
            cursor.getInt(offset + 9), // suggest
            cursor.getInt(offset + 10) // category
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Version entity, int offset) {
        // Uses the same column mapping as the constructor path, but writes into an existing
        // instance so that an entity already held by callers can be refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDownloadPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOldversion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setResp(cursor.getInt(offset + 8));
        entity.setSuggest(cursor.getInt(offset + 9));
        entity.setCategory(cursor.getInt(offset + 10));
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Version entity, long rowId) {
        // The row id SQLite returned becomes the id; for example, row 7 leaves getId() at 7 and
        // returns 7 as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Version entity) {
        // A null entity maps to a null key here; hasKey has no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Version entity) {
        // Needs a non-null entity; a Version with no id set reports false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true keeps updates and in-place refreshes enabled for this entity.
        return true;
    }

}

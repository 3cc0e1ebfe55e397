/*
 * Maps DownloadInfo objects to rows of the DOWNLOAD_INFO table, keyed by a string key. bindValues
 * writes the seven fields into an insert or update statement in column order. readKey and
 * readEntity read them back from a cursor starting at a given offset. The string columns may hold
 * NULL, while the size, read length and state columns are NOT NULL and are always written. This
 * DAO keeps no session reference and does not pass a session to its entities.
 */
package com.solrovia.commonlib.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.taldatec.net.core.download.DownloadInfo;

/** 
 * DAO for table "DOWNLOAD_INFO".
*/
public class DownloadInfoDao extends AbstractDao<DownloadInfo, String> {

    public static final String TABLENAME = "DOWNLOAD_INFO";

    /**
     * Properties of entity DownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column position: bind indexes are that position plus 1, and
         * cursor reads use offset plus it. The three numeric properties are primitives, which
         * matches their NOT NULL columns.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property SavePath = new Property(2, String.class, "savePath", false, "SAVE_PATH");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileSize = new Property(4, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property ReadLength = new Property(5, long.class, "readLength", false, "READ_LENGTH");
        public final static Property StateInt = new Property(6, int.class, "stateInt", false, "STATE_INT");
    }


    public DownloadInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties positions, the bind indexes and the
        // readEntity offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_INFO\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"URL\" TEXT ," + // 1: url
                "\"SAVE_PATH\" TEXT ," + // 2: savePath
                "\"FILE_NAME\" TEXT ," + // 3: fileName
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 4: fileSize
                "\"READ_LENGTH\" INTEGER NOT NULL ," + // 5: readLength
                "\"STATE_INT\" INTEGER NOT NULL );"); // 6: stateInt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Strings are bound only when they are non-null, so after clearBindings a null url, save path
     * or file name is stored as NULL. The numeric fields are always bound; for example, fileSize
     * at position 4 goes to index 5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(3, savePath);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
        stmt.bindLong(5, entity.getFileSize());
        stmt.bindLong(6, entity.getReadLength());
        stmt.bindLong(7, entity.getStateInt());
    }

    /**
     * Performs the same binding for a raw Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(3, savePath);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
        stmt.bindLong(5, entity.getFileSize());
        stmt.bindLong(6, entity.getReadLength());
        stmt.bindLong(7, entity.getStateInt());
    }

    /**
     * Reads the key from the first of this table's columns, which begin at offset in the cursor
     * row.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * The numeric columns are read without a null check, matching their NOT NULL constraint, and
     * the constructor takes the values in Properties order.
     */
    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        DownloadInfo entity = new DownloadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // savePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName
            cursor.getLong(offset + 4), // fileSize
            cursor.getLong(offset + 5), // readLength
            cursor.getInt(offset + 6) // stateInt
        );
        return entity;
    }
     
    /**
     * Overwrites all seven fields of an existing instance from the row.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSavePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileSize(cursor.getLong(offset + 4));
        entity.setReadLength(cursor.getLong(offset + 5));
        entity.setStateInt(cursor.getInt(offset + 6));
     }
    
    /**
     * The string key is kept, and the SQLite row id from the insert is not used.
     */
    @Override
    protected final String updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        return entity.getKey();
    }
    
    @Override
    public String getKey(DownloadInfo entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /**
     * This method needs a non-null entity, whereas getKey above accepts null.
     */
    @Override
    public boolean hasKey(DownloadInfo entity) {
        return entity.getKey() != null;
    }

    /**
     * Rows of this table can be updated in place by key.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Maps BookDownloadRecord objects to rows of the BOOK_DOWNLOAD_RECORD table for greenDAO, keyed by
 * a string id. Writes go through bindValues, which fills an insert or update statement in column
 * order. Reads go through readKey and readEntity, which take columns from a cursor starting at a
 * given offset. attachEntity passes the session this DAO was built with to each entity greenDAO
 * attaches.
 */
package com.solrovia.commonlib.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.solrovia.commonlib.db.voice.BookDownloadRecord;

/** 
 * DAO for table "BOOK_DOWNLOAD_RECORD".
*/
public class BookDownloadRecordDao extends AbstractDao<BookDownloadRecord, String> {

    public static final String TABLENAME = "BOOK_DOWNLOAD_RECORD";

    /**
     * Set only by the two-argument constructor; with the config-only constructor it stays null,
     * and attachEntity then hands null to the entity.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity BookDownloadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column position: bind indexes below are that position plus 1,
         * and cursor reads use offset plus it. ID is the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property BookName = new Property(1, String.class, "bookName", false, "BOOK_NAME");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
    }


    public BookDownloadRecordDao(DaoConfig config) {
        super(config);
    }
    
    public BookDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_DOWNLOAD_RECORD\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"BOOK_NAME\" TEXT ," + // 1: bookName
                "\"COVER\" TEXT );"); // 2: cover
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * Bind indexes are 1-based, so id goes to index 1. After clearBindings, a null field stays
     * unbound and is written as SQL NULL; because ID is NOT NULL, a record without an id cannot be
     * stored.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BookDownloadRecord entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(2, bookName);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
    }

    /**
     * Performs the same binding for a raw Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookDownloadRecord entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(2, bookName);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
    }

    @Override
    protected final void attachEntity(BookDownloadRecord entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * offset is where this table's columns begin in the cursor row, so the same reader works when
     * these columns are not the first ones.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public BookDownloadRecord readEntity(Cursor cursor, int offset) {
        BookDownloadRecord entity = new BookDownloadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // cover
        );
        return entity;
    }
     
    /**
     * Refills an existing instance from the row instead of creating a new one.
     */
    @Override
    public void readEntity(Cursor cursor, BookDownloadRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /**
     * The key is the caller-supplied id, so the SQLite row id returned by the insert is ignored.
     */
    @Override
    protected final String updateKeyAfterInsert(BookDownloadRecord entity, long rowId) {
        return entity.getId();
    }
    
    @Override
    public String getKey(BookDownloadRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this method needs a non-null entity.
     */
    @Override
    public boolean hasKey(BookDownloadRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

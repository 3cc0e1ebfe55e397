/*
 * Maps VoiceDownloadRecord entities to rows of VOICE_DOWNLOAD_RECORD through greenDAO's
 * AbstractDao, with the text column KEY as primary key. Writes go through bindValues, which fills
 * slots 1 to 10. Reads go through readEntity and readKey, which read the same columns from a
 * cursor offset. Entities are handed the DaoSession, which their relation getters need, and
 * BookDownloadRecord.getVoiceList calls _queryBookDownloadRecord_VoiceList to load one book's
 * voices. The column order in Properties, createTable, the bind slots and the cursor offsets must
 * stay the same.
 */
package com.solrovia.commonlib.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;

/** 
 * DAO for table "VOICE_DOWNLOAD_RECORD".
*/
public class VoiceDownloadRecordDao extends AbstractDao<VoiceDownloadRecord, String> {

    public static final String TABLENAME = "VOICE_DOWNLOAD_RECORD";

    /**
     * Stays null with the one-argument constructor; attachEntity then gives each entity null, and
     * its relation getters throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryBookDownloadRecord_VoiceList and reused afterwards, guarded
     * by locking this DAO.
     */
    private Query<VoiceDownloadRecord> bookDownloadRecord_VoiceListQuery;

    /**
     * Properties of entity VoiceDownloadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. The bind slot in bindValues is that ordinal
         * plus one, and the cursor column is offset plus the ordinal. Key is the only one flagged
         * as primary key.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property Voice_url = new Property(2, String.class, "voice_url", false, "VOICE_URL");
        public final static Property Voice_length = new Property(3, int.class, "voice_length", false, "VOICE_LENGTH");
        public final static Property Voice_size = new Property(4, String.class, "voice_size", false, "VOICE_SIZE");
        public final static Property Voice_name = new Property(5, String.class, "voice_name", false, "VOICE_NAME");
        public final static Property Voice_id = new Property(6, String.class, "voice_id", false, "VOICE_ID");
        public final static Property Voice_index = new Property(7, String.class, "voice_index", false, "VOICE_INDEX");
        /**
         * Numeric copy of the voice index, used to sort a book's voices in
         * _queryBookDownloadRecord_VoiceList.
         */
        public final static Property VoiceIndexInt = new Property(8, int.class, "voiceIndexInt", false, "VOICE_INDEX_INT");
        public final static Property CreateTime = new Property(9, long.class, "createTime", false, "CREATE_TIME");
    }


    public VoiceDownloadRecordDao(DaoConfig config) {
        super(config);
    }
    
    public VoiceDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts CREATE TABLE IF NOT EXISTS "VOICE_DOWNLOAD_RECORD";
        // with false, SQLite fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only KEY and the three primitive columns are NOT NULL, matching the int and long fields
        // that cannot hold null; the String columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VOICE_DOWNLOAD_RECORD\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"BOOK_ID\" TEXT ," + // 1: bookId
                "\"VOICE_URL\" TEXT ," + // 2: voice_url
                "\"VOICE_LENGTH\" INTEGER NOT NULL ," + // 3: voice_length
                "\"VOICE_SIZE\" TEXT ," + // 4: voice_size
                "\"VOICE_NAME\" TEXT ," + // 5: voice_name
                "\"VOICE_ID\" TEXT ," + // 6: voice_id
                "\"VOICE_INDEX\" TEXT ," + // 7: voice_index
                "\"VOICE_INDEX_INT\" INTEGER NOT NULL ," + // 8: voiceIndexInt
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 9: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICE_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoiceDownloadRecord entity) {
        // Null Strings are skipped below, so clearing first makes a skipped slot bind as NULL
        // instead of keeping the previous entity's value in a reused statement.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            // A null key leaves slot 1 as NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, key);
        }

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }

        String voice_url = entity.getVoice_url();
        if (voice_url != null) {
            stmt.bindString(3, voice_url);
        }
        // Primitive fields need no null check; an int field never set is written as 0.
        stmt.bindLong(4, entity.getVoice_length());

        String voice_size = entity.getVoice_size();
        if (voice_size != null) {
            stmt.bindString(5, voice_size);
        }

        String voice_name = entity.getVoice_name();
        if (voice_name != null) {
            stmt.bindString(6, voice_name);
        }

        String voice_id = entity.getVoice_id();
        if (voice_id != null) {
            stmt.bindString(7, voice_id);
        }

        String voice_index = entity.getVoice_index();
        if (voice_index != null) {
            stmt.bindString(8, voice_index);
        }
        stmt.bindLong(9, entity.getVoiceIndexInt());
        stmt.bindLong(10, entity.getCreateTime());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement; both
     * must keep the same slot numbers.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VoiceDownloadRecord entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }

        String voice_url = entity.getVoice_url();
        if (voice_url != null) {
            stmt.bindString(3, voice_url);
        }
        stmt.bindLong(4, entity.getVoice_length());

        String voice_size = entity.getVoice_size();
        if (voice_size != null) {
            stmt.bindString(5, voice_size);
        }

        String voice_name = entity.getVoice_name();
        if (voice_name != null) {
            stmt.bindString(6, voice_name);
        }

        String voice_id = entity.getVoice_id();
        if (voice_id != null) {
            stmt.bindString(7, voice_id);
        }

        String voice_index = entity.getVoice_index();
        if (voice_index != null) {
            stmt.bindString(8, voice_index);
        }
        stmt.bindLong(9, entity.getVoiceIndexInt());
        stmt.bindLong(10, entity.getCreateTime());
    }

    @Override
    protected final void attachEntity(VoiceDownloadRecord entity) {
        super.attachEntity(entity);
        // After the base class attaches the entity, the session lets its lazy relations and
        // refresh work instead of throwing DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public VoiceDownloadRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: at offset 0 the key is column 0 and createTime is column
        // 9. Text columns are checked with isNull, while the NOT NULL numeric columns are read
        // directly.
        VoiceDownloadRecord entity = new VoiceDownloadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // voice_url
            cursor.getInt(offset + 3), // voice_length
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // voice_size
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // voice_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // voice_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // voice_index
            cursor.getInt(offset + 8), // voiceIndexInt
            cursor.getLong(offset + 9) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VoiceDownloadRecord entity, int offset) {
        // Overwrites every persisted field of an existing instance; the transient checked flag is
        // left as it is.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVoice_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVoice_length(cursor.getInt(offset + 3));
        entity.setVoice_size(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVoice_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVoice_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVoice_index(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVoiceIndexInt(cursor.getInt(offset + 8));
        entity.setCreateTime(cursor.getLong(offset + 9));
     }
    
    @Override
    protected final String updateKeyAfterInsert(VoiceDownloadRecord entity, long rowId) {
        // The primary key is text set by the caller, not the SQLite rowId, so the entity's own key
        // is returned and rowId is ignored.
        return entity.getKey();
    }
    
    @Override
    public String getKey(VoiceDownloadRecord entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VoiceDownloadRecord entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "voiceList" to-many relationship of BookDownloadRecord. */
    public List<VoiceDownloadRecord> _queryBookDownloadRecord_VoiceList(String bookId) {
        // The lock keeps two threads from building the shared query at the same time.
        synchronized (this) {
            if (bookDownloadRecord_VoiceListQuery == null) {
                QueryBuilder<VoiceDownloadRecord> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 of the WHERE clause; the real bookId is set
                // on each call below.
                queryBuilder.where(Properties.BookId.eq(null));
                // Raw ordering on the alias T sorts by VOICE_INDEX_INT, the order
                // BookDownloadRecord declares with @OrderBy.
                queryBuilder.orderRaw("T.'VOICE_INDEX_INT' ASC");
                bookDownloadRecord_VoiceListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the shared query, so setting the
        // parameter does not clash with other threads.
        Query<VoiceDownloadRecord> query = bookDownloadRecord_VoiceListQuery.forCurrentThread();
        query.setParameter(0, bookId);
        // For a bookId whose voices have VOICE_INDEX_INT 3, 1 and 2, the list comes back ordered
        // 1, 2, 3.
        return query.list();
    }

}

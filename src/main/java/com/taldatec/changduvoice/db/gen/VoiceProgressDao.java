/*
 * Maps VoiceProgress objects to the three-column VOICE_PROGRESS table for greenDAO. Each row is
 * keyed by a voice URL and holds an int progress value and a completion flag. AbstractDao calls
 * bindValues to write an entity and readEntity or readKey to read one. Column order is shared by
 * Properties, createTable, bindValues and readEntity.
 */
package com.taldatec.changduvoice.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.taldatec.changduvoice.db.VoiceProgress;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "VOICE_PROGRESS".
*/
public class VoiceProgressDao extends AbstractDao<VoiceProgress, String> {

    public static final String TABLENAME = "VOICE_PROGRESS";

    /**
     * Properties of entity VoiceProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * voiceUrl is the primary key: ordinal 0, bound at parameter 1 and read from offset + 0.
         */
        public final static Property VoiceUrl = new Property(0, String.class, "voiceUrl", true, "VOICE_URL");
        public final static Property Progress = new Property(1, int.class, "progress", false, "PROGRESS");
        public final static Property Complete = new Property(2, boolean.class, "complete", false, "COMPLETE");
    };


    public VoiceProgressDao(DaoConfig config) {
        super(config);
    }
    
    public VoiceProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The TEXT primary key means the key comes from the entity, not from the SQLite row id.
        // progress and complete are NOT NULL because they are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"VOICE_PROGRESS\" (" + //
                "\"VOICE_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: voiceUrl
                "\"PROGRESS\" INTEGER NOT NULL ," + // 1: progress
                "\"COMPLETE\" INTEGER NOT NULL );"); // 2: complete
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICE_PROGRESS\"";
        db.execSQL(sql);
    }
    
    @Override
    protected final void bindValues(DatabaseStatement stmt, VoiceProgress entity) {
        // Clearing the bindings first keeps a reused statement from carrying the previous entity's
        // URL when this entity's URL is null.
        stmt.clearBindings();
 
        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            // A null URL leaves parameter 1 as NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, voiceUrl);
        }
        stmt.bindLong(2, entity.getProgress());
        // complete is stored as 1 or 0.
        stmt.bindLong(3, entity.getComplete() ? 1L: 0L);
    }

    /**
     * Mirrors the DatabaseStatement overload on the platform SQLiteStatement; both must bind
     * identically.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VoiceProgress entity) {
        stmt.clearBindings();
 
        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            stmt.bindString(1, voiceUrl);
        }
        stmt.bindLong(2, entity.getProgress());
        stmt.bindLong(3, entity.getComplete() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * rowId is ignored because the text URL, not the row id, is the key.
     */
    @Override
    protected final String updateKeyAfterInsert(VoiceProgress entity, long rowId) {
        return entity.getVoiceUrl();
    }
    
    @Override
    public String getKey(VoiceProgress entity) {
        if(entity != null) {
            return entity.getVoiceUrl();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity, unlike getKey.
     */
    @Override
    public boolean hasKey(VoiceProgress entity) {
        return entity.getVoiceUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Reads the three columns starting at offset; a NULL URL becomes null.
     */
    @Override
    public VoiceProgress readEntity(Cursor cursor, int offset) {
        VoiceProgress entity = new VoiceProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // voiceUrl
            cursor.getInt(offset + 1), // progress
            cursor.getShort(offset + 2) != 0 // complete
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VoiceProgress entity, int offset) {
        entity.setVoiceUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProgress(cursor.getInt(offset + 1));
        // Any nonzero stored value reads back as complete.
        entity.setComplete(cursor.getShort(offset + 2) != 0);
     }
    
}

/*
 * Maps the DETAIL_DB_OBJECT table to DetailDbObject for greenDAO's AbstractDao. The table has two
 * columns: a text primary key and a JSON text column. The base class calls bindValues to write an
 * entity into insert and update statements. It calls readKey and readEntity to turn a cursor row
 * back into a key or an entity, and the key methods to find a row by its string key. Column
 * position is shared by every part of the class: KEY is column 0 (bind parameter 1) and
 * OBJECT_JSON is column 1 (bind parameter 2).
 */
package com.taldatec.changduvoice.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.taldatec.changduvoice.db.DetailDbObject;

/** 
 * DAO for table "DETAIL_DB_OBJECT".
*/
public class DetailDbObjectDao extends AbstractDao<DetailDbObject, String> {

    public static final String TABLENAME = "DETAIL_DB_OBJECT";

    /**
     * Properties of entity DetailDbObject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set marks KEY as the entity's id. Each ordinal must
         * match the column's place in createTable and the cursor offsets read in readEntity.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property ObjectJson = new Property(1, String.class, "objectJson", false, "OBJECT_JSON");
    }


    public DetailDbObjectDao(DaoConfig config) {
        super(config);
    }
    
    public DetailDbObjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it against
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DETAIL_DB_OBJECT\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"OBJECT_JSON\" TEXT );"); // 1: objectJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DETAIL_DB_OBJECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DetailDbObject entity) {
        // Clearing first means a null field leaves its parameter unbound, which SQLite reads as
        // NULL, rather than keeping a value bound for an earlier entity.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String objectJson = entity.getObjectJson();
        if (objectJson != null) {
            stmt.bindString(2, objectJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DetailDbObject entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String objectJson = entity.getObjectJson();
        if (objectJson != null) {
            stmt.bindString(2, objectJson);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same code reads a
        // row whose columns start later. A NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DetailDbObject readEntity(Cursor cursor, int offset) {
        DetailDbObject entity = new DetailDbObject( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key,
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // objectJson
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DetailDbObject entity, int offset) {
        // Overwrites both fields of an existing instance in place, in the same column order as the
        // two-argument readEntity.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setObjectJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(DetailDbObject entity, long rowId) {
        // The key is the entity's own string, not the SQLite row id, so rowId is not used and the
        // entity's key is returned unchanged.
        return entity.getKey();
    }
    
    @Override
    public String getKey(DetailDbObject entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DetailDbObject entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Maps AutoPay objects to the AUTO_PAY table for greenDAO. Properties lists the two columns with
 * their ordinals, createTable and dropTable issue the DDL, and bindValues writes an entity into
 * statement parameters. readKey and readEntity read a cursor row back starting at a given column
 * offset. The bookId string is the primary key, so the key comes from the entity itself and an
 * insert never assigns one. The autoPay boolean is stored as INTEGER 1 or 0.
 */
package com.taldatec.changduvoice.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.taldatec.changduvoice.db.AutoPay;

/** 
 * DAO for table "AUTO_PAY".
*/
public class AutoPayDao extends AbstractDao<AutoPay, String> {

    public static final String TABLENAME = "AUTO_PAY";

    /**
     * Properties of entity AutoPay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag true marks BOOK_ID as the key; ordinals must match
         * the column order in createTable and the cursor offsets read below.
         */
        public final static Property BookId = new Property(0, String.class, "bookId", true, "BOOK_ID");
        public final static Property AutoPay = new Property(1, boolean.class, "autoPay", false, "AUTO_PAY");
    }


    public AutoPayDao(DaoConfig config) {
        super(config);
    }
    
    public AutoPayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AUTO_PAY\" (" + //
                "\"BOOK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: bookId
                "\"AUTO_PAY\" INTEGER NOT NULL );"); // 1: autoPay
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUTO_PAY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AutoPay entity) {
        // Clearing first resets every parameter to NULL, so a skipped null bookId binds NULL
        // rather than the previous entity's id. SQLite then rejects that row because BOOK_ID is
        // NOT NULL.
        stmt.clearBindings();

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
        // true binds 1 and false binds 0 for the NOT NULL INTEGER column.
        stmt.bindLong(2, entity.getAutoPay() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AutoPay entity) {
        stmt.clearBindings();

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
        stmt.bindLong(2, entity.getAutoPay() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public AutoPay readEntity(Cursor cursor, int offset) {
        // getShort(...) != 0 turns the stored integer back into a boolean, so any nonzero value
        // reads as true.
        AutoPay entity = new AutoPay( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bookId,
            cursor.getShort(offset + 1) != 0 // autoPay
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AutoPay entity, int offset) {
        entity.setBookId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAutoPay(cursor.getShort(offset + 1) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(AutoPay entity, long rowId) {
        // The key is the entity's own bookId, so the SQLite rowId is ignored and the entity is
        // left unchanged.
        return entity.getBookId();
    }
    
    @Override
    public String getKey(AutoPay entity) {
        if(entity != null) {
            return entity.getBookId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AutoPay entity) {
        // Unlike getKey this does not check entity for null, so a null entity throws
        // NullPointerException.
        return entity.getBookId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

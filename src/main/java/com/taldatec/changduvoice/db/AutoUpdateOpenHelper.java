/*
 * Opens the greenDAO database and migrates it when the schema version changes, rather than
 * discarding the stored data. onUpgrade hands MigrationHelper the five DAO classes whose rows must
 * survive, plus callbacks that drop and recreate every table through DaoMaster. The library copies
 * the listed tables' rows aside, calls those callbacks to rebuild the schema, then restores the
 * rows into the new tables.
 */
package com.taldatec.changduvoice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.taldatec.changduvoice.db.gen.ChatRecordDao;
import com.taldatec.changduvoice.db.gen.DaoMaster;
import com.taldatec.changduvoice.db.gen.DetailDbObjectDao;
import com.taldatec.changduvoice.db.gen.GenerallyDbObjectDao;
import com.taldatec.changduvoice.db.gen.UserDataDao;
import com.taldatec.changduvoice.db.gen.VoiceProgressDao;

import org.greenrobot.greendao.database.Database;

public class AutoUpdateOpenHelper extends DaoMaster.OpenHelper {
    /**
     * name is the database file name. The second constructor also passes a cursor factory to
     * DaoMaster.OpenHelper.
     */
    public AutoUpdateOpenHelper(Context context, String name) {
        super(context, name);
    }

    public AutoUpdateOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, DetailDbObjectDao.class,GenerallyDbObjectDao.class, UserDataDao.class,VoiceProgressDao.class,ChatRecordDao.class);
    }
}

/*
 * Opens the database through greenDAO's generated helper and overrides only the upgrade step. On a
 * version change it hands migration to MigrationHelper, with callbacks that drop and create every
 * table through DaoMaster.
 */
package com.solrovia.commonlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solrovia.commonlib.db.gen.BookDownloadRecordDao;
import com.solrovia.commonlib.db.gen.DaoMaster;
import com.solrovia.commonlib.db.gen.DownloadInfoDao;
import com.solrovia.commonlib.db.gen.VoiceDownloadRecordDao;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class CommonOpenHelper extends DaoMaster.OpenHelper {
    public CommonOpenHelper(Context context, String name) {
        super(context, name);
    }

    public CommonOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Only the three listed DAO classes have their rows carried over. The listener lets the
        // library drop and rebuild all tables during the copy.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {

            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, BookDownloadRecordDao.class, DownloadInfoDao.class, VoiceDownloadRecordDao.class);
    }
}

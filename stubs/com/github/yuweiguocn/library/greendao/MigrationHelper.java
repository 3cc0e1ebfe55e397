// A small replacement for the greenDAO MigrationHelper library: keeps the rows of the given DAO tables
// across a drop-and-recreate of all tables, copying the columns that both versions have.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

public final class MigrationHelper {
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> saved = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            if (!tableExists(db, table)) {
                continue;
            }
            db.execSQL("DROP TABLE IF EXISTS " + quote(table + TEMP_SUFFIX));
            db.execSQL("CREATE TEMPORARY TABLE " + quote(table + TEMP_SUFFIX) + " AS SELECT * FROM " + quote(table));
            saved.add(table);
        }
        // The listener is used with no null check, so a null listener throws here; the library
        // instead drops and recreates the given DAOs' tables itself when no listener is set.
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : saved) {
            String temp = table + TEMP_SUFFIX;
            List<String[]> oldColumns = columns(db, temp);
            List<String> oldNames = new ArrayList<>();
            for (String[] c : oldColumns) {
                oldNames.add(c[0]);
            }
            StringBuilder into = new StringBuilder();
            StringBuilder from = new StringBuilder();
            for (String[] c : columns(db, table)) {
                String value;
                if (oldNames.contains(c[0])) {
                    value = quote(c[0]);
                } else if ("1".equals(c[2]) && c[3] == null) {
                    // a new NOT NULL column without default: a neutral value keeps the row
                    value = c[1] != null && c[1].toUpperCase().contains("TEXT") ? "''" : "0";
                } else {
                    continue;
                }
                if (into.length() > 0) {
                    into.append(',');
                    from.append(',');
                }
                into.append(quote(c[0]));
                from.append(value);
            }
            if (into.length() > 0) {
                db.execSQL("INSERT INTO " + quote(table) + " (" + into + ") SELECT " + from + " FROM " + quote(temp));
            }
            db.execSQL("DROP TABLE " + quote(temp));
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /** name, type, notnull, default value of each column */
    private static List<String[]> columns(Database db, String table) {
        List<String[]> list = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (c.moveToNext()) {
                list.add(new String[]{c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("type")),
                        c.getString(c.getColumnIndex("notnull")), c.getString(c.getColumnIndex("dflt_value"))});
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}

package cn.seldevex.smart.k12cloud.commonmodule.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Rebuilds each table from its DAO's schema and copies the rows of the columns both versions have.
 */
public class MigrationHelper {

    private static final MigrationHelper instance = new MigrationHelper();

    public static MigrationHelper getInstance() {
        return instance;
    }

    @SafeVarargs
    public final void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) throws Exception {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String temp = table + "_TEMP";
            Cursor exists = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            boolean found = exists.moveToFirst();
            exists.close();
            if (!found) {
                daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, true);
                continue;
            }
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, false);
            List<String> oldColumns;
            Cursor cursor = db.rawQuery("SELECT * FROM \"" + temp + "\" LIMIT 0", null);
            try {
                oldColumns = Arrays.asList(cursor.getColumnNames());
            } finally {
                cursor.close();
            }
            List<String> common = new ArrayList<>();
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    common.add("\"" + column + "\"");
                }
            }
            if (!common.isEmpty()) {
                String columns = android.text.TextUtils.join(",", common);
                db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + columns + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }
}

package cn.seldevex.smart.k12cloud.commonmodule.db;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Holds the open database of the logged-in user. init opens (or switches to) the named file.
 */
public class DbCore {

    private static DaoMaster.DevOpenHelper openHelper;
    private static DaoSession daoSession;
    private static String dbName;

    public static synchronized void init(Context context, String name) {
        if (name.equals(dbName) && daoSession != null) {
            return;
        }
        if (openHelper != null) {
            openHelper.close();
        }
        dbName = name;
        openHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), name, null);
        daoSession = new DaoMaster(openHelper.getWritableDatabase()).newSession();
        DbUtil.clear();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static void enableQueryBuilderLog() {
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }
}

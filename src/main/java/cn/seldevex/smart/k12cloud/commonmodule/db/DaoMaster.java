/*
 * Sets up the greenDAO schema for the class-record and hand-write tables at version 2. Static
 * helpers create or drop both tables. The constructor registers both DAO classes so their configs
 * land in daoConfigMap, which each newSession hands to a DaoSession. The nested helpers plug this
 * into SQLiteOpenHelper, which calls onCreate for a new database and onUpgrade when the stored
 * version is lower.
 */
package cn.seldevex.smart.k12cloud.commonmodule.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModelDao;
import cn.seldevex.smart.k12cloud.commonmodule.db.hand_write.HandWriteModelDao;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases the next time
     * they are opened.
     */
    public static final int SCHEMA_VERSION = 2;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ClassRecordModelDao.createTable(db, ifNotExists);
        HandWriteModelDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ClassRecordModelDao.dropTable(db, ifExists);
        HandWriteModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ClassRecordModelDao.class);
        registerDaoClass(HandWriteModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The no-argument form uses a per-session identity scope, so loaded entities are cached
        // per session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means plain CREATE TABLE, which suits onCreate because it only runs on an
            // empty database.
            createAllTables(db, false);
        }
    }


    public static class DevOpenHelper extends DaoMaster.OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            try {
                // Any exception from the migration is logged at verbose level and swallowed, so
                // opening the database still succeeds.
                MigrationHelper.getInstance().migrate(db, ClassRecordModelDao.class, HandWriteModelDao.class);
            } catch (Exception e) {
                Logger.logVerbose("error in update db:" + e.getMessage());
            }
        }
    }

}

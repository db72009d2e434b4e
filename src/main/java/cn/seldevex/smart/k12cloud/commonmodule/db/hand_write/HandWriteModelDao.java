/*
 * Maps HandWriteModel objects to rows of a ten-column TEXT table through greenDAO's AbstractDao,
 * keyed by the string priKey. createTable and dropTable manage the schema, bindValues writes an
 * entity into a reused prepared statement, and readKey and the two readEntity forms turn cursor
 * rows back into entities. Column positions must agree in four places: Properties ordinals, CREATE
 * TABLE order, 1-based bind indices and cursor offsets. Adding or reordering a column means
 * changing all four together.
 */
package cn.seldevex.smart.k12cloud.commonmodule.db.hand_write;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.seldevex.smart.k12cloud.commonmodule.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HAND_WRITE_MODEL".
 */
public class HandWriteModelDao extends AbstractDao<HandWriteModel, String> {

    /**
     * The same name is also written literally in createTable and dropTable, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "HAND_WRITE_MODEL";

    /**
     * Properties of entity HandWriteModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: it is the position in CREATE TABLE, the cursor
         * offset readEntity adds, and one less than the bind index in bindValues; only PriKey is
         * flagged as primary key.
         */
        public final static Property PriKey = new Property(0, String.class, "priKey", true, "PRI_KEY");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Course_id = new Property(2, String.class, "course_id", false, "COURSE_ID");
        public final static Property Create_time = new Property(3, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Local_path = new Property(4, String.class, "local_path", false, "LOCAL_PATH");
        public final static Property Reserve_1 = new Property(5, String.class, "reserve_1", false, "RESERVE_1");
        public final static Property Reserve_2 = new Property(6, String.class, "reserve_2", false, "RESERVE_2");
        public final static Property Reserve_3 = new Property(7, String.class, "reserve_3", false, "RESERVE_3");
        public final static Property Reserve_4 = new Property(8, String.class, "reserve_4", false, "RESERVE_4");
        public final static Property Reserve_5 = new Property(9, String.class, "reserve_5", false, "RESERVE_5");
    }


    public HandWriteModelDao(DaoConfig config) {
        super(config);
    }

    public HandWriteModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PRI_KEY and TITLE are NOT NULL, which is why bindValues binds them unconditionally and
        // readEntity reads them without an isNull check; every other column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HAND_WRITE_MODEL\" (" + //
                "\"PRI_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: priKey
                "\"TITLE\" TEXT NOT NULL ," + // 1: title
                "\"COURSE_ID\" TEXT," + // 2: course_id
                "\"CREATE_TIME\" TEXT," + // 3: create_time
                "\"LOCAL_PATH\" TEXT," + // 4: local_path
                "\"RESERVE_1\" TEXT," + // 5: reserve_1
                "\"RESERVE_2\" TEXT," + // 6: reserve_2
                "\"RESERVE_3\" TEXT," + // 7: reserve_3
                "\"RESERVE_4\" TEXT," + // 8: reserve_4
                "\"RESERVE_5\" TEXT);"); // 9: reserve_5
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS keeps dropping a missing table from raising an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HAND_WRITE_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HandWriteModel entity) {
        // The statement is reused between entities and skipped nullable columns must end up NULL,
        // so clearing first stops a previous entity's value from landing in this row.
        stmt.clearBindings();
 
        // Bind indices are 1-based, so ordinal 0 binds at 1; Android's bindString rejects null, so
        // priKey and title must be set before insert or update.
        stmt.bindString(1, entity.getPriKey());
        stmt.bindString(2, entity.getTitle());
 
        // A null optional field is skipped and stays NULL after clearBindings; for example
        // reserve_5, ordinal 9, binds at index 10 only when non-null.
        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(3, course_id);
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(4, create_time);
        }
 
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(5, local_path);
        }
 
        String reserve_1 = entity.getReserve_1();
        if (reserve_1 != null) {
            stmt.bindString(6, reserve_1);
        }
 
        String reserve_2 = entity.getReserve_2();
        if (reserve_2 != null) {
            stmt.bindString(7, reserve_2);
        }
 
        String reserve_3 = entity.getReserve_3();
        if (reserve_3 != null) {
            stmt.bindString(8, reserve_3);
        }
 
        String reserve_4 = entity.getReserve_4();
        if (reserve_4 != null) {
            stmt.bindString(9, reserve_4);
        }
 
        String reserve_5 = entity.getReserve_5();
        if (reserve_5 != null) {
            stmt.bindString(10, reserve_5);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first entity column, read at the caller's offset so an entity can start
        // partway into a joined row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HandWriteModel readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus ordinal; with offset 3, course_id comes from cursor
        // column 5, and isNull turns SQL NULL into Java null.
        HandWriteModel entity = new HandWriteModel( //
            cursor.getString(offset + 0), // priKey
            cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // course_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // create_time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // local_path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // reserve_1
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // reserve_2
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // reserve_3
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // reserve_4
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // reserve_5
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HandWriteModel entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, so no stale value
        // survives a reload.
        entity.setPriKey(cursor.getString(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setCourse_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreate_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocal_path(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReserve_1(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReserve_2(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReserve_3(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReserve_4(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReserve_5(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(HandWriteModel entity, long rowId) {
        // The key is the caller's own string, not SQLite's rowId, so rowId is ignored and the
        // entity keeps its priKey.
        return entity.getPriKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(HandWriteModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getPriKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the in-place readEntity above can rewrite an existing HandWriteModel
        // through its setters.
        return true;
    }
    
}

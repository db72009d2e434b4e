/*
 * Maps ClassRecordModel beans to the CLASS_RECORD_MODEL SQLite table through greenDAO's
 * AbstractDao, keyed by the string priKey. Properties lists the twenty columns with ordinals 0 to
 * 19, and createTable and dropTable manage the schema. bindValues writes a bean into an insert or
 * update statement, and the two readEntity methods build or refill a bean from a cursor row. All
 * of these share one column order: ordinal n is cursor column offset + n and statement parameter n
 * + 1. A column that is added or moved must change in every method together.
 */
package cn.seldevex.smart.k12cloud.commonmodule.db.class_record;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.seldevex.smart.k12cloud.commonmodule.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ClassRecordModelDao extends AbstractDao<ClassRecordModel, String> {

    /**
     * The CREATE and DROP statements spell the table name out literally, so renaming the table
     * means changing those strings as well as this constant.
     */
    public static final String TABLENAME = "CLASS_RECORD_MODEL";

    /**
     * Properties of entity ClassRecordModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, bean field name, primary-key flag and column
         * name. Only PriKey sets the primary-key flag.
         */
        public final static Property PriKey = new Property(0, String.class, "priKey", true, "PRI_KEY");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Receiver_time = new Property(2, String.class, "receiver_time", false, "RECEIVER_TIME");
        public final static Property Commit_time = new Property(3, String.class, "commit_time", false, "COMMIT_TIME");
        public final static Property Course_name = new Property(4, String.class, "course_name", false, "COURSE_NAME");
        public final static Property Course_id = new Property(5, String.class, "course_id", false, "COURSE_ID");
        /**
         * Declared as int.class to match the primitive field and the NOT NULL column, unlike
         * File_type and Single_correct, which are nullable Integers.
         */
        public final static Property Class_type = new Property(6, int.class, "class_type", false, "CLASS_TYPE");
        public final static Property File_type = new Property(7, Integer.class, "file_type", false, "FILE_TYPE");
        public final static Property Single_correct = new Property(8, Integer.class, "single_correct", false, "SINGLE_CORRECT");
        /**
         * SQLite has no boolean type, so this value is kept in an INTEGER column as 1 or 0.
         */
        public final static Property IsCommited = new Property(9, boolean.class, "isCommited", false, "IS_COMMITED");
        public final static Property Right_number = new Property(10, String.class, "right_number", false, "RIGHT_NUMBER");
        public final static Property All_number = new Property(11, String.class, "all_number", false, "ALL_NUMBER");
        public final static Property Local_path = new Property(12, String.class, "local_path", false, "LOCAL_PATH");
        public final static Property Uuid = new Property(13, String.class, "uuid", false, "UUID");
        public final static Property Answer_json = new Property(14, String.class, "answer_json", false, "ANSWER_JSON");
        public final static Property Reserve_1 = new Property(15, String.class, "reserve_1", false, "RESERVE_1");
        public final static Property Reserve_2 = new Property(16, String.class, "reserve_2", false, "RESERVE_2");
        public final static Property Reserve_3 = new Property(17, String.class, "reserve_3", false, "RESERVE_3");
        public final static Property Reserve_4 = new Property(18, String.class, "reserve_4", false, "RESERVE_4");
        public final static Property Reserve_5 = new Property(19, String.class, "reserve_5", false, "RESERVE_5");
    }


    public ClassRecordModelDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the first constructor, but it also hands the DaoSession to the base class.
     */
    public ClassRecordModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PRI_KEY, TITLE, RECEIVER_TIME, COMMIT_TIME, COURSE_ID, CLASS_TYPE and IS_COMMITED are
        // NOT NULL. The other columns accept NULL, which the null checks in bindValues and the
        // isNull checks in readEntity depend on.
        db.execSQL("CREATE TABLE " + constraint + "'CLASS_RECORD_MODEL' (" + //
                "'PRI_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: priKey
                "'TITLE' TEXT NOT NULL ," + // 1: title
                "'RECEIVER_TIME' TEXT NOT NULL ," + // 2: receiver_time
                "'COMMIT_TIME' TEXT NOT NULL ," + // 3: commit_time
                "'COURSE_NAME' TEXT," + // 4: course_name
                "'COURSE_ID' TEXT NOT NULL ," + // 5: course_id
                "'CLASS_TYPE' INTEGER NOT NULL ," + //6: class_type
                "'FILE_TYPE' INTEGER," + // 7: file_type
                "'SINGLE_CORRECT' INTEGER," + // 8: single_correct
                "'IS_COMMITED' INTEGER NOT NULL ," + // 9: isCommited
                "'RIGHT_NUMBER' TEXT," + // 10: right_number
                "'ALL_NUMBER' TEXT," + // 11: all_number
                "'LOCAL_PATH' TEXT," + // 12: local_path
                "'UUID' TEXT," + // 13: uuid
                "'ANSWER_JSON' TEXT," + // 14: answer_json
                "'RESERVE_1' TEXT," + // 15: reserve_1
                "'RESERVE_2' TEXT," + // 16: reserve_2
                "'RESERVE_3' TEXT," + // 17: reserve_3
                "'RESERVE_4' TEXT," + // 18: reserve_4
                "'RESERVE_5' TEXT);"); // 19: reserve_5
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLASS_RECORD_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ClassRecordModel entity) {
        // The statement is reused across entities. Clearing first makes every parameter skipped
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // Parameters are 1-based: ordinal 0, priKey, goes to parameter 1, and ordinal 19,
        // reserve_5, goes to parameter 20. These four fields and course_id are bound without a
        // null check, matching their NOT NULL columns.
        stmt.bindString(1, entity.getPriKey());
        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getReceiver_time());
        stmt.bindString(4, entity.getCommit_time());

        // Each nullable column follows the same pattern: read the getter once and bind only a
        // non-null value, so the cleared binding leaves NULL otherwise.
        String course_name = entity.getCourse_name();

        if (course_name != null) {
            stmt.bindString(5, course_name);
        }

        stmt.bindString(6, entity.getCourse_id());
        // class_type is a primitive, so it is always bound; a bean that never had a type set
        // stores 0.
        stmt.bindLong(7, entity.getClass_type());

        Integer file_type = entity.getFile_type();
        if (file_type != null) {
            stmt.bindLong(8, file_type);
        }

        Integer single_correct = entity.getSingle_correct();
        if (single_correct != null) {
            stmt.bindLong(9, single_correct);
        }
        // true becomes 1 and false becomes 0, the form that readEntity decodes with getShort(...)
        // != 0.
        stmt.bindLong(10, entity.getIsCommited() ? 1L : 0L);

        String right_number = entity.getRight_number();
        if (right_number != null) {
            stmt.bindString(11, right_number);
        }

        String all_number = entity.getAll_number();
        if (all_number != null) {
            stmt.bindString(12, all_number);
        }

        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(13, local_path);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(14, uuid);
        }

        String answer_json = entity.getAnswer_json();
        if (answer_json != null) {
            stmt.bindString(15, answer_json);
        }

        String reserve_1 = entity.getReserve_1();
        if (reserve_1 != null) {
            stmt.bindString(16, reserve_1);
        }

        // A bean built with the no-arg constructor still carries "0" here, so RESERVE_2 is written
        // as "0" unless it was set to another value or to null.
        String reserve_2 = entity.getReserve_2();
        if (reserve_2 != null) {
            stmt.bindString(17, reserve_2);
        }

        String reserve_3 = entity.getReserve_3();
        if (reserve_3 != null) {
            stmt.bindString(18, reserve_3);
        }

        String reserve_4 = entity.getReserve_4();
        if (reserve_4 != null) {
            stmt.bindString(19, reserve_4);
        }

        String reserve_5 = entity.getReserve_5();
        if (reserve_5 != null) {
            stmt.bindString(20, reserve_5);
        }

    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. offset lets the same mapping read a row
        // where these columns start after other columns.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ClassRecordModel readEntity(Cursor cursor, int offset) {
        // Values go to the all-argument constructor by position. NOT NULL columns are read
        // directly, while nullable ones go through isNull, so an INTEGER NULL becomes null instead
        // of the 0 that getInt would give.
        ClassRecordModel entity = new ClassRecordModel( //
                cursor.getString(offset + 0), // priKey
                cursor.getString(offset + 1), // title
                cursor.getString(offset + 2), // receiver_time
                cursor.getString(offset + 3), // commit_time
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // course_name
                cursor.getString(offset + 5), // course_id
                cursor.getInt(offset + 6), // class_type
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // file_type
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // single_correct
                cursor.getShort(offset + 9) != 0, // isCommited
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // right_number
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // all_number
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // local_path
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // uuid
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // answer_json
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // reserve_1
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // reserve_2
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // reserve_3
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // reserve_4
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // reserve_5
        );

        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ClassRecordModel entity, int offset) {
        // Refills an existing bean in place with the same column-to-field mapping as the
        // constructor-based overload, so the two must change together.
        entity.setPriKey(cursor.getString(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setReceiver_time(cursor.getString(offset + 2));
        entity.setCommit_time(cursor.getString(offset + 3));
        entity.setCourse_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCourse_id(cursor.getString(offset + 5));
        entity.setClass_type(cursor.getInt(offset + 6));
        entity.setFile_type(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSingle_correct(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsCommited(cursor.getShort(offset + 9) != 0);
        entity.setRight_number(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAll_number(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocal_path(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUuid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAnswer_json(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReserve_1(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // A NULL RESERVE_2 sets the field to null, overwriting the "0" default.
        entity.setReserve_2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setReserve_3(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setReserve_4(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setReserve_5(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));

    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ClassRecordModel entity, long rowId) {
        // The key is the string priKey already on the entity, so the rowId from the insert is
        // ignored.
        return entity.getPriKey();
    }

    /** @inheritdoc */
    @Override
    public String getKey(ClassRecordModel entity) {
        // Returns null for a null entity instead of dereferencing it.
        if (entity != null) {
            return entity.getPriKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that these beans can be changed in place through
        // their setters, as the three-argument readEntity does.
        return true;
    }
}

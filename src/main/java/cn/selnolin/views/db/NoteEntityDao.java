/*
 * Maps NoteEntity objects to the eight-column NOTE_ENTITY table for greenDAO's AbstractDao. The
 * Properties ordinals, the column order in createTable, the 1-based positions in bindValues and
 * the offset-based reads in readEntity all line up, and the row id that SQLite generates is copied
 * back after insert. The four int fields are stored in NOT NULL columns and always bound, while
 * the id, user id and title may be NULL.
 */
package cn.selnolin.views.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.selnolin.views.entity.note.NoteEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTE_ENTITY".
*/
public class NoteEntityDao extends AbstractDao<NoteEntity, Long> {

    public static final String TABLENAME = "NOTE_ENTITY";

    /**
     * Properties of entity NoteEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These constants use lower-case names; their ordinals 0 to 7 equal the column positions
         * used in binding and reading.
         */
        public final static Property noteID = new Property(0, Long.class, "noteID", true, "NoteID");
        public final static Property noteKey = new Property(1, String.class, "noteKey", false, "NoteKey");
        public final static Property userId = new Property(2, Long.class, "userId", false, "UserId");
        public final static Property title = new Property(3, String.class, "title", false, "Title");
        /**
         * Fields typed int.class are primitives; they pair with NOT NULL columns and are read
         * without null checks.
         */
        public final static Property deviceType = new Property(4, int.class, "deviceType", false, "DeviceType");
        public final static Property isHorizontal = new Property(5, int.class, "isHorizontal", false, "IsHorizontal");
        public final static Property createTime = new Property(6, int.class, "createTime", false, "CreateTime");
        public final static Property updateTime = new Property(7, int.class, "updateTime", false, "UpdateTime");
    }


    public NoteEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix also goes on both indexes, so running createTable again on an
        // existing schema raises no error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_ENTITY\" (" + //
                "\"NoteID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: noteID
                "\"NoteKey\" TEXT NOT NULL ," + // 1: noteKey
                "\"UserId\" INTEGER," + // 2: userId
                "\"Title\" TEXT," + // 3: title
                "\"DeviceType\" INTEGER NOT NULL ," + // 4: deviceType
                "\"IsHorizontal\" INTEGER NOT NULL ," + // 5: isHorizontal
                "\"CreateTime\" INTEGER NOT NULL ," + // 6: createTime
                "\"UpdateTime\" INTEGER NOT NULL );"); // 7: updateTime
        // 创建索引
        db.execSQL("CREATE INDEX " + constraint + "NoteKey ON " + "\"NOTE_ENTITY\""
                + " (" + "\"NoteKey\"" + " ASC);"); // 1: noteKey
        // The indexes are named after their columns, NoteKey and UpdateTime; these names must not
        // clash with any other table or index name in the schema.
        db.execSQL("CREATE INDEX " + constraint + "UpdateTime ON " + "\"NOTE_ENTITY\""
                + " (" + "\"UpdateTime\"" + " ASC);"); // 7: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteEntity entity) {
        // Cleared so that optional values skipped below are bound as NULL rather than left over
        // from the previous entity.
        stmt.clearBindings();

        Long noteID = entity.getNoteId();
        if (noteID != null) {
            stmt.bindLong(1, noteID);
        }
        // NoteKey is bound with no null check, so it must be present, in line with its NOT NULL
        // column.
        stmt.bindString(2, entity.getNoteKey());

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        // These four values go to bindLong every time, so each row always gets a value in its NOT
        // NULL columns.
        stmt.bindLong(5, entity.getDeviceType());
        stmt.bindLong(6, entity.getIsHorizontal());
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteEntity entity) {
        // This is the Android SQLiteStatement path, where bindString throws
        // IllegalArgumentException on null, so getNoteKey must not return null here.
        stmt.clearBindings();
 
        Long noteID = entity.getNoteId();
        if (noteID != null) {
            stmt.bindLong(1, noteID);
        }
        stmt.bindString(2, entity.getNoteKey());
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, entity.getDeviceType());
        stmt.bindLong(6, entity.getIsHorizontal());
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getUpdateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because Cursor.getLong's result on NULL is
        // implementation-defined; a NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    @Override
    public NoteEntity readEntity(Cursor cursor, int offset) {
        // Reads by position from offset: with offset 0 the title is column 3 and updateTime is
        // column 7. The int columns use getInt with no null check because the schema forbids NULL
        // there.
        NoteEntity entity = new NoteEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // noteID
            cursor.getString(offset + 1), // noteKey
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.getInt(offset + 4), // deviceType
            cursor.getInt(offset + 5), // isHorizontal
            cursor.getInt(offset + 6), // createTime
            cursor.getInt(offset + 7) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NoteEntity entity, int offset) {
        // Overwrites every field of an existing instance from the same column positions as the
        // constructor path.
        entity.setNoteId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoteKey(cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceType(cursor.getInt(offset + 4));
        entity.setIsHorizontal(cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.getInt(offset + 6));
        entity.setUpdateTime(cursor.getInt(offset + 7));
    }
    
    @Override
    protected final Long updateKeyAfterInsert(NoteEntity entity, long rowId) {
        // NoteID is an INTEGER PRIMARY KEY, so the row id SQLite returns is the key, and it is
        // stored on the entity.
        entity.setNoteId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NoteEntity entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getNoteId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteEntity entity) {
        // Expects a non-null entity; returns false while no id is set, as before the first insert.
        return entity.getNoteId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations on existing notes.
        return true;
    }
    
}

/*
 * Maps BlockEntity objects to rows of the BLOCK_ENTITY table for greenDAO's AbstractDao, which
 * calls these hooks. createTable and dropTable manage the schema, bindValues fills insert and
 * update statements by 1-based position, and readEntity and readKey build or refill entities from
 * cursor columns counted from an offset. updateKeyAfterInsert writes the generated row id back.
 * The Properties ordinals, the column order in createTable and the positions used in binding and
 * reading all follow one nine-column order, so a column that is added or moved has to be changed
 * in each place.
 */
package cn.selnolin.views.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.selnolin.views.entity.note.BlockEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BLOCK_ENTITY".
*/
public class BlockEntityDao extends AbstractDao<BlockEntity, Long> {

    /**
     * The same table name also appears as a literal inside the SQL strings below.
     */
    public static final String TABLENAME = "BLOCK_ENTITY";

    /**
     * Properties of entity BlockEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and SQL
         * column name; the ordinal equals the column's position in createTable and in readEntity.
         */
        public final static Property BlockId = new Property(0, Long.class, "blockId", true, "BlockId");
        public final static Property NoteKey = new Property(1, String.class, "noteKey", false, "NoteKey");
        public final static Property BlockKey = new Property(2, String.class, "blockKey", false, "BlockKey");
        /**
         * The field name nextBlock maps to a column named NextKey, so queries on this property use
         * NextKey in SQL.
         */
        public final static Property NextBlock = new Property(3, String.class, "nextBlock", false, "NextKey");
        public final static Property CreateTime = new Property(4, Long.class, "createTime", false, "CreateTime");
        public final static Property UpdateTime = new Property(5, Long.class, "updateTime", false, "UpdateTime");
        public final static Property PageNumber = new Property(6, Long.class, "pageNumber", false, "PageNumber");
        public final static Property UseTime = new Property(7, Long.class, "useTime", false, "UseTime");
        public final static Property EndTime = new Property(8, Long.class, "endTime", false, "EndTime");
    }


    public BlockEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both CREATE INDEX statements, so calling with ifNotExists true
        // on an existing database skips the table and both indexes without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only BlockId may be left out on insert, because as INTEGER PRIMARY KEY AUTOINCREMENT it
        // is filled in by SQLite; NoteKey and BlockKey are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOCK_ENTITY\" (" + //
                "\"BlockId\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: blockId
                "\"NoteKey\" TEXT NOT NULL ," + // 1: noteKey
                "\"BlockKey\" TEXT NOT NULL ," + // 2: blockKey
                "\"NextKey\" TEXT," + // 3: nextBlock
                "\"CreateTime\" INTEGER," + // 4: createTime
                "\"UpdateTime\" INTEGER," + // 5: updateTime
                "\"PageNumber\" INTEGER," + // 6: pageNumber
                "\"UseTime\" INTEGER," + // 7: useTime
                "\"EndTime\" INTEGER);"); // 8: endTime
        // 创建索引
        db.execSQL("CREATE INDEX " + constraint + "Index_" + "NoteKey" + " ON " + "\"BLOCK_ENTITY\""
                + " (" + "\"NoteKey\"" + " ASC);"); // 1: noteKey
        // SQLite index names share one namespace across the whole schema, so Index_BlockKey must
        // not clash with any other table's or index's name.
        db.execSQL("CREATE INDEX " + constraint + "Index_" + "BlockKey" + " ON " + "\"BLOCK_ENTITY\""
                + " (" + "\"BlockKey\"" + " ASC);"); // 2: blockKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes both of its indexes.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOCK_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlockEntity entity) {
        // The statement is reused, so clearing first matters: any nullable value skipped below
        // would otherwise keep the previous entity's binding instead of becoming NULL.
        stmt.clearBindings();
 
        Long blockId = entity.getBlockId();
        if (blockId != null) {
            // A bound id makes the insert use that key; left unbound it is NULL and SQLite assigns
            // the next AUTOINCREMENT value.
            stmt.bindLong(1, blockId);
        }
        // Positions 2 and 3 are bound with no null check, so the entity must supply values for
        // them.
        stmt.bindString(2, entity.getBlockKey());
        stmt.bindString(3, entity.getBlockContent());
 
        String blockExtra = entity.getBlockExtra();
        if (blockExtra != null) {
            stmt.bindString(4, blockExtra);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime);
        }
 
        Long sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(7, sortOrder);
        }
 
        Long syncTime = entity.getSyncTime();
        if (syncTime != null) {
            stmt.bindLong(8, syncTime);
        }
 
        Long deleteTime = entity.getDeleteTime();
        if (deleteTime != null) {
            stmt.bindLong(9, deleteTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlockEntity entity) {
        // This is the same binding for Android's SQLiteStatement, where bindString throws
        // IllegalArgumentException on null, so positions 2 and 3 need non-null values here.
        stmt.clearBindings();
 
        Long blockId = entity.getBlockId();
        if (blockId != null) {
            stmt.bindLong(1, blockId);
        }
        stmt.bindString(2, entity.getBlockKey());
        stmt.bindString(3, entity.getBlockContent());
 
        String blockExtra = entity.getBlockExtra();
        if (blockExtra != null) {
            stmt.bindString(4, blockExtra);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime);
        }
 
        Long sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(7, sortOrder);
        }
 
        Long syncTime = entity.getSyncTime();
        if (syncTime != null) {
            stmt.bindLong(8, syncTime);
        }
 
        Long deleteTime = entity.getDeleteTime();
        if (deleteTime != null) {
            stmt.bindLong(9, deleteTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because Cursor.getLong's result on a NULL column is
        // implementation-defined; a NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    /** @inheritdoc */
    @Override
    public BlockEntity readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its Properties ordinal. For example, with offset 3
        // the key comes from cursor column 3 and endTime from column 11. Columns at offset+1 and
        // offset+2 are read without a null check, in line with their NOT NULL schema.
        BlockEntity entity = new BlockEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // blockId
            cursor.getString(offset + 1), // noteKey
            cursor.getString(offset + 2), // blockKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nextBlock
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updateTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // pageNumber
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // useTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // endTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BlockEntity entity, int offset) {
        // Refills an existing instance column by column, using the same offset arithmetic as the
        // constructor path above.
        entity.setBlockId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBlockKey(cursor.getString(offset + 1));
        entity.setBlockContent(cursor.getString(offset + 2));
        entity.setBlockExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSortOrder(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSyncTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDeleteTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BlockEntity entity, long rowId) {
        // BlockId is an INTEGER PRIMARY KEY, so SQLite's row id is the key itself; copying rowId
        // into the entity keeps it in step with the stored row.
        entity.setBlockId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BlockEntity entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getBlockId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BlockEntity entity) {
        // Expects a non-null entity; returns true only once an id has been set by hand or assigned
        // on insert.
        return entity.getBlockId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements against existing rows of this
        // entity.
        return true;
    }
    
}

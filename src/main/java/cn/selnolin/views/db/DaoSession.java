package cn.selnolin.views.db;

import cn.selnolin.views.entity.note.BlockEntity;
import cn.selnolin.views.entity.note.NoteEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * greenDAO 3 session over the whiteboard's note and block tables.
 */
public class DaoSession extends AbstractDaoSession {

    private final NoteEntityDao noteEntityDao;
    private final BlockEntityDao blockEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        DaoConfig noteConfig = daoConfigMap.get(NoteEntityDao.class).clone();
        noteConfig.initIdentityScope(type);
        DaoConfig blockConfig = daoConfigMap.get(BlockEntityDao.class).clone();
        blockConfig.initIdentityScope(type);
        noteEntityDao = new NoteEntityDao(noteConfig, this);
        blockEntityDao = new BlockEntityDao(blockConfig, this);
        registerDao(NoteEntity.class, noteEntityDao);
        registerDao(BlockEntity.class, blockEntityDao);
    }

    public NoteEntityDao getNoteEntityDao() {
        return noteEntityDao;
    }

    public BlockEntityDao getBlockEntityDao() {
        return blockEntityDao;
    }
}

package cn.seldevex.smart.k12cloud.commonmodule.db;

import android.database.sqlite.SQLiteDatabase;

import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModelDao;
import cn.seldevex.smart.k12cloud.commonmodule.db.hand_write.HandWriteModel;
import cn.seldevex.smart.k12cloud.commonmodule.db.hand_write.HandWriteModelDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Per-session holder of the two generated DAOs. For each DAO it copies the config from the
 * master's map, gives the copy its own identity scope, and registers the DAO under its entity
 * class.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig classRecordModelDaoConfig;

    private final ClassRecordModelDao classRecordModelDao;

    private final DaoConfig handWriteModelDaoConfig;

    private final HandWriteModelDao handWriteModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must contain this DAO class, as DaoMaster's constructor ensures, or get returns
        // null and clone throws. Cloning keeps this session's identity cache apart from other
        // sessions.
        classRecordModelDaoConfig = daoConfigMap.get(ClassRecordModelDao.class).clone();
        classRecordModelDaoConfig.initIdentityScope(type);

        classRecordModelDao = new ClassRecordModelDao(classRecordModelDaoConfig, this);

        // Registering by entity class lets generic session calls such as insert or load find the
        // matching DAO.
        registerDao(ClassRecordModel.class, classRecordModelDao);

        handWriteModelDaoConfig = daoConfigMap.get(HandWriteModelDao.class).clone();
        handWriteModelDaoConfig.initIdentityScope(type);
        handWriteModelDao = new HandWriteModelDao(handWriteModelDaoConfig, this);
        registerDao(HandWriteModel.class, handWriteModelDao);
    }

    public void clear() {
        // Empties both identity caches so later loads read rows from the database instead of
        // cached objects; the DAOs stay usable.
        classRecordModelDaoConfig.getIdentityScope().clear();
        handWriteModelDaoConfig.getIdentityScope().clear();
    }

    public ClassRecordModelDao getClassRecordModelDao() {
        return classRecordModelDao;
    }

    public HandWriteModelDao getHandWriteModelDao() {
        return handWriteModelDao;
    }

}

/*
 * Lazily builds one service per DAO from DbCore's session and hands out the same instance until
 * clear drops both.
 */
package cn.seldevex.smart.k12cloud.commonmodule.db;

import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordService;
import cn.seldevex.smart.k12cloud.commonmodule.db.hand_write.HandWriteService;

public class DbUtil {

    private static ClassRecordService classRecordService;
    private static HandWriteService handWriteService;

    public static ClassRecordService getClassRecordService() {
        // Locking on DbUtil.class, the same monitor as the static synchronized clear, keeps
        // creation and reset from interleaving.
        synchronized (DbUtil.class) {
            if (classRecordService == null) {
                classRecordService = new ClassRecordService(DbCore.getDaoSession().getClassRecordModelDao());
            }
            return classRecordService;
        }
    }

    public static HandWriteService getHandWriteService() {
        synchronized (DbUtil.class) {
            if (handWriteService == null) {
                handWriteService = new HandWriteService(DbCore.getDaoSession().getHandWriteModelDao());
            }
            return handWriteService;
        }
    }

    public static synchronized void clear() {
        // After clearing, the next getter builds a new service from whatever session DbCore
        // returns at that time.
        classRecordService = null;
        handWriteService = null;
    }
}

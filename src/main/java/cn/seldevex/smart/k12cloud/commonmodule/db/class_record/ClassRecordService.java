/*
 * Gives class records the shared BaseService operations, keyed by the String priKey, over the DAO
 * passed in.
 */
package cn.seldevex.smart.k12cloud.commonmodule.db.class_record;

import cn.seldevex.smart.k12cloud.commonmodule.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class ClassRecordService extends BaseService<ClassRecordModel, String>{

    public ClassRecordService(AbstractDao abstractDao) {
        super(abstractDao);
    }
}

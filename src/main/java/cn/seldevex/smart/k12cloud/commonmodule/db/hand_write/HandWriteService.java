/*
 * Ties the generic BaseService to HandWriteModel records keyed by String, using the DAO passed in.
 */
package cn.seldevex.smart.k12cloud.commonmodule.db.hand_write;

import cn.seldevex.smart.k12cloud.commonmodule.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class HandWriteService extends BaseService<HandWriteModel, String> {
    public HandWriteService(AbstractDao dao) {
        super(dao);
    }
}

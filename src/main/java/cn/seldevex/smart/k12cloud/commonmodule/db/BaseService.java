package cn.seldevex.smart.k12cloud.commonmodule.db;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Typed access to one greenDAO table.
 */
public class BaseService<T, K> {

    private final AbstractDao<T, K> dao;

    public BaseService(AbstractDao dao) {
        this.dao = dao;
    }

    public T query(K key) {
        return dao.load(key);
    }

    public List<T> queryAll() {
        return dao.loadAll();
    }

    public QueryBuilder<T> queryBuilder() {
        return dao.queryBuilder();
    }

    public void saveOrUpdate(T item) {
        dao.insertOrReplace(item);
    }

    public void saveOrUpdate(List<T> items) {
        dao.insertOrReplaceInTx(items);
    }

    public void delete(T item) {
        dao.delete(item);
    }
}

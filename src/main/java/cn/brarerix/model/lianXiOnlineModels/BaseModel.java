package cn.brarerix.model.lianXiOnlineModels;

import java.io.Serializable;

/**
 * Cloud response envelope whose data is parsed into T.
 */
public class BaseModel<T> implements Serializable {
    private T data;

    public T getData() {
        return data;
    }
}

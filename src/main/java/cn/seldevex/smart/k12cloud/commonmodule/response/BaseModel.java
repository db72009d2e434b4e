package cn.seldevex.smart.k12cloud.commonmodule.response;

/**
 * 接口返回: {"code":200,"msg":"","data":{...}}
 */
public class BaseModel<T> {

    private T data;

    public T getData() {
        return data;
    }
}

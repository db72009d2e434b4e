package cn.seldevex.smart.k12cloud.commonmodule.response;

/**
 * 接口返回: {"code":200,"msg":"","data":{...}}
 */
public class BaseModel<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

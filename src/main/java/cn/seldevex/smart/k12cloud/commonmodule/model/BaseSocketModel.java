package cn.seldevex.smart.k12cloud.commonmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Socket body of the form {"Cmd":..,"Data":{..}}.
 */
public class BaseSocketModel<T> implements Serializable {
    @Expose
    private String Cmd;
    @Expose
    private T Data;

    public BaseSocketModel(String cmd, T data) {
        Cmd = cmd;
        Data = data;
    }

    public String getCmd() {
        return Cmd;
    }

    public T getData() {
        return Data;
    }
}

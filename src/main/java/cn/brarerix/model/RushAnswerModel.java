package cn.brarerix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of "57" (rush to answer): {"Cmd":1,"Args":[{"Key":"Num","Value":"3"},..]}.
 */
public class RushAnswerModel {

    @SerializedName("Cmd")
    private int cmd;
    @SerializedName("Args")
    private List<ArgsBean> args;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public List<ArgsBean> getArgs() {
        return args;
    }

    public void setArgs(List<ArgsBean> args) {
        this.args = args;
    }

    public static class ArgsBean {
        @SerializedName("Key")
        private String key;
        @SerializedName("Value")
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

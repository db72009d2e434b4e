// Stand-in for OkHttpTaskUtils (android.jiang.com.library), which is not served: the result envelope
// of a cloud API call, {"code":200,"msg":"..."}; code 200 is success. Failures made on this side carry code -1.
package android.jiang.com.library;

public class ws_ret {

    private int code;
    private String msg;

    public ws_ret(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

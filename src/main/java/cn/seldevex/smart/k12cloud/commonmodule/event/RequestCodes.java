package cn.seldevex.smart.k12cloud.commonmodule.event;

public class RequestCodes {
    /**
     * These are mutable instance fields shared through the singleton.
     */
    public int requestCodeA = 1001;
    public int requestCodeB = 0x133;
    public int requestCodeC = 1002;
    public int requestCodeD = 1003;
    public int requestCodeE = 1004;

    /**
     * Volatile makes the double-checked locking publish a fully constructed instance.
     */
    private static volatile RequestCodes instance = null;

    public static RequestCodes getInstance() {
        if (instance == null) {
            synchronized (RequestCodes.class) {
                if (instance == null) {
                    instance = new RequestCodes();
                }
            }
        }
        return instance;
    }
}

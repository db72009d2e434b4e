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
    // Every "class records changed" post uses requestCodeC, so the record list hears them all.
    public int classRecordCode = requestCodeC, refreshClassRecordCode = requestCodeC, classRecordChanged = requestCodeC, recordUpdated = requestCodeC, classRecordUpdated = requestCodeC;
    // Socket commands handed on (A), the PC's kick-out that drops the link (B), the group screen
    // closing, and a saved handwritten note: each poster and its readers share one value.
    public int socketCommandCode = requestCodeA;
    public int requestCodeDisconnect = requestCodeB, kickCode = requestCodeB;
    public int requestCodeGroupClosed = 1005, groupChangeCode = requestCodeGroupClosed;
    public int handWriteSaveCode = 1010, noteChangedCode = handWriteSaveCode;
    public int themeChangedCode = 1011;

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

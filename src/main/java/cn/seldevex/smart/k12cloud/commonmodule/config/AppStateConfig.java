package cn.seldevex.smart.k12cloud.commonmodule.config;

/**
 * App-wide state shared between screens.
 */
public class AppStateConfig {
    public static int floatingType = 0;
    public static boolean floatingEnabled = false;
    public static int mode = 0;
    /**
     * SharedPreferences keys of the open exercise's draft answers and elapsed seconds.
     */
    public static String answerCacheKey = "";
    public static String answerTimeKey = "";
}

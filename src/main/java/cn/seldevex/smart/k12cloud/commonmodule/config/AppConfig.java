package cn.seldevex.smart.k12cloud.commonmodule.config;

/**
 * 应用配置
 */
public class AppConfig {

    /** 正式版(version_last 的 beta=0) */
    public static boolean isRelease = false;

    /** 登录页 Logo 连点五次切换 */
    public static boolean testVersionEnabled = false;

    /** 地区列表不显示内置的 dev/test 地区 */
    public static boolean hideDefaultRegions = false;

    public static final String[] CHOICE_OPTIONS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};

    public static final String[] optionLabels = CHOICE_OPTIONS;

    public static final String[] JUDGE_OPTIONS = {"对", "错"};

    /**
     * When set (system property k12.cloud.server, e.g. "http://192.168.1.5:8080"), the cloud hosts
     * named in the code are reached on this server instead.
     */
    public static String cloudServer = System.getProperty("k12.cloud.server", "");

    /** The url with its scheme, host and port replaced by cloudServer, if that is set. */
    public static String cloudUrl(String url) {
        if (cloudServer == null || cloudServer.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return cloudServer + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /** The host that the network check looks up. */
    public static String probeHost(String host) {
        return cloudServer == null || cloudServer.isEmpty() ? host : android.net.Uri.parse(cloudServer).getHost();
    }
}

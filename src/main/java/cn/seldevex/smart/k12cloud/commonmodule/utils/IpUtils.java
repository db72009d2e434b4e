package cn.seldevex.smart.k12cloud.commonmodule.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络地址工具类
 */
public class IpUtils {

    /**
     * 是否是ip
     * @param mac ip地址字符串
     * @return boolean
     */
    public static boolean isValidIp(String mac) {
        if (mac.length() < 7 || mac.length() > 15 || "".equals(mac)) {
            return false;
        }
        // Four dot-separated runs of one to three digits, each with a value of at most 255.
        String regex = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9]{1,2})\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9]{1,2})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mac);
        return m.find();
    }

    /**
     * 是否是端口
     * @param port 端口
     * @return boolean
     */
    public static boolean isValidPort(String port) {
        boolean isPort = false;
        try {
            // Null input, non-numeric text or a number beyond int range lands in the catch and
            // yields false.
            int p = Integer.parseInt(port);
            if (p >= 0 && p <= 65535) {
                isPort = true;
            } else {
                isPort = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPort;
    }
}

package cn.seldevex.smart.k12cloud.commonmodule.config;

public class AppConstants {
    /**
     * The practice web host from the app config, kept once read.
     */
    public static String tosWebviewUrl = "";
}

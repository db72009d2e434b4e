package cn.seldevex.smart.k12cloud.commonmodule.utils.log;
public class LogRecorder { public static void record(String a, String b, String c) {} }

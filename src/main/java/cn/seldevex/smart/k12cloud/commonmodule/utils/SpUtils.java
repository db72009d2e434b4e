/*
 * Wraps one SharedPreferences file with a fixed name. The file is opened lazily by whichever
 * method runs first and then kept in a static field, so the context of that first call is the one
 * used. Writes use commit, which writes synchronously on the calling thread, and the boolean it
 * returns is ignored. Objects are stored through Java serialization, encoded as a Base64 string,
 * and getObject reverses this. Serialization or decoding failures are printed and give no stored
 * value or a null result.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * 本地存储管理工具类
 */
public class SpUtils {

    /**
     * Shared by every method. Each method repeats the same null check before use.
     */
    private static SharedPreferences prefs = null;
    @SuppressWarnings("unused")
    private static String tag = SpUtils.class.getSimpleName();
    private static String prefsName = "k12cloud_sl_teacher_config";

    /**
     * 保存布尔值
     * @param context 上下文
     * @param key key
     * @param value value
     */
    public static void putBoolean2(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit().putBoolean(key, value);
        editor.commit();
    }

    /**
     * 保存字符
     * @param context 上下文
     * @param key key
     * @param value value
     */
    public static void putString2(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit().putString(key, value);
        editor.commit();
    }

    /**
     * 获取字符
     * @param context 上下文
     * @param key key
     * @param defaultValue value
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs.getString(key, defaultValue);
    }

    /**
     * 获取布尔值
     * @param context 上下文
     * @param key key
     * @param defaultValue value
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        prefs.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs.getInt(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        prefs.edit().remove(key).commit();
    }

    /**
     * 保存对象
     * @param context 上下文
     * @param key key
     * @param object object
     */
    public static void putObject(Context context, String key, Object object){
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        // The object and everything it references must be Serializable. Otherwise writeObject
        // throws an IOException, nothing is written, and any earlier value under the key stays.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Base64 output is ASCII, so converting it with the platform charset gives a stable
            // string.
            String objectVal = new String(Base64.encodeBase64(bos.toByteArray()));
            prefs.edit().putString(key, objectVal).commit();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取对象
     * @param context 上下文
     * @param key key
     */
    public static Object getObject(Context context, String key) {
        // Returns null when the key is missing or empty, or when decoding or deserialization
        // fails. Callers cast the result themselves.
        Object obj = null;
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        String objBase64 = prefs.getString(key, null);
        if (!TextUtils.isEmpty(objBase64)) {
            byte[] base64Bytes = Base64.decodeBase64(objBase64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);
                // The stored bytes must match the current class definition. A class change that
                // breaks serialization makes readObject throw, and null is returned.
                obj = ois.readObject();
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

}

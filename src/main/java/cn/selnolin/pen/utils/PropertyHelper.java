/*
 * Keeps string key-value pairs in a properties file at dirName/fileName and rewrites the whole
 * file on every change. Each public change reads the current file through getProperties, edits the
 * in-memory Properties, then writes everything back with the private save(Properties). Both paths
 * go through loadConfigFile, which creates the directory and an empty file when they are absent. A
 * failed read or write deletes the file, so later reads start from an empty set.
 */
package cn.selnolin.pen.utils;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 本地属性存储工具
 */
@Keep
public class PropertyHelper {

    /**
     * Directory path; loadConfigFile creates it, with any missing parent directories, before each
     * read or write.
     */
    private String dirName;
    private String fileName;

    public PropertyHelper(String dirName, String fileName) {
        this.dirName = dirName;
        this.fileName = fileName;
    }

    /**
     * 保存属性
     *
     * @param property 键
     * @param value    值
     */
    @Keep
    public void save(String property, String value) {
        this.save(property, value, false);
    }

    /**
     * 保存属性
     *
     * @param property 键
     * @param value    值
     * @param clear    转存成新文本
     */
    void save(String property, String value, boolean clear) {
        // With clear set, the file is overwritten so it holds only this one pair; otherwise the
        // existing pairs are kept and the key is added or replaced.
        Properties pros = clear ? new Properties() : getProperties();
        pros.put(property, value);
        save(pros);
    }

    private void save(Properties pros) {
        OutputStream out = null;
        File configFile = loadConfigFile();
        try {
            // Opening a FileOutputStream truncates the file before store runs, so a failure
            // partway through would leave cut-off content; the catch deletes the file instead.
            out = new FileOutputStream(configFile);
            pros.store(out, null);
        } catch (Exception e) {
            if (configFile != null && configFile.exists()) {
                configFile.delete();
            }
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 移除指定的键
     *
     * @param property 键
     */
    @Keep
    public void remove(String... property) {
        Properties pros = getProperties();
        // Properties.remove ignores keys that are not present; with no arguments the file is just
        // rewritten unchanged.
        for (String key : property) {
            pros.remove(key);
        }
        save(pros);
    }

    /**
     * 清除所有属性
     */
    @Keep
    public void clear() {
        Properties pros = getProperties();
        pros.clear();
        save(pros);
    }

    /**
     * 加载属性文件
     */
    Properties getProperties() {
        InputStream in = null;
        // Returned even when loading fails, so callers get an empty or partly filled set instead
        // of an exception.
        Properties pros = new Properties();
        File configFile = loadConfigFile();
        try {
            // 加载属性文件
            in = new FileInputStream(configFile);
            pros.load(in);
        } catch (Exception e) {
            e.printStackTrace();
            if (configFile != null && configFile.exists()) {
                configFile.delete();
            }
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pros;
    }

    /**
     * 获取配置文件，不存在时创建
     */
    private File loadConfigFile() {
        File configFileDir = new File(this.dirName);
        if (!configFileDir.exists()) {
            configFileDir.mkdirs();
        }
        File configFile = new File(configFileDir, this.fileName);
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configFile;
    }
}

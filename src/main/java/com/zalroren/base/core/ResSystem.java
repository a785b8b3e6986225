/*
 * Loads an INI-style file into a map whose keys are the section name, a newline and the key name,
 * and answers lookups with typed defaults. It also writes timestamped, thread-tagged lines and
 * stack traces to standard error. A new Config is filled completely and only then replaces the
 * static reference, so getConfig callers see either the old map or the whole new one. Any key the
 * file lacks reads as null or as the caller's default.
 */
package com.zalroren.base.core;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统资源:配置文件(INI格式,[section]与key=value)及日志.
 * The log works before any configuration is read, so a failing static initializer can report.
 */
public class ResSystem {

    /**
     * Empty until initializeConfigurationFrom runs, so every lookup before that returns null or
     * its default.
     */
    private static Config config = new Config();

    private static Log log = new Log();

    /***************************************************************
     * function :
     *   读入INI配置文件,替换当前的配置.
     */
    public static synchronized void initializeConfigurationFrom(String path)
            throws FileNotFoundException {
        Config newConfig = new Config();
        // A missing file throws FileNotFoundException here, before the try, and the current config
        // stays in place.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
        try {
            // Keys that come before the first header go into the empty section, e.g. key "a" is
            // stored as "\na".
            String section = "";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // 空行及注释行
                if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
                    continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                // index > 0 skips lines with no '=' or with an empty key. The value keeps any
                // later '=', and a repeated key overwrites the earlier one. Example: under "[db]",
                // "port = 9" is stored as "db\nport" -> "9".
                int index = line.indexOf('=');
                if (index > 0)
                    newConfig.values.put(section + "\n" + line.substring(0, index).trim(),
                        line.substring(index + 1).trim());
            }
        }
        catch (IOException exc) {
            // After a read error, the lines parsed so far still replace the config at the end.
            log.reportException(exc, "读取配置文件:" + path + "失败!");
        }
        finally {
            try {
                reader.close();
            }
            catch (IOException exc) {
            }
        }
        config = newConfig;
    }

    public static Config getConfig() {
        return config;
    }

    public static Log getLog() {
        return log;
    }

    /**
     * 配置项的读取,不存在的配置项返回缺省值.
     */
    public static class Config {
        private Map values = new HashMap();

        public String getProperty(String section, String key) {
            return (String) values.get(section + "\n" + key);
        }

        public String getProperty(String section, String key, String defaultValue) {
            String value = getProperty(section, key);
            return value == null ? defaultValue : value;
        }

        public int getIntegerProperty(String section, String key, int defaultValue) {
            try {
                // Integer.parseInt also throws NumberFormatException for null, so a missing key
                // gives the default too.
                return Integer.parseInt(getProperty(section, key));
            }
            catch (NumberFormatException exc) {
                return defaultValue;
            }
        }

        /** "1" or "true" (any case) is true, any other value false. */
        public boolean getBooleanProperty(String section, String key, boolean defaultValue) {
            String value = getProperty(section, key);
            if (value == null)
                return defaultValue;
            return value.equals("1") || value.equalsIgnoreCase("true");
        }
    }

    /**
     * 日志,写到标准错误输出.
     */
    public static class Log {
        /**
         * SimpleDateFormat is not thread-safe; the synchronized methods below let only one thread
         * use it at a time.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        public synchronized void reportException(Exception exc, String message) {
            System.err.println(timeFormat.format(new Date()) + " [" + Thread.currentThread().getName()
                + "] " + message);
            exc.printStackTrace();
        }

        public synchronized void note(String message) {
            System.err.println(timeFormat.format(new Date()) + " [" + Thread.currentThread().getName()
                + "] " + message);
        }
    }
}

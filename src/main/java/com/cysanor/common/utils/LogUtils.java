package com.cysanor.common.utils;

import android.util.Log;

/**
 * 日志工具：tag可以是字符串、Class或任意对象（取其类名）
 */
public class LogUtils {
    /**
     * Global switch checked on every call. On by default.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(Object tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null msg into "null", because Log rejects null messages.
            Log.d(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void info(Object tag, String msg) {
        if (enabled) {
            Log.i(tagOf(tag), String.valueOf(msg));
        }
    }

    private static String tagOf(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        // Other objects use their simple class name. An anonymous class gives an empty tag.
        return tag == null ? "null" : tag.getClass().getSimpleName();
    }
}

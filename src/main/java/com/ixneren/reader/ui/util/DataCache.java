package com.ixneren.reader.ui.util;

import android.content.Context;

import com.cysanor.common.CommonApp;

/**
 * 持久化的字符串数据缓存（服务端下发的配置内容等）
 */
public class DataCache {

    /**
     * All keys share one private preferences file. get returns null for a key that was never put,
     * and put writes asynchronously through apply.
     */
    private static final String PREFS_NAME = "data_cache";

    public static String get(String key) {
        return CommonApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(String key, String value) {
        CommonApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

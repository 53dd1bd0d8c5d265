package com.cysanor.common.utils;

import com.google.gson.Gson;

/**
 * JSON解析工具，解析失败返回null
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Malformed JSON is logged and gives null. Null or empty input also gives null.
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.info("JsonUtils", "fromJson failed: " + e);
            return null;
        }
    }
}

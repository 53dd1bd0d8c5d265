package com.cysanor.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的对象缓存，退出应用时clean()清空
 */
public class CacheCleaner {
    /**
     * All access is synchronized on the class. Entries stay until clean().
     */
    private static final Map<String, Object> cache = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    public static synchronized Object get(String key) {
        // Returns null both for a missing key and for a stored null. Use contains to tell them
        // apart.
        return cache.get(key);
    }

    public static synchronized boolean contains(String key) {
        return cache.containsKey(key);
    }

    public static synchronized void clean() {
        cache.clear();
    }
}

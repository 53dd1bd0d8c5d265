package com.ixneren.reader.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

/**
 * 书架设置：排序方式，保存在SharedPreferences中
 */
public class BookShelfConfig {

    public enum OrderType {
        OrderType_ByName,
        OrderType_ByReadTime
    }

    private static final String PREFS_NAME = "bookshelf_config";
    private static final String KEY_ORDER_TYPE = "order_type";

    private SharedPreferences getPreferences() {
        return CommonApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未保存过排序方式时返回null
     */
    public OrderType getOrderType() {
        String name = getPreferences().getString(KEY_ORDER_TYPE, null);
        // valueOf throws IllegalArgumentException if the stored name no longer matches a constant,
        // for example after an OrderType is renamed.
        return name == null ? null : OrderType.valueOf(name);
    }

    public void setOrderType(OrderType orderType) {
        // orderType must not be null, since name() would throw. apply() writes in the background
        // without blocking.
        getPreferences().edit().putString(KEY_ORDER_TYPE, orderType.name()).apply();
    }
}

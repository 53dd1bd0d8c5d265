package com.cysanor.common.utils;

import android.content.Intent;

import com.cysanor.common.CommonApp;

/**
 * 生成打开网页地址的Intent（由应用的CommonApp.buildIntent决定打开方式）
 */
public class IntentUtils {

    public static Intent getIntent(String url, String title) {
        // Requires the application context to be a CommonApp. Otherwise the cast throws.
        return ((CommonApp) CommonApp.getAppContext()).buildIntent(url, title);
    }
}

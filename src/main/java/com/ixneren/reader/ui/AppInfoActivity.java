package com.ixneren.reader.ui;

import android.content.Context;

import com.ixneren.readerapi.network.UrlManager;

/**
 * 应用信息页：在网页中打开，地址带着应用的渠道、版本等公共参数
 */
public class AppInfoActivity {

    public static String getAppInfoUrl(Context context) {
        // The context is not used; the address comes from UrlManager alone.
        return UrlManager.getAboutUs();
    }
}

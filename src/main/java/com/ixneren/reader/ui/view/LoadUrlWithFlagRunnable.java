package com.ixneren.reader.ui.view;

import android.text.TextUtils;
import android.webkit.WebSettings;

/**
 * 打开一个地址；flag为true时不用缓存，取服务器上最新的页面
 */
class LoadUrlWithFlagRunnable implements Runnable {
    final WebViewController controller;
    final String url;
    final boolean noCache;

    LoadUrlWithFlagRunnable(WebViewController controller, String url, boolean noCache) {
        this.controller = controller;
        this.url = url;
        this.noCache = noCache;
    }

    @Override
    public void run() {
        if (controller.destroyed || TextUtils.isEmpty(url)) {
            return;
        }
        // The cache mode stays on the settings after this load. Later loads keep using it until
        // another call sets it again.
        controller.webView.getSettings().setCacheMode(noCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        controller.webView.loadUrl(url);
    }
}

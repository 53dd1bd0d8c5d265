package com.ixneren.reader.ui.view;

import android.text.TextUtils;

/**
 * 在网页中打开一个地址
 */
class LoadUrlRunnable implements Runnable {
    final WebViewController controller;
    final String url;

    LoadUrlRunnable(WebViewController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public void run() {
        // Null or empty addresses, and loads after teardown, are dropped without notice.
        if (!controller.destroyed && !TextUtils.isEmpty(url)) {
            controller.webView.loadUrl(url);
        }
    }
}

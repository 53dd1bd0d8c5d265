package com.ixneren.reader.ui.view;

/**
 * 记下最后打开的网页（无网络页除外）
 */
class UrlChangeRunnable implements Runnable {
    final WebViewController controller;
    final String url;

    UrlChangeRunnable(WebViewController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public void run() {
        // Keeps the no-network page out of lastStoredUrl, so that field holds the last real
        // address.
        if (!controller.isNoNetworkPage(url)) {
            controller.lastStoredUrl = url;
        }
    }
}

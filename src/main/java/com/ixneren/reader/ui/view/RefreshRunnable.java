package com.ixneren.reader.ui.view;

/**
 * 刷新：无网络页上重新加载没打开的地址，否则重新加载当前页
 */
class RefreshRunnable implements Runnable {
    final WebViewController controller;

    RefreshRunnable(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.destroyed) {
            return;
        }
        // Retry the failed address only while the no-network page is showing. pendingUrl is
        // cleared first, so a new failure sets it again.
        if (controller.pendingUrl != null && controller.isNoNetworkPage(controller.webView.getUrl())) {
            String url = controller.pendingUrl;
            controller.pendingUrl = null;
            controller.webView.loadUrl(url);
        } else {
            controller.reloadPage();
        }
    }
}

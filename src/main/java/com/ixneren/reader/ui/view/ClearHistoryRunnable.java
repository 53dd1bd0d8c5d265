package com.ixneren.reader.ui.view;

/**
 * 清空网页的后退记录和自己记的历史
 */
class ClearHistoryRunnable implements Runnable {
    final WebViewController controller;

    ClearHistoryRunnable(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Skipped after the controller is destroyed.
        if (controller.destroyed) {
            return;
        }
        controller.webView.clearHistory();
        // The controller may have no history of its own, so this is only done when it has one.
        if (controller.history != null) {
            controller.history.clearUrls();
        }
    }
}

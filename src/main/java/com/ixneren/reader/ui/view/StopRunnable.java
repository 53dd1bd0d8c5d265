package com.ixneren.reader.ui.view;

/**
 * 停止加载
 */
class StopRunnable implements Runnable {
    final WebViewController controller;

    StopRunnable(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.destroyed) {
            return;
        }
        controller.webView.stopLoading();
        // Ends the spinner and the progress here, the same way ResetRunnable does after a page
        // finishes.
        controller.refreshView.onRefreshComplete();
        controller.setProgressBar(100);
    }
}

package com.ixneren.reader.ui.view;

/**
 * 网页加载结束：收起下拉刷新和进度条
 */
class ResetRunnable implements Runnable {
    final WebViewController controller;

    ResetRunnable(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.destroyed) {
            return;
        }
        // Runs after every finished page, so a pull-to-refresh spinner ends even if the load did
        // not come from a pull.
        controller.refreshView.onRefreshComplete();
        controller.setProgressBar(100);
    }
}

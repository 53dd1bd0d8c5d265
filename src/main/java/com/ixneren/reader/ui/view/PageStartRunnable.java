package com.ixneren.reader.ui.view;

/**
 * 开始充值：显示加载进度，直到下一个页面加载完
 */
class PageStartRunnable implements Runnable {
    final WebViewController controller;

    PageStartRunnable(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (!controller.destroyed) {
            // Sets progress to 0. ResetRunnable and StopRunnable later set it to 100.
            controller.setProgressBar(0);
        }
    }
}

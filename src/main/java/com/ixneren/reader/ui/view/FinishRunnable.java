package com.ixneren.reader.ui.view;

import android.app.Activity;

/**
 * 关闭网页所在的界面
 */
class FinishRunnable implements Runnable {
    final WebViewController controller;

    FinishRunnable(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Only an Activity can be finished. With any other context this does nothing.
        if (controller.context instanceof Activity) {
            ((Activity) controller.context).finish();
        }
    }
}

package com.ixneren.reader.ui.view;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 禁止或允许下拉刷新
 */
class DisablePullRefreshRunnable implements Runnable {
    final WebViewController controller;
    final boolean disable;

    DisablePullRefreshRunnable(WebViewController controller, boolean disable) {
        this.controller = controller;
        this.disable = disable;
    }

    @Override
    public void run() {
        // Nothing is touched after teardown. Enabling always restores pull-from-start, whatever
        // mode was set before.
        if (!controller.destroyed) {
            controller.refreshView.setMode(disable ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}

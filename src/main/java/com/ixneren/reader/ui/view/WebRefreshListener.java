package com.ixneren.reader.ui.view;

import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新网页
 */
class WebRefreshListener implements PullToRefreshBase.OnRefreshListener<WebView> {
    final WebViewController controller;

    WebRefreshListener(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        // Pull-to-refresh takes the same path as the long-press refresh option.
        controller.postRefresh();
    }
}

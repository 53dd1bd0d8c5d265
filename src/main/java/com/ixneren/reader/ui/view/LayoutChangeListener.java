package com.ixneren.reader.ui.view;

import android.view.ViewTreeObserver;

/**
 * 布局变化（软键盘弹出或收起）时调整网页高度
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MWebView webView;

    LayoutChangeListener(MWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onGlobalLayout() {
        // This fires on every layout pass, not only when the keyboard changes.
        webView.adjustForKeyboard();
    }
}

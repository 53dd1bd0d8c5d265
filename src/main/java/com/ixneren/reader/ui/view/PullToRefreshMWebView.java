package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * 可下拉刷新的网页：内部的网页是MWebView（PullToRefreshWebView只能建普通WebView）
 */
public class PullToRefreshMWebView extends PullToRefreshWebView {

    public PullToRefreshMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs go to the inner view too, so XML attributes apply to both the wrapper and the
        // WebView.
        WebView webView = new MWebView(context, attrs);
        // Reuses the id the library gives its own WebView, so lookups by that id still find this
        // view.
        webView.setId(com.handmark.pulltorefresh.library.R.id.webview);
        return webView;
    }
}

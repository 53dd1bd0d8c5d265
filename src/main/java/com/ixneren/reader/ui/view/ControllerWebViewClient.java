package com.ixneren.reader.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixneren.reader.ui.UrlUtils;
import com.ixneren.reader.ui.WebPageLauncher;

/**
 * 网页跳转：newtab:的链接开新窗口，非网页地址交给应用的界面；加载完记历史、改链接；出错显示无网络页
 */
class ControllerWebViewClient extends WebViewClient {
    static final String NO_NETWORK_PAGE = "file:///android_asset/web/nonetwork.html";

    final WebViewController controller;

    ControllerWebViewClient(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A newtab: link is opened with the prefix cut off, so only the address after "newtab:" is
        // passed on. The WebView itself does not load it.
        if (url.startsWith("newtab:")) {
            WebPageLauncher.openUrl(controller.context, url.substring("newtab:".length()));
            return true;
        }
        // Returning false lets the WebView load web, file and script addresses itself. Every other
        // scheme is consumed below.
        if (controller.isHttpUrl(url) || url.startsWith("file:") || url.startsWith("javascript:")) {
            return false;
        }
        // Other schemes go to an app screen when one matches. With no match, or no activity to
        // take it, this still returns true, so the WebView never tries to load it.
        Intent intent = UrlUtils.getStartByUrl(controller.context, url, false);
        if (intent != null) {
            try {
                controller.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Page callbacks can arrive after teardown, and then all of this work is skipped.
        if (controller.destroyed) {
            return;
        }
        controller.recordHistory(url);
        controller.injectLinkTargetScript(view);
        controller.postUrlChange(url);
        controller.postReset();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Skipping the no-network page stops a loop if that page fails too. pendingUrl keeps the
        // failed address so a refresh can retry it.
        if (controller.destroyed || controller.isNoNetworkPage(failingUrl)) {
            return;
        }
        controller.pendingUrl = failingUrl;
        view.loadUrl(NO_NETWORK_PAGE);
    }
}

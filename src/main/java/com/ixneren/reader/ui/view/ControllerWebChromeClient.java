package com.ixneren.reader.ui.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 加载进度和网页标题
 */
class ControllerWebChromeClient extends WebChromeClient {
    final WebViewController controller;

    ControllerWebChromeClient(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress is passed through unchanged for the controller's progress bar.
        controller.setProgressBar(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Each received title goes to the controller, including later changes while the page is
        // loaded.
        controller.postTitle(title);
    }
}

package com.ixneren.reader.ui.view;

import android.text.TextUtils;

/**
 * 在当前网页中执行一段脚本
 */
class EvaluateRunnable implements Runnable {
    final WebViewController controller;
    final String script;

    EvaluateRunnable(WebViewController controller, String script) {
        this.controller = controller;
        this.script = script;
    }

    @Override
    public void run() {
        // Empty scripts and work after teardown are skipped. The result callback is null, so any
        // return value is dropped.
        if (!controller.destroyed && !TextUtils.isEmpty(script)) {
            controller.webView.evaluateJavascript(script, null);
        }
    }
}

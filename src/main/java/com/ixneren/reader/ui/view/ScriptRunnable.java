package com.ixneren.reader.ui.view;

import android.text.TextUtils;

/**
 * 以javascript:地址在当前网页中执行一段脚本
 */
class ScriptRunnable implements Runnable {
    final WebViewController controller;
    final String script;

    ScriptRunnable(WebViewController controller, String script) {
        this.controller = controller;
        this.script = script;
    }

    @Override
    public void run() {
        if (!controller.destroyed && !TextUtils.isEmpty(script)) {
            // The prefix is added only when missing, so "alert(1)" and "javascript:alert(1)" load
            // the same address.
            controller.webView.loadUrl(script.startsWith("javascript:") ? script : "javascript:" + script);
        }
    }
}

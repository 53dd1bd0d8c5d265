package com.ixneren.reader.ui.util;

import android.app.Activity;

/**
 * 网页发起的分享：打开分享面板
 */
class ThirdShareTask implements Runnable {
    final JsAndJava js;
    final String title;
    final String text;
    final String url;

    ThirdShareTask(JsAndJava js, String title, String text, String url) {
        this.js = js;
        this.title = title;
        this.text = text;
        this.url = url;
    }

    @Override
    public void run() {
        // The panel needs an Activity context. The share is skipped otherwise, and also once the
        // page is destroyed.
        if (js.mIsDetoryed || !(js.mContext instanceof Activity)) {
            return;
        }
        if (js.mShareUtil == null) {
            js.mShareUtil = new SharePanel((Activity) js.mContext);
        }
        // Title, text and url are joined one per line. A null part appears as the text "null".
        js.mShareUtil.open(null, title + "\n" + text + "\n" + url, null);
    }
}

package com.ixneren.reader.ui.util;

import android.text.TextUtils;

/**
 * 下载新版本：确认后交给下载管理
 */
class NewVersionTask implements Runnable {
    final JsAndJava js;
    final String url;
    final String versionCode;

    NewVersionTask(JsAndJava js, String url, String versionCode) {
        this.js = js;
        this.url = url;
        this.versionCode = versionCode;
    }

    @Override
    public void run() {
        // Does nothing once the page is destroyed or when there is no URL. The download is handed
        // over with the APK MIME type.
        if (!js.mIsDetoryed && !TextUtils.isEmpty(url)) {
            js.mWebViewController.onDownloadStart(url, null, null, "application/vnd.android.package-archive", 0);
        }
    }
}

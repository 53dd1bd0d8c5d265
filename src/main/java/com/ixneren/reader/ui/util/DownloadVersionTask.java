package com.ixneren.reader.ui.util;

import android.text.TextUtils;

/**
 * 下载新版本：确认后交给下载管理
 */
class DownloadVersionTask implements Runnable {
    final JsAndJava js;
    final String url;
    final String versionName;

    DownloadVersionTask(JsAndJava js, String url, String versionName) {
        this.js = js;
        this.url = url;
        this.versionName = versionName;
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

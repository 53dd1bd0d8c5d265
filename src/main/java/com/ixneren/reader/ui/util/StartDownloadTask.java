package com.ixneren.reader.ui.util;

import android.text.TextUtils;

import com.ixneren.reader.ui.IndexActivity;
import com.wuye.singlebook.R;

/**
 * 网页发起的下载：书加入书架并开始下载，把下载状态告诉网页
 */
class StartDownloadTask implements Runnable {
    final JsAndJava js;
    final String notify;
    final String bookId;
    final String bookName;
    final String author;

    StartDownloadTask(JsAndJava js, String notify, String bookId, String bookName, String author) {
        this.js = js;
        this.notify = notify;
        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
    }

    @Override
    public void run() {
        if (js.mIsDetoryed) {
            return;
        }
        // An empty author is passed as null.
        IndexActivity.addBookToShelfWithAuthor(bookId, bookName, null, TextUtils.isEmpty(author) ? null : author);
        // The toast shows only when notify is exactly "true".
        if ("true".equals(notify)) {
            ToastUtil.show(js.mContext, js.mContext.getString(R.string.web_download_started, bookName));
        }
        // The download state goes back to the page whether or not a toast was shown.
        js.doBookDownloadState(bookId, IndexActivity.queryDownloadState(bookId), js.jsGetDownloadProcess(bookId));
    }
}

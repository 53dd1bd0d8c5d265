package com.ixneren.reader.ui.util;

import android.content.Intent;

/**
 * 详情页点阅读：由阅读页决定从哪一章读（上次读到的位置）
 */
class DetailReadTask implements Runnable {
    final JsAndJava js;
    final String bookId;
    final String bookName;
    final String author;
    final String authorId;
    final String extraInfo;
    final String chapterId;

    DetailReadTask(JsAndJava js, String bookId, String bookName, String author, String authorId, String extraInfo, String chapterId) {
        this.js = js;
        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
        this.authorId = authorId;
        this.extraInfo = extraInfo;
        this.chapterId = chapterId;
    }

    @Override
    public void run() {
        if (js.mIsDetoryed) {
            return;
        }
        Intent intent = js.Js2Ja_setReadActivityIntent(bookId, chapterId, bookName, 0, author, authorId, extraInfo);
        if (intent != null) {
            js.mContext.startActivity(intent);
        }
    }
}

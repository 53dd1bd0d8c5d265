package com.ixneren.reader.ui.util;

import android.content.Intent;

/**
 * 网页里点章节阅读：从这一章开始读
 */
class ReadBookTask implements Runnable {
    final JsAndJava js;
    final String bookId;
    final String bookName;
    final String author;
    final String authorId;
    final String extraInfo;
    final String chapterId;

    ReadBookTask(JsAndJava js, String bookId, String bookName, String author, String authorId, String extraInfo, String chapterId) {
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
        Intent intent = js.Js2Ja_setReadActivityIntent(bookId, chapterId, bookName, 1, author, authorId, extraInfo);
        if (intent != null) {
            js.mContext.startActivity(intent);
        }
    }
}

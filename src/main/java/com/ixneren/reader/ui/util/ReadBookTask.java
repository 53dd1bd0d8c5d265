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
    /** 1: from this chapter; 0: the reader picks up where the book was left */
    final int fromChapter;

    ReadBookTask(JsAndJava js, String bookId, String bookName, String author, String authorId, String extraInfo, String chapterId) {
        // A chapter clicked in the page starts reading at that chapter (fromChapter 1).
        this(js, bookId, bookName, author, authorId, extraInfo, chapterId, 1);
    }

    ReadBookTask(JsAndJava js, String bookId, String bookName, String author, String authorId, String extraInfo, String chapterId,
            int fromChapter) {
        this.js = js;
        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
        this.authorId = authorId;
        this.extraInfo = extraInfo;
        this.chapterId = chapterId;
        this.fromChapter = fromChapter;
    }

    @Override
    public void run() {
        // Skipped once the page is destroyed, so no reader is started from a finished page.
        if (js.mIsDetoryed) {
            return;
        }
        // When no intent is returned, nothing is started.
        Intent intent = js.Js2Ja_setReadActivityIntent(bookId, chapterId, bookName, fromChapter, author, authorId, extraInfo);
        if (intent != null) {
            js.mContext.startActivity(intent);
        }
    }
}

package com.ixneren.reader.ui.util;

/**
 * 详情页点阅读：由阅读页决定从哪一章读（上次读到的位置）
 */
class DetailReadTask extends ReadBookTask {

    DetailReadTask(JsAndJava js, String bookId, String bookName, String author, String authorId, String extraInfo, String chapterId) {
        // fromChapter 0 passes chapterId along but lets the reader choose where to start.
        super(js, bookId, bookName, author, authorId, extraInfo, chapterId, 0);
    }
}

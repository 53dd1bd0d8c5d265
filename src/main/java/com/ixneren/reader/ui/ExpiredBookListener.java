package com.ixneren.reader.ui;

import com.cysanor.common.dialog.BaseAlertDialog;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.ShelfItemBook;

/**
 * 版权到期的书：付费下载（取付费地址，未购买则打开付费页）或继续阅读已有章节
 */
class ExpiredBookListener implements BaseAlertDialog.AlertListener {
    final IndexActivity activity;
    final BookInfoMesg bookInfoMesg;
    final ShelfItemBook book;

    ExpiredBookListener(IndexActivity activity, BookInfoMesg bookInfoMesg, ShelfItemBook book) {
        this.activity = activity;
        this.bookInfoMesg = bookInfoMesg;
        this.book = book;
    }

    @Override
    public void onConfirm() {
        // Confirming fetches the pay address.
        new BookPayTask(activity, bookInfoMesg, book).execute();
    }

    @Override
    public void onCancel() {
        // Cancelling opens the book with the chapters it already has.
        activity.shelfHelper.openBook(book);
    }
}

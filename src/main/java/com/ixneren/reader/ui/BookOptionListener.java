package com.ixneren.reader.ui;

import com.ixneren.reader.ui.dialog.BookDetailDialog;
import com.ixneren.reader.ui.dialog.BookOptionDialog;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.util.Collections;

/**
 * 书的操作框：详情、分享、删除、移出分组
 */
class BookOptionListener implements BookOptionDialog.OnOptionListener {
    final IndexActivity activity;

    BookOptionListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowDetail(ShelfItemBook book) {
        // The detail dialog also becomes currentDialog, so the activity tracks it like its other
        // dialogs.
        activity.detailDialog = new BookDetailDialog(activity, book);
        activity.currentDialog = activity.detailDialog;
        activity.detailDialog.show();
    }

    @Override
    public void onShare(ShelfItemBook book) {
        activity.shareBook(book);
    }

    @Override
    public void onDelete(ShelfItemBook book) {
        // The book leaves BookOpenAnimator and its download is cancelled before the shelf record
        // is deleted. The shelf is redrawn last.
        BookOpenAnimator.removeBook(book);
        IndexActivity.cancelDownload(book.getBookId());
        activity.bookRepository.deleteBooks(Collections.singletonList(book));
        activity.refreshShelfData();
    }

    @Override
    public void onRemoveFromGroup(ShelfItemBook book) {
        activity.bookRepository.removeFromGroup(book);
        // Redrawn so the shelf shows the book outside the group.
        activity.refreshShelfData();
    }
}

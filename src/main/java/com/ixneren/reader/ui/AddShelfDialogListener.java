package com.ixneren.reader.ui;

import com.cysanor.common.dialog.BaseAlertDialog;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.readerapi.beans.ShelfItemBook;

/**
 * The leave-the-reader dialog for a book not on the shelf: confirming puts it there; either
 * answer then runs the leaving action.
 */
class AddShelfDialogListener implements BaseAlertDialog.AlertListener {
    private final ReadActivity activity;
    private final ShelfItemBook book;
    private final Runnable leave;

    AddShelfDialogListener(ReadActivity activity, ShelfItemBook book, Runnable leave) {
        this.activity = activity;
        this.book = book;
        this.leave = leave;
    }

    @Override
    public void onConfirm() {
        // The read time is set before addBook, so the shelf entry is stamped with the moment of
        // leaving.
        book.setLastReadDate(System.currentTimeMillis());
        BookshelfManager.getInstance().addBook(book);
        // Leaving always runs after the add. Cancelling leaves without adding.
        leave.run();
    }

    @Override
    public void onCancel() {
        leave.run();
    }
}

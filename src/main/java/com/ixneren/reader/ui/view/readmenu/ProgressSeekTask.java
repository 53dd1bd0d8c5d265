package com.ixneren.reader.ui.view.readmenu;

import com.ixneren.readerapi.beans.IBookbase;

class ProgressSeekTask implements Runnable {
    final ReadProgressWidget widget;

    ProgressSeekTask(ReadProgressWidget parent) {
        this.widget = parent;
    }

    @Override
    public void run() {
        int index = this.widget.progressBar.getProgress();
        this.widget.readerView.BookTextView.gotoPositionByElementId(index, false);
        this.widget.readerView.getViewWidget().repaintForcely();
        this.widget.reportEvent("", "", "");
        this.widget.suppressUpdate = true;
        long delay = 0L;
        if (widget.book != null && widget.book.getBookType() == IBookbase.BookType.Type_Epub) {
            delay = 200L;
        }
        widget.handler.postDelayed(widget.progressRunnable, delay);
    }
}

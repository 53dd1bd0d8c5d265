/*
 * Moves the reader to the element id held by the progress seek bar and repaints. It then reports
 * the seek, marks the reader for refresh and schedules the progress update.
 */
package com.ixneren.reader.ui.view.readmenu;

import com.ixneren.readerapi.beans.IBookbase;

class ProgressSeekTask implements Runnable {
    final ReadProgressWidget widget;

    ProgressSeekTask(ReadProgressWidget parent) {
        this.widget = parent;
    }

    @Override
    public void run() {
        int index = this.widget.seekBar.getProgress();
        this.widget.readerApp.BookTextView.gotoPositionByElementId(index, false);
        this.widget.readerApp.getViewWidget().repaintForcely();
        this.widget.reportEvent("", "", "");
        this.widget.needsReaderRefresh = true;
        // Epub books wait 200 ms before the progress update; other types post it with no delay.
        long delay = 0L;
        if (widget.shelfBook != null && widget.shelfBook.getBookType() == IBookbase.BookType.Type_Epub) {
            delay = 200L;
        }
        widget.handler.postDelayed(widget.progressUpdater, delay);
    }
}

/*
 * Runnable that applies the progress widget's pending jump and then refreshes it. Three paths are
 * tried in order: a saved Chapter is opened through the book's chapter reader, a saved TOCTree
 * moves to its paragraph, and otherwise the view moves to the saved bookmark.
 */
package com.ixneren.reader.ui.view.readmenu;

import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.IChapterReadBook;

class ProgressJumpRunnable implements Runnable {
    final ReadProgressWidget progressWidget;

    ProgressJumpRunnable(ReadProgressWidget widget) {
        this.progressWidget = widget;
    }

    public void run() {
        progressWidget.reportEvent("", "", "");
        // A Chapter needs the book model to implement IChapterReadBook; if its reader is null,
        // control falls through to the bookmark jump below.
        if (progressWidget.savedChapter != null) {
            if (progressWidget.savedChapter instanceof Chapter) {
                BasicChapterReader reader = ((IChapterReadBook) progressWidget.readerApp.Model.Book).getReader();
                if (reader != null) {
                    reader.gotoChapter((Chapter) progressWidget.savedChapter, progressWidget.bookmark);
                    // After a chapter switch the widget is reset by resetRunnable 200 ms later
                    // instead of running progressUpdater.
                    progressWidget.postDelayed(progressWidget.resetRunnable, 200L);
                    return;
                }
            } else if (progressWidget.savedChapter instanceof TOCTree) {
                // A TOC entry is opened at the start of its paragraph (element and character
                // offset 0).
                progressWidget.readerApp.BookTextView.gotoPosition(((TOCTree) progressWidget.savedChapter).getDumpReference().ParagraphIndex, 0, 0);
                progressWidget.readerApp.getViewWidget().repaintForcely();
                progressWidget.postDelayed(progressWidget.progressUpdater, 200L);
                return;
            }
        }
        // Fallback for no saved chapter, an unknown saved type, or a missing chapter reader;
        // progressUpdater is posted with no delay here.
        progressWidget.readerApp.BookTextView.gotoPosition(progressWidget.bookmark);
        progressWidget.readerApp.getViewWidget().repaintForcely();
        progressWidget.post(progressWidget.progressUpdater);
    }
}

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
        if (progressWidget.target != null) {
            if (progressWidget.target instanceof Chapter) {
                BasicChapterReader reader = ((IChapterReadBook) progressWidget.readerView.Model.Book).getReader();
                if (reader != null) {
                    reader.gotoChapter((Chapter) progressWidget.target, progressWidget.position);
                    progressWidget.hostView.postDelayed(progressWidget.chapterRefresh, 200L);
                    return;
                }
            } else if (progressWidget.target instanceof TOCTree) {
                progressWidget.readerView.BookTextView.gotoPosition(((TOCTree) progressWidget.target).getDumpReference().ParagraphIndex, 0, 0);
                progressWidget.readerView.getViewWidget().repaintForcely();
                progressWidget.hostView.postDelayed(progressWidget.refresh, 200L);
                return;
            }
        }
        progressWidget.readerView.BookTextView.gotoPosition(progressWidget.position);
        progressWidget.readerView.getViewWidget().repaintForcely();
        progressWidget.hostView.post(progressWidget.refresh);
    }
}

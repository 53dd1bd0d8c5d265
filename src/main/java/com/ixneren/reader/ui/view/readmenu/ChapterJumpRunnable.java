package com.ixneren.reader.ui.view.readmenu;

import org.geometerplus.fbreader.bookmodel.TOCTree;

class ChapterJumpRunnable implements Runnable {

    final int index;
    final ReadProgressWidget progressWidget;

    ChapterJumpRunnable(ReadProgressWidget widget, int index) {
        this.progressWidget = widget;
        this.index = index;
    }

    public void run() {
        TOCTree tocTree = progressWidget.tocItems.get(index + 1);
        progressWidget.readerView.BookTextView.gotoPosition(tocTree.getDumpReference().ParagraphIndex, 0, 0);
        progressWidget.readerView.getViewWidget().repaintForcely();
        progressWidget.hostView.postDelayed(progressWidget.refresh, 200);
    }
}

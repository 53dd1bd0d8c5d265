/*
 * Jumps the book view to the table-of-contents entry that follows the given index, then refreshes
 * the progress widget.
 */
package com.ixneren.reader.ui.view.readmenu;

import org.geometerplus.fbreader.bookmodel.TOCTree;

class NextTocJumpTask implements Runnable {

    final int index;
    final ReadProgressWidget progressWidget;

    NextTocJumpTask(ReadProgressWidget widget, int index) {
        this.progressWidget = widget;
        this.index = index;
    }

    public void run() {
        // Takes the entry after index, so index must point to an entry that is not the last one.
        TOCTree tocTree = progressWidget.tocTrees.get(index + 1);
        // Moves to the start of that entry's paragraph, forces a repaint, and posts
        // progressUpdater 200 ms later.
        progressWidget.readerApp.BookTextView.gotoPosition(tocTree.getDumpReference().ParagraphIndex, 0, 0);
        progressWidget.readerApp.getViewWidget().repaintForcely();
        progressWidget.postDelayed(progressWidget.progressUpdater, 200);
    }
}

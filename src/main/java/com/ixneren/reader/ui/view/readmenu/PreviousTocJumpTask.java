/*
 * Jumps the reader to the table-of-contents entry just before the given index, repaints, and
 * refreshes the progress display 200 ms later.
 */
package com.ixneren.reader.ui.view.readmenu;

import org.geometerplus.fbreader.bookmodel.TOCTree;

class PreviousTocJumpTask implements Runnable {
    final ReadProgressWidget widget;
    final int index;

    PreviousTocJumpTask(ReadProgressWidget owner, int index) {
        this.widget = owner;
        this.index = index;
    }

    @Override
    public void run() {
        // index must be at least 1; for example, index 3 opens tocTrees entry 2.
        TOCTree tree = widget.tocTrees.get(index - 1);
        widget.readerApp.BookTextView.gotoPosition(tree.getDumpReference().ParagraphIndex, 0, 0);
        widget.readerApp.getViewWidget().repaintForcely();
        widget.handler.postDelayed(widget.progressUpdater, 200);
    }
}

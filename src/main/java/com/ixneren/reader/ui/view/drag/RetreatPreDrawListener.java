package com.ixneren.reader.ui.view.drag;

import android.view.ViewTreeObserver;

/**
 * pos处插入书后，下一次绘制前让后面的书依次后移
 */
class RetreatPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final BookshelfGridView gridView;
    final ViewTreeObserver observer;
    final int position;

    RetreatPreDrawListener(BookshelfGridView gridView, ViewTreeObserver observer, int position) {
        this.gridView = gridView;
        this.observer = observer;
        this.position = position;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so the shift runs once, for this insertion only, and not before every
        // later frame.
        observer.removeOnPreDrawListener(this);
        // Moves books from the last visible position back to the insert position; returning true
        // lets this frame draw.
        gridView.animateReorder(gridView.getLastVisiblePosition(), position);
        return true;
    }
}

package com.ixneren.reader.ui.view.drag;

import android.view.ViewTreeObserver;

/**
 * pos处的书移走后，下一次绘制前让后面的书依次前移
 */
class ForwardPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final BookshelfGridView gridView;
    final ViewTreeObserver observer;
    final int position;

    ForwardPreDrawListener(BookshelfGridView gridView, ViewTreeObserver observer, int position) {
        this.gridView = gridView;
        this.observer = observer;
        this.position = position;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first, so this runs once, before the next frame only.
        observer.removeOnPreDrawListener(this);
        gridView.animateReorder(position, gridView.getLastVisiblePosition());
        // Returning true lets this frame draw instead of cancelling it.
        return true;
    }
}

package com.ixneren.reader.ui.widget;

/**
 * 按下300ms后：若已经抬起且没有拖动，当作一次点击
 */
class ZoomClickRunnable implements Runnable {
    final ZoomImageView view;

    ZoomClickRunnable(ZoomImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Cleared first so one press gives at most one click.
        if (view.clicked) {
            view.clicked = false;
            view.performClick();
        }
    }
}

/*
 * Delayed task that runs the controller's repaint callback, which it reaches through the
 * chapter-shift runnable that created it.
 */
package com.ixneren.reader.ui;

class RepaintRunnable implements Runnable {

    private final ChapterShiftRunnable owner;

    RepaintRunnable(ChapterShiftRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.repaintListener.onPaint();
    }

}

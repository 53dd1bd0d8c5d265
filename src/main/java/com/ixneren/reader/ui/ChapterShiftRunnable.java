/*
 * On a chapter shift, schedules the speech-restarting repaint callback to run 200 ms later.
 */
package com.ixneren.reader.ui;

class ChapterShiftRunnable implements Runnable {

    final ReadTtsController owner;

    ChapterShiftRunnable(ReadTtsController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.postDelayed(new RepaintRunnable(this), 200);
    }

}

/*
 * When run, posts a ProgressUpdateTask onto the progress widget's handler, so the seek bar refresh
 * happens there.
 */
package com.ixneren.reader.ui.view.readmenu;

class DeferredUpdateTask implements Runnable {
    final ReadProgressWidget widget;

    DeferredUpdateTask(ReadProgressWidget owner) {
        this.widget = owner;
    }

    @Override
    public void run() {
        widget.handler.post(new ProgressUpdateTask(this));
    }
}

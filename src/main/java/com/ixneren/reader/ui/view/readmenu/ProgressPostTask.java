/*
 * Posts the widget's resetRunnable onto its handler instead of running it directly.
 */
package com.ixneren.reader.ui.view.readmenu;

class ProgressPostTask implements Runnable {
    final ReadProgressWidget widget;

    ProgressPostTask(ReadProgressWidget owner) {
        this.widget = owner;
    }

    @Override
    public void run() {
        widget.handler.post(widget.resetRunnable);
    }
}

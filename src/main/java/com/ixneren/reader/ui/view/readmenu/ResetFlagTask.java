/*
 * Marks the progress widget for a reader refresh, then asks it to refresh its progress.
 */
package com.ixneren.reader.ui.view.readmenu;

class ResetFlagTask implements Runnable {
    final ReadProgressWidget widget;

    ResetFlagTask(ReadProgressWidget owner) {
        this.widget = owner;
    }

    @Override
    public void run() {
        widget.needsReaderRefresh = true;
        widget.refreshProgress(false);
    }
}

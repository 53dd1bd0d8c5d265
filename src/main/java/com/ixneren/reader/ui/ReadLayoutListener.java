package com.ixneren.reader.ui;

import android.view.ViewTreeObserver;

/**
 * After each layout pass the page size is checked again (the banner may have come or gone).
 */
class ReadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ReadActivity activity;

    ReadLayoutListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // This runs on every layout pass, so updateReadSize must cope with being called often with
        // an unchanged size.
        activity.updateReadSize();
    }
}

/*
 * Resumes auto page flipping when the auto-read menu popup closes, but only if auto flip is still
 * enabled in the read settings.
 */
package com.ixneren.reader.ui;

import android.widget.PopupWindow;

import com.ixneren.reader.ui.util.ReadSettings;

class AutoReadDismissListener implements PopupWindow.OnDismissListener {

    private final ReadTtsController owner;

    AutoReadDismissListener(ReadTtsController owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        if (ReadSettings.isAutoFlip())
            owner.readActivity.getZLWidget().resumeAutoRead();
    }
}

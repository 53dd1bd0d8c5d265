/*
 * Handles the auto-page button. It turns auto flipping on in ReadSettings, closes the settings
 * dialog, then tells the dialog's listener, if set, that auto reading was toggled.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.view.View;

import com.ixneren.reader.ui.util.ReadSettings;

class DismissClickListener implements View.OnClickListener {
    final ReaderSettingDialog owner;

    DismissClickListener(ReaderSettingDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onClick(View v) {
        ReadSettings.setAutoFlip(true);
        owner.dismiss();
        if (owner.listener != null) {
            owner.listener.onAutoReadToggled();
        }
    }
}

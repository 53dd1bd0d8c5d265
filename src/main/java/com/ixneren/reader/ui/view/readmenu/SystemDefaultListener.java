/*
 * Switches ReadSettings between automatic and manual brightness when the dialog's system default
 * box changes, then notifies the dialog's listener. Only turning it on is reported, and changes
 * made while updating are ignored.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.widget.CompoundButton;

import com.ixneren.reader.ui.util.ReadSettings;

class SystemDefaultListener implements CompoundButton.OnCheckedChangeListener {
    final ReaderSettingDialog owner;

    SystemDefaultListener(ReaderSettingDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!owner.updating) {
            if (isChecked) {// auto-light mode
                ReadSettings.setAutoLight(true);
                owner.reportEvent("", "", "");
            } else { // set the screen brightness mode.
                ReadSettings.setAutoLight(false);
            }
            owner.listener.onSettingChanged();
        }
    }
}

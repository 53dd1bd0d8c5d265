/*
 * Applies brightness from the dialog's light seek bar. A user drag turns auto light off, stores
 * the value and notifies the listener. The final value is reported when the drag ends.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.widget.SeekBar;

import com.ixneren.reader.ui.util.ReadSettings;

class LightSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderSettingDialog owner;

    LightSeekListener(ReaderSettingDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.reportEvent("", "", Integer.toString(seekBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            ReadSettings.setAutoLight(false);
            ReadSettings.setBrightness(progress);
            owner.listener.onSettingChanged();
            // If the box was checked, unchecking it fires SystemDefaultListener, which turns auto
            // light off again and notifies the listener a second time.
            owner.systemDefaultCheck.setChecked(false);
        }
    }
}

/*
 * Turns page flipping with the volume keys on or off from the dialog's radio group. It reports the
 * choice and notifies the dialog's listener so it can react to the new key setting.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.widget.RadioGroup;

import com.ixneren.reader.ui.util.ReadSettings;
import com.wuye.singlebook.R;

class VolumeKeyListener implements RadioGroup.OnCheckedChangeListener {
    final ReaderSettingDialog owner;

    VolumeKeyListener(ReaderSettingDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!owner.updating) {
            // Unknown ids change nothing and notify no one.
            switch (checkedId) {
                case R.id.reader_setting_volume_key_open:
                    ReadSettings.setKeyFlip(true);
                    owner.reportEvent("", "", "");
                    owner.listener.onVolumeKeyChanged();
                    break;
                case R.id.reader_setting_volume_key_close:
                    ReadSettings.setKeyFlip(false);
                    owner.reportEvent("", "", "");
                    owner.listener.onVolumeKeyChanged();
                    break;
            }
        }
    }
}

/*
 * Stores the screen timeout picked in the dialog's protection radio group and applies it at once
 * through ScreenTimeoutUtil, reporting each choice. Nothing happens while the dialog fills its
 * controls.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.widget.RadioGroup;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.ScreenTimeoutUtil;
import com.wuye.singlebook.R;

class ScreenProtectListener implements RadioGroup.OnCheckedChangeListener {
    final ReaderSettingDialog owner;

    ScreenProtectListener(ReaderSettingDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!owner.updating) {
            // -1 marks an unknown id, so nothing is saved. Values are milliseconds: 60000 is one
            // minute and 600000 is ten, and Integer.MAX_VALUE is used for the none button.
            int time = -1;
            switch (checkedId) {
                case R.id.reader_setting_dialog_middle_screen_protect_none:
                    time = Integer.MAX_VALUE;
                    owner.reportEvent("", "", "");
                    break;
                case R.id.reader_setting_dialog_middle_screen_protect_1_min:
                    time = 60000;
                    owner.reportEvent("", "", "");
                    break;
                case R.id.reader_setting_dialog_middle_screen_protect_5_min:
                    time = 300000;
                    owner.reportEvent("", "", "");
                    break;
                case R.id.reader_setting_dialog_middle_screen_protect_10_min:
                    time = 600000;
                    owner.reportEvent("", "", "");
                    break;
            }

            if (time != -1) {
                ReadSettings.setSleepTime(time);
                ScreenTimeoutUtil.apply(owner.context);
            }
        }
    }
}

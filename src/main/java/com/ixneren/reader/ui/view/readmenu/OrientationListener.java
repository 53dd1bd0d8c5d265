/*
 * Saves the reading orientation picked in the dialog's radio group and runs the matching reader
 * action to rotate the screen, then closes the dialog. Selections made while the dialog fills its
 * controls are ignored.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.widget.RadioGroup;

import com.ixneren.reader.ui.util.ReadSettings;
import com.wuye.singlebook.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class OrientationListener implements RadioGroup.OnCheckedChangeListener {
    final ReaderSettingDialog owner;

    OrientationListener(ReaderSettingDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!owner.updating) {
            String orient = null;
            // Ids other than the two buttons leave orient null, so nothing is saved or rotated,
            // but the dialog still closes.
            switch (checkedId) {
                case R.id.reader_setting_read_landscape:
                    orient = "landscape";
                    owner.reportEvent("", "", "");
                    break;
                case R.id.reader_setting_read_portait:
                    orient = "portrait";
                    owner.reportEvent("", "", "");
                    break;
            }

            if (orient != null) {
                ReadSettings.setOrientation(orient);
                if ("landscape".equals(orient)) {
                    FBReaderApp.Instance().doAction("screenOrientationLandscape", "");
                } else {
                    FBReaderApp.Instance().doAction("screenOrientationPortrait", "");
                }
            }
            owner.dismiss();
        }
    }
}

/*
 * Turns a selection in the dialog's page-turn animation radio group into a stored animation
 * setting and makes the running reader pick it up. Nothing happens while the dialog's updating
 * flag is set, so checks made while the dialog fills its controls change nothing. A user choice
 * reports an event, saves the animation through ReadSettings and asks the reader's animation
 * manager to reset.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.widget.RadioGroup;

import com.ixneren.reader.ui.util.ReadSettings;
import com.wuye.singlebook.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

class AnimationStyleListener implements RadioGroup.OnCheckedChangeListener {
    final ReaderSettingDialog owner;

    AnimationStyleListener(ReaderSettingDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!owner.updating) {
            ZLViewEnums.Animation anim = null;
            // Any id other than the three listed falls to the default and selects no animation;
            // that includes the none button.
            switch (checkedId) {
                default:
                    anim = ZLViewEnums.Animation.none;
                    owner.reportEvent("", "", "");
                    break;
                case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_page:
                    anim = ZLViewEnums.Animation.curl;
                    owner.reportEvent("", "", "");
                    break;
                case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide:
                    anim = ZLViewEnums.Animation.slide;
                    owner.reportEvent("", "", "");
                    break;
                case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical:
                    anim = ZLViewEnums.Animation.shift;
                    owner.reportEvent("", "", "");
                    break;
            }

            if (anim != null) {
                ReadSettings.setAnimation(anim);
                // The reader instance may be absent; then only the stored setting changes.
                FBReaderApp application = (FBReaderApp) FBReaderApp.Instance();
                if (application != null) {
                    application.getBookReader().getAnimationManager().resetAnimation();
                }
            }
        }
    }
}

package com.ixneren.reader.ui;

import android.view.View;

/**
 * 弹窗广告左按钮：关闭弹窗
 */
class PopupLeftButtonListener implements View.OnClickListener {
    final IndexActivity activity;

    PopupLeftButtonListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This only dismisses; clearing the ad is left to the dismiss listener.
        activity.currentDialog.dismiss();
    }
}

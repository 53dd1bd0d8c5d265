package com.ixneren.reader.ui;

import android.view.View;

/**
 * 弹窗广告右按钮：同点击图片
 */
class PopupRightButtonListener implements View.OnClickListener {
    final IndexActivity activity;

    PopupRightButtonListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // It goes through the same code as a tap on the image, so both buttons stay in step.
        new PopupImageClickListener(activity).onClick(v);
    }
}

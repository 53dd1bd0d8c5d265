package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;

import com.wuye.singlebook.R;

/**
 * 书架弹窗广告：图片和左右两个按钮
 */
class PopupDialog extends Dialog {
    final IndexActivity activity;

    /**
     * The layout is set here, so the dialog's views exist as soon as it is constructed.
     */
    PopupDialog(Context context, IndexActivity activity) {
        super(context, R.style.shelf_popup_dialog_style);
        this.activity = activity;
        setContentView(R.layout.shelf_popup_ad_dialog);
    }
}

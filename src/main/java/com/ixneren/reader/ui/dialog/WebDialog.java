package com.ixneren.reader.ui.dialog;

import android.content.Context;

import com.cysanor.common.dialog.BaseAlertDialog;
import com.wuye.singlebook.R;

/**
 * 网页弹出的提示框
 */
public class WebDialog extends BaseAlertDialog {

    public WebDialog(Context context, String message) {
        // The title is always the shared alert title; the message is shown as given.
        super(context, null, HopeBtn.NONE);
        setTitle(context.getString(R.string.alert_title));
        setMessage(message);
        setNegativeButton(R.string.cancel);
        setPositiveButton(R.string.confirm);
    }
}

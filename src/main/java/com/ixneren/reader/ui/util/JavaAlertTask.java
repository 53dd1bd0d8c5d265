package com.ixneren.reader.ui.util;

import com.ixneren.reader.ui.dialog.WebDialog;

/**
 * 网页要显示的提示框
 */
class JavaAlertTask implements Runnable {
    final JsAndJava js;
    final String message;

    JavaAlertTask(JsAndJava js, String message) {
        this.js = js;
        this.message = message;
    }

    @Override
    public void run() {
        // Skipped once the page is destroyed, so no dialog opens on a finished page.
        if (!js.mIsDetoryed) {
            new WebDialog(js.mContext, message).show();
        }
    }
}

package com.ixneren.reader.ui.view;

import android.view.View;

import com.ixneren.reader.ui.dialog.OptionDialog;
import com.wuye.singlebook.R;

/**
 * 长按网页：选择刷新或用浏览器打开
 */
class WebLongClickListener implements View.OnLongClickListener {
    final WebViewController controller;

    WebLongClickListener(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onLongClick(View v) {
        // The dialog field is shared with the comment prompt. Whichever is open is closed before
        // the menu replaces it.
        if (controller.dialog != null && controller.dialog.isShowing()) {
            controller.dialog.dismiss();
        }
        controller.dialog = new OptionDialog(controller.context,
                controller.context.getResources().getStringArray(R.array.web_page_options), controller.optionListener);
        controller.dialog.show();
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        return true;
    }
}

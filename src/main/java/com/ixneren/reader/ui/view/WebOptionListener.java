package com.ixneren.reader.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixneren.reader.ui.dialog.OptionDialog;

/**
 * 长按网页的选项：0刷新，1用浏览器打开当前页
 */
class WebOptionListener implements OptionDialog.OnOptionListener {
    final WebViewController controller;

    WebOptionListener(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onOption(int index) {
        // Indexes follow the order of R.array.web_page_options. Any other index does nothing.
        if (index == 0) {
            controller.postRefresh();
        } else if (index == 1) {
            String url = controller.getLastUrl();
            if (!TextUtils.isEmpty(url)) {
                try {
                    // If no app can handle ACTION_VIEW, the error is only logged.
                    controller.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

package com.ixneren.reader.ui;

import android.view.View;

import com.ixneren.reader.ui.util.SharePanel;

/**
 * 分享阅历：打开分享面板
 */
class ShareClick implements View.OnClickListener {
    final MyReadSummaryActivity activity;

    ShareClick(MyReadSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The panel is created on the first click and reused after that. Nothing is passed to
        // open.
        if (activity.sharePanel == null) {
            activity.sharePanel = new SharePanel(activity);
        }
        activity.sharePanel.open(null, null, null);
    }
}

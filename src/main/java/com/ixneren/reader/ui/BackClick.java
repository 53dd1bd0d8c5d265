package com.ixneren.reader.ui;

import android.view.View;

/**
 * 阅历页的返回按钮
 */
class BackClick implements View.OnClickListener {
    final MyReadSummaryActivity activity;

    BackClick(MyReadSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Goes through onBackPressed, so the activity's own back handling applies instead of a
        // plain finish.
        activity.onBackPressed();
    }
}

package com.ixneren.reader.ui;

import android.view.View;

/**
 * 去书城：回到书架并打开右侧的书城
 */
class GoBookstoreClick implements View.OnClickListener {
    final MyReadSummaryActivity activity;

    GoBookstoreClick(MyReadSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // "right" makes IntentRunnable open the secondary menu. This page then closes.
        activity.startActivity(IndexActivity.createIntentWithExtras(activity, "right", null));
        activity.finish();
    }
}

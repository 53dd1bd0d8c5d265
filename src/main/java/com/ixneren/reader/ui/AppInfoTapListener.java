/*
 * Counts rapid taps on a view and opens the app info URL once enough quick taps arrive in a row;
 * any slower tap restarts the count.
 */
package com.ixneren.reader.ui;

import android.view.View;

/**
 * 关于页面打开监听
 */
class AppInfoTapListener implements View.OnClickListener {
    final IndexActivity activity;
    private long lastClickTime;
    private int tapCount;

    AppInfoTapListener(IndexActivity activity) {
        this.activity = activity;

        lastClickTime = 0;
        tapCount = 0;
    }

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();

        // A first tap after a pause leaves the count at 0, so nine taps, each within 800 ms of the
        // one before, are needed to reach 8.
        if (nowTime - lastClickTime <= 800) {
            tapCount += 1;
        } else {
            tapCount = 0;
        }

        lastClickTime = nowTime;

        if (tapCount == 8) {
            WebPageLauncher.openUrl(activity, AppInfoActivity.getAppInfoUrl(activity));
            tapCount = 0;
        }
    }
}

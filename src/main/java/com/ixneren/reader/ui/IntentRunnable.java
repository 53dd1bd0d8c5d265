package com.ixneren.reader.ui;

import android.content.Intent;
import android.text.TextUtils;

/**
 * 处理打开书架页的Intent：show_sub_menu为left/right时打开对应侧边菜单，show_url打开网页
 */
class IntentRunnable implements Runnable {
    final IndexActivity activity;
    final Intent intent;

    IntentRunnable(IndexActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // A null intent or a finishing activity does nothing.
        if (intent == null || activity.isFinishing()) {
            return;
        }
        String subMenu = intent.getStringExtra("show_sub_menu");
        // Only "left" or "right" open a menu; other values are ignored. A URL is opened as well,
        // after the menu.
        if ("left".equals(subMenu)) {
            activity.slidingMenu.showMenu();
        } else if ("right".equals(subMenu)) {
            activity.slidingMenu.showSecondaryMenu();
        }
        String url = intent.getStringExtra("show_url");
        if (!TextUtils.isEmpty(url)) {
            WebPageLauncher.openUrl(activity, url);
        }
    }
}

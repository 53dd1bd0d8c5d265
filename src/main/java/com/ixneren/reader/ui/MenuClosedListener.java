/*
 * Clears the sliding menu's ignored views whenever the menu finishes closing.
 */
package com.ixneren.reader.ui;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

// 菜单关闭监听
class MenuClosedListener implements SlidingMenu.OnClosedListener {
    final IndexActivity activity;

    MenuClosedListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClosed() {
        activity.slidingMenu.clearIgnoredViews();
    }
}

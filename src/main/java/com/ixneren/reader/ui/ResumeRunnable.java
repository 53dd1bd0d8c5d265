package com.ixneren.reader.ui;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;

/**
 * 回到书架页时刷新书架（阅读时间、下载进度）和顶部提示，夜间模式时显示开灯按钮
 */
class ResumeRunnable implements Runnable {
    final IndexActivity activity;

    ResumeRunnable(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing is refreshed before the shelf is ready. The light button shows only for a night
        // style.
        if (activity.ready) {
            activity.refreshShelfData();
            activity.refreshTopBarTips();
            activity.optionMenu.setLightButtonVisible(ReadStyle.isNight(ReadSettings.getCurrentStyle()));
        }
    }
}

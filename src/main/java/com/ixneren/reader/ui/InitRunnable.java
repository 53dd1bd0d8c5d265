package com.ixneren.reader.ui;

import android.content.IntentFilter;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.reader.ui.util.AppDataSync;
import com.ixneren.reader.ui.util.BookshelfManager;

/**
 * 书架页初始化：视图、侧边菜单、广告、下载服务、消息接收，完成后显示书架数据
 */
class InitRunnable implements Runnable {
    final IndexActivity activity;

    InitRunnable(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This guard lets the runnable be posted more than once and still set up only once.
        if (activity.initialized) {
            return;
        }
        activity.initShelfViews();
        activity.initNoticeView();
        activity.initSlidingMenu();
        activity.initOptionMenu();
        activity.initShelfGroupView();
        GeneralizeManager.getInstance().addListener(activity);
        activity.initAdSystem();
        activity.bindDownloadService();

        // The receiver and handler are added here, after the views they update exist.
        activity.netStateReceiver = new NetStateBroadcastReceiver();
        activity.registerReceiver(activity.netStateReceiver, new IntentFilter(NetStateBroadcastReceiver.connectivityAction));
        MessageCenter.addHandler(activity.handler);
        AppDataSync.startSync();

        // bookRepository and shelfHelper are set before the flags and the refresh that use them.
        activity.bookRepository = BookshelfManager.getInstance();
        activity.shelfHelper = new BookOpenAnimator(activity, activity.bookRepository);
        activity.initialized = true;
        activity.ready = true;

        activity.refreshTopBarTips();
        activity.refreshShelfData();
        // The intent is handled last, because it may open the sliding menu built above.
        activity.handleNewIntent(activity.getIntent());
    }
}

package com.ixneren.reader.ui;

/**
 * 回到书架页时刷新书架（阅读时间、下载进度）和顶部提示
 */
class ResumeRunnable implements Runnable {
    final IndexActivity activity;

    ResumeRunnable(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.ready) {
            activity.refreshShelfData();
            activity.refreshTopBarTips();
        }
    }
}

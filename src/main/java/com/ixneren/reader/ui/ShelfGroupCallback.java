package com.ixneren.reader.ui;

import com.ixneren.reader.ui.view.ShelfGroupLayout;

/**
 * 书架分组操作监听
 */
class ShelfGroupCallback implements ShelfGroupLayout.ShelfGroupListener {
    final IndexActivity activity;

    ShelfGroupCallback(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChanged() {
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupDismissed() {
        // The grid is refreshed before the bottom menu is hidden when the group closes.
        activity.adapter.notifyDataSetChanged();
        activity.hideBottomMenu();
    }

}

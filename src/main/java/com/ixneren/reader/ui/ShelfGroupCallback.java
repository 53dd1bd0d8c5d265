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
    public void onGroupRenamed() {
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged() {
        // The grid is refreshed before the bottom menu is refreshed when the group's selection changes.
        activity.adapter.notifyDataSetChanged();
        activity.refreshBottomMenu();
    }

}

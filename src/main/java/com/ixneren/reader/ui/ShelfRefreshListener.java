package com.ixneren.reader.ui;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixneren.reader.ui.util.ShelfRefresher;

/**
 * 下拉书架：与服务器同步书架
 */
class ShelfRefreshListener implements PullToRefreshBase.OnRefreshListener<GridView> {
    final IndexActivity activity;

    ShelfRefreshListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // The pull gesture only starts the sync; ShelfRefresher does the work.
        ShelfRefresher.refresh();
    }
}

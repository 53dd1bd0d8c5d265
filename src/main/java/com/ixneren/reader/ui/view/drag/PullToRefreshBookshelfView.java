package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 可下拉刷新的书架：内部的列表是BookshelfGridView（PullToRefreshGridView只能建普通GridView）
 */
public class PullToRefreshBookshelfView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshBookshelfView(Context context) {
        super(context);
    }

    public PullToRefreshBookshelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        // The shelf pulls to refresh only vertically.
        return Orientation.VERTICAL;
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Built here rather than by the library so the refreshable view is a BookshelfGridView; it
        // still carries the library's gridview id.
        GridView gridView = new BookshelfGridView(context, attrs);
        gridView.setId(com.handmark.pulltorefresh.library.R.id.gridview);
        return gridView;
    }
}

package com.ixneren.reader.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

/**
 * 长按书或分组开始拖拽
 */
class ShelfItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final IndexActivity activity;

    ShelfItemLongClickListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.ready) {
            return false;
        }
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        // Only books and groups can be dragged; other cells leave the long press unhandled.
        if (!(item instanceof ShelfItemBook) && !(item instanceof ShelfGroup)) {
            return false;
        }
        activity.shelfLayout.startDrag((BookshelfItemView) view);
        // 拖拽期间侧边菜单不能截走手势
        activity.shelfLayout.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning true marks the long press as used up by the drag.
        return true;
    }
}

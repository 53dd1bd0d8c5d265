package com.ixneren.reader.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.model.GeneralizeItem;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.NameOnlyItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

/**
 * 书架格子点击：书（选择或打开）、分组（打开）、推广位、添加书籍（打开书城）
 */
class ShelfItemClickListener implements AdapterView.OnItemClickListener {
    final IndexActivity activity;

    ShelfItemClickListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored before the shelf is ready and while an item is being dragged.
        if (!activity.ready || activity.shelfLayout.isDragging()) {
            return;
        }
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        if (item instanceof ShelfItemBook) {
            activity.onBookItemClick((ShelfItemBook) item, (BookshelfItemView) view);
        } else if (item instanceof ShelfGroup) {
            activity.openShelfGroup((ShelfGroup) item);
        } else if (activity.editMode) {
            return;
        } else if (item instanceof GeneralizeItem) {
            GeneralizeManager.getInstance().handleBeanClick(activity, (GeneralizeItem) item);
        } else if (item instanceof NameOnlyItem) {
            activity.slidingMenu.showSecondaryMenu();
        }
    }
}

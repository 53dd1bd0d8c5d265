package com.ixneren.reader.ui;

import com.ixneren.reader.ui.dialog.BookOptionDialog;
import com.ixneren.reader.ui.dialog.GroupOptionDialog;
import com.ixneren.reader.ui.view.drag.BookshelfAdapter;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragModel;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.wuye.singlebook.R;

import java.util.List;

/**
 * 书架拖拽：推开换位、放在书上建分组、放在分组上加入分组、拖出打开的分组即移出分组；
 * 长按后没有拖动则弹出书或分组的操作框
 */
class ShelfDragListener implements BookshelfItemDragListener {
    final IndexActivity activity;
    /**
     * 本次拖拽是否改变了书架
     */
    boolean changed;

    ShelfDragListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // This marks the drag as a change, so onDragEnd shows no option dialog for it.
        changed = true;
        if (activity.groupLayout.isShowing()) {
            ShelfGroup group = activity.groupLayout.getShelfGroup();
            List<ShelfItemBook> books = group.getData();
            // toPosition indexes the list after the removal: moving 0 to 2 in [A,B,C,D] gives
            // [B,C,A,D]. The new order is saved at once.
            books.add(toPosition, books.remove(fromPosition));
            activity.bookRepository.saveGroupOrder(group);
            activity.groupLayout.setItems(books, activity.editMode);
        } else {
            List<ListItem> items = activity.shelfItems;
            items.add(toPosition, items.remove(fromPosition));
            activity.bookRepository.saveShelfOrder(items);
            activity.adapter.setShelfItems(items, activity.editMode);
        }
    }

    @Override
    public BookshelfItemDragModel getDragModel(ListItem item, int x, int y) {
        if (activity.groupLayout.isShowing()) {
            int[] location = activity.groupLayout.getLocationInWindow();
            BookshelfItemView itemView = activity.groupLayout.getItemView(item);
            // y is taken as the item's top, so the test uses its vertical centre. Without a view,
            // y itself is used.
            int centerY = y + (itemView == null ? 0 : itemView.getHeight() / 2);
            // Only a book can leave a group, and only when its centre is above or below the grid,
            // in window coordinates.
            if (item instanceof ShelfItemBook && (centerY < location[1] || centerY > location[1] + activity.groupLayout.getGridViewHeight())) {
                // 拖出分组：移出分组，回到书架继续拖拽
                changed = true;
                // The book leaves the group and the group closes before the shelf reloads, so the
                // reload shows the book back on the shelf.
                activity.groupLayout.cancelPending();
                activity.bookRepository.removeFromGroup((ShelfItemBook) item);
                activity.groupLayout.hide();
                activity.refreshShelfData();
                return null;
            }
            return activity.groupLayout.getDragModel(item, x, y);
        }
        return activity.gridView.moveTo(item, x, y);
    }

    @Override
    public BookshelfItemView getItemView(ListItem item) {
        return activity.findShelfItemView(item);
    }

    @Override
    public boolean canMerge(ListItem from, ListItem to) {
        // Only books on the main shelf may be dropped, onto a book or a group. Groups never nest,
        // and nothing merges inside an open group.
        return from instanceof ShelfItemBook && !activity.groupLayout.isShowing()
                && (to instanceof ShelfItemBook || to instanceof ShelfGroup);
    }

    @Override
    public void merge(ListItem from, ListItem to) {
        changed = true;
        ShelfItemBook book = (ShelfItemBook) from;
        ShelfGroup group;
        if (to instanceof ShelfGroup) {
            group = (ShelfGroup) to;
            activity.bookRepository.moveToGroup(book, group);
        } else {
            // Dropping a book on a book makes a new group of both. A null group is not opened.
            group = activity.bookRepository.createGroup(newGroupName(), (ShelfItemBook) to, book);
        }
        // The shelf is reloaded first, so the merge is shown before the group opens.
        activity.refreshShelfData();
        if (group != null) {
            activity.openShelfGroup(group);
        }
    }

    /**
     * 新分组名：分组1、分组2……中第一个没有用过的
     */
    private String newGroupName() {
        // The loop stops at the first free number: with 1 and 2 taken, it returns 3.
        for (int i = 1; ; i++) {
            String name = activity.getString(R.string.shelf_new_group_name, i);
            if (!activity.bookRepository.groupNameExists(name)) {
                return name;
            }
        }
    }

    @Override
    public void onDragEnd(ListItem item) {
        if (changed) {
            // The flag is reset here so the next drag starts unchanged.
            changed = false;
            if (activity.groupLayout.isShowing()) {
                activity.groupLayout.refresh();
            }
            activity.adapter.notifyDataSetChanged();
            // A drag that changed the shelf gets no option dialog.
            return;
        }
        activity.adapter.notifyDataSetChanged();
        if (activity.groupLayout.isShowing()) {
            activity.groupLayout.refresh();
        }
        // This is a long press with no change. In edit mode nothing more happens; otherwise the
        // item's option dialog opens.
        if (activity.editMode) {
            return;
        }
        if (item instanceof ShelfItemBook) {
            // A book's dialog is kept in bookOptionDialog as well as in currentDialog.
            activity.bookOptionDialog = new BookOptionDialog(activity, (ShelfItemBook) item, activity.bookOptionListener);
            activity.currentDialog = activity.bookOptionDialog;
            activity.bookOptionDialog.show();
        } else if (item instanceof ShelfGroup) {
            activity.currentDialog = new GroupOptionDialog(activity, (ShelfGroup) item, activity.groupListener);
            activity.currentDialog.show();
        }
    }
}

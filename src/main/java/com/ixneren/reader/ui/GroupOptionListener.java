package com.ixneren.reader.ui;

import com.ixneren.reader.ui.dialog.GroupOptionDialog;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组的操作框：打开、解散（书全部移出分组）
 */
class GroupOptionListener implements GroupOptionDialog.OnGroupListener {
    final IndexActivity activity;

    GroupOptionListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen(ShelfGroup group) {
        activity.openShelfGroup(group);
    }

    @Override
    public void onDissolve(ShelfGroup group) {
        // 从后往前移出，书在书架上保持原来的先后
        List<ShelfItemBook> books = new ArrayList<ShelfItemBook>(group.getData());
        for (int i = books.size() - 1; i >= 0; i--) {
            activity.bookRepository.removeFromGroup(books.get(i));
        }
        // The shelf is redrawn once, after all books are out.
        activity.refreshShelfData();
    }
}

package com.ixneren.reader.ui.view.drag;

import com.ixneren.readerapi.beans.ListItem;

/**
 * 书架拖拽过程的回调：换位、合并以及拖拽结束
 */
public interface BookshelfItemDragListener {

    /**
     * 拖拽中的书推开了另一本书，两者换位
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * 拖拽的书在窗口坐标(x, y)时的位置关系，没有目标时返回null
     */
    BookshelfItemDragModel getDragModel(ListItem item, int x, int y);

    /**
     * The view that now shows the item. A released drag returns to this view's cell.
     */
    BookshelfItemView getItemView(ListItem item);

    boolean canMerge(ListItem from, ListItem to);

    /**
     * 拖拽的书放在了另一项上面
     */
    void merge(ListItem from, ListItem to);

    void onDragEnd(ListItem item);
}

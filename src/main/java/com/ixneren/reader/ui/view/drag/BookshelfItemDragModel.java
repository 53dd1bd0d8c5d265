/*
 * Result of one moveTo: status says whether the drag hovers over the target (Overlap) or will push
 * into its slot (Push), and shelfItem is that target.
 */
package com.ixneren.reader.ui.view.drag;

import com.ixneren.readerapi.beans.ListItem;

public class BookshelfItemDragModel {

    private BookshelfItemDragStatus status;
    private ListItem shelfItem;

    /**
     * The grid view only sets Overlap or Push; status is null until it is set.
     */
    public enum BookshelfItemDragStatus{
        Overlap,
        None,
        Push;
    }

    public BookshelfItemDragModel(){

    }

    public BookshelfItemDragStatus getStatus() {
        return status;
    }

    public void setStatus(BookshelfItemDragStatus status) {
        this.status = status;
    }

    public ListItem getShelfItem() {
        return shelfItem;
    }

    public void setShelfItem(ListItem shelfItem) {
        this.shelfItem = shelfItem;
    }
}

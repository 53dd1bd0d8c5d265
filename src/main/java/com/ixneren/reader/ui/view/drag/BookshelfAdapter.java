/*
 * Holds the shelf's ordered list of items and renders each one as a BookshelfItemView in a grid. A
 * select-mode flag is passed to every view and hides NameOnlyItem entries while selecting. The
 * item returned by BookOpenAnimator.getFeedInfo() is drawn invisible. The grid view relies on
 * indexOfItem to turn items into positions.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixneren.reader.ui.BookOpenAnimator;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.NameOnlyItem;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.List;

public class BookshelfAdapter extends BaseAdapter {

    private List<ListItem> items;
    private LayoutInflater inflater;
    private boolean selectMode;

    public BookshelfAdapter(Context context) {

        inflater = LayoutInflater.from(context);
        items = new ArrayList<ListItem>();
        selectMode = false;
    }

    public void setSelectMode(boolean selectMode){
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Copies the element references into the adapter's own list, so later changes to the caller's
     * list are not seen. Null or empty input leaves the shelf empty. Select mode is set before the
     * single notify, so one refresh covers both changes.
     */
    public void setShelfItems(List<? extends ListItem> shelfItems, boolean selectMode) {
        this.selectMode = selectMode;
        items.clear();
        if (shelfItems != null && !shelfItems.isEmpty()) {
            items.addAll(shelfItems);
        }

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return items.size();
    }

    public ListItem getShelfItem(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getShelfItem(position);
    }

    /**
     * Uses List.indexOf, so the match is by equals, and the result is -1 when the item is absent.
     */
    public int indexOfItem(ListItem item) {
        return items.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever items are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookshelfItemView itemView;
        if (convertView == null) {

            // layoutByScale runs only for freshly inflated views; recycled views keep the scaling
            // they already got.
            itemView = (BookshelfItemView) inflater.inflate(R.layout.item_bookshelf_layout, null);
            itemView.layoutByScale(0.29f, 0.25f, 0.02f);
        } else {
            itemView = (BookshelfItemView) convertView;
        }
        itemView.setSelectMode(selectMode);
        ListItem item = getShelfItem(position);
        itemView.setShelfItem(item);
        // Compares by identity. Visibility is set in both branches because a recycled view may
        // still be INVISIBLE from an earlier item.
        if (item == BookOpenAnimator.getFeedInfo()) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }

        // This overrides the step above for NameOnlyItem: it is hidden in select mode and shown
        // otherwise, even when it is the feed item.
        if(selectMode){
            if(item instanceof NameOnlyItem){
                itemView.setVisibility(View.INVISIBLE);
            }
        }else{
            if(item instanceof NameOnlyItem){
                itemView.setVisibility(View.VISIBLE);
            }
        }
        return itemView;
    }
}

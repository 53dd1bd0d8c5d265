/*
 * Drop-down "more" menu for the reader that lists reward, comment, share and bookmark entries
 * depending on the current book. setBookInfo stores the book and its permit data and rebuilds the
 * item list, which MoreMenuAdapter renders into the list view. Each time the popup is shown, the
 * bookmark entry is marked selected if the current page already holds bookmarks. A tap dismisses
 * the popup, reports an event, and hands the reading menu a runnable that calls the matching
 * method on actionListener.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.cysanor.common.network.CommonParams;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public class MoreMenuPopupWindow extends ReadMenuBasePopupWindow implements AdapterView.OnItemClickListener {
    /**
     * Null until setBookInfo runs; while null, the menu has no items.
     */
    private ShelfItemBook shelfBook;
    /**
     * Package-private so the small action runnables in this package can reach it.
     */
    ReadMenuListener actionListener;
    private ReaderApiClient.UserPermit bookDetail;
    /**
     * Backing list for the adapter; it is cleared and refilled in place, so the adapter always
     * reads the current contents.
     */
    private List<ReadMenuWidget.MenuItem> menuItems;
    private ListView listView;
    private ReadMenuWidget readMenu;
    private MoreMenuAdapter adapter;

    /**
     * The popup is focusable and closes on outside touches; its width comes from a dimension
     * resource, while its height is set later from the measured items.
     */
    public MoreMenuPopupWindow(Context context, ReadMenuWidget readMenu, ReadMenuListener readActionListener) {
        super(context);
        this.readMenu = readMenu;
        this.actionListener = readActionListener;
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        setWidth(context.getResources().getDimensionPixelOffset(R.dimen.rv3_read_more_width));
        setContentView(LayoutInflater.from(context).inflate(R.layout.rv3_reader_setting_more_layout, null));
        menuItems = new ArrayList<>();
        listView = (ListView) findContentView(R.id.rv_read_setting_more_listview);
        adapter = new MoreMenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Rebuilds the items and resizes the list to fit them. Item ids are fixed (0 reward, 1
     * comment, 2 share, 3 bookmark) and onItemClick switches on them, so ids must stay in step
     * with that switch. For the one book type tested here, reward and bookmark are always added,
     * comment only when permit data exists, and share only when the shared flag allows it; other
     * book types get the bookmark item alone.
     */
    private void updateMenuItems() {
        menuItems.clear();
        if (null != shelfBook) {
            if (shelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
                menuItems.add(new ReadMenuWidget.MenuItem(0, context.getString(R.string.txt_dashang),
                        R.drawable.rv3_read_menu_item_dashang_selector));
                if (null != bookDetail) {
                    menuItems.add(new ReadMenuWidget.MenuItem(1, context.getString(R.string.txt_comment),
                            R.drawable.rv3_btn_read_comment_selector));
                }
                if (CommonParams.useShare) {
                    menuItems.add(new ReadMenuWidget.MenuItem(2, context.getString(R.string.txt_share),
                            R.drawable.rv3_btn_read_share_selector));
                }
                menuItems.add(new ReadMenuWidget.MenuItem(3, context.getString(R.string.txt_mark),
                        R.drawable.rv3_btn_read_mark_selector));
            } else {
                menuItems.add(new ReadMenuWidget.MenuItem(3, context.getString(R.string.txt_mark),
                        R.drawable.rv3_btn_read_mark_selector));
            }
        }
        // Notify before measuring so getCount reflects the new list.
        adapter.notifyDataSetChanged();
        // Each row is inflated and measured with unspecified specs to get its natural height, e.g.
        // 4 rows of 48 px with 1 px dividers give 4×48 + 3×1 = 195 px.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * The only entry point that fills the menu; call it again whenever the book or permit data
     * changes.
     */
    public void setBookInfo(ShelfItemBook shelfBook, ReaderApiClient.UserPermit bookDetail) {
        this.shelfBook = shelfBook;
        this.bookDetail = bookDetail;
        updateMenuItems();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Refreshes the bookmark item's selected state from the current page before showing, so
        // the icon and label reflect whether this page is bookmarked.
        for (ReadMenuWidget.MenuItem menuItem : menuItems) {
            if (menuItem.id == 3) {
                List<Bookmark> bookmarks = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();
                if (null != bookmarks && !bookmarks.isEmpty()) {
                    menuItem.selected = true;
                } else {
                    menuItem.selected = false;
                }
            }
        }
        adapter.notifyDataSetChanged();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    protected boolean shouldAnimate() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismiss first, then look up the tapped item by position in the adapter's current list.
        dismiss();
        ReadMenuWidget.MenuItem menuItem = adapter.getItemAt(position);
        switch (menuItem.id) {
            case 0:
                reportEvent("2004", "4-5", "");
                // The reading menu receives the action as a runnable rather than the listener
                // being called directly here.
                readMenu.dismissMenu(new RewardRunnable(this));
                break;
            case 1:
                reportEvent("2004", "4-6", "");
                readMenu.dismissMenu(new CommentRunnable(this));
                break;
            case 2:
                reportEvent("2004", "4-7", "");
                readMenu.dismissMenu(new ShareRunnable(this));
                break;
            case 3:
                reportEvent("2004", "4-8", "");
                readMenu.dismissMenu(new MarkRunnable(this));
                break;
        }
    }

    class MoreMenuAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        public ReadMenuWidget.MenuItem getItemAt(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the icon, label and selected state are all reset below so
            // no state from a previous row carries over.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_rv3_reader_setting_more_layout, null);
            }
            ReadMenuWidget.MenuItem menuItem = getItemAt(position);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.item_rv3_more_icon);
            iconView.setImageResource(menuItem.iconRes);
            TextView labelView = (TextView) convertView.findViewById(R.id.item_rv3_more_title);
            labelView.setText(menuItem.label);
            if (menuItem.selected) {
                iconView.setSelected(true);
                labelView.setSelected(true);
            } else {
                iconView.setSelected(false);
                labelView.setSelected(false);
            }
            return convertView;
        }
    }
}

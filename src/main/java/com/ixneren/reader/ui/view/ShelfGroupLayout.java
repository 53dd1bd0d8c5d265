/*
 * An overlay panel that shows one shelf group's books in a grid over a dimmed background, with a
 * name field for renaming and, in select mode, a select-all/cancel button. showGroup stores the
 * group and mode, fills the adapter through setItems, and animates the panel in only when the
 * layout was not yet visible; hide animates it out. Book selection is read and changed through
 * BookOpenAnimator's static calls on the group's data. Rename and selection results go out through
 * ShelfGroupListener. showGroup must come first, since the click handlers and the button update
 * read shelfGroup, and a listener must be set before those clicks.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.BookOpenAnimator;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.drag.BookshelfAdapter;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragModel;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.wuye.singlebook.R;

import java.util.List;

/**
 * 书架分组列表
 */
public class ShelfGroupLayout extends FrameLayout implements View.OnClickListener{

    Context context;
    TextView selectView;
    View okView;
    EditText nameView;
    private BookshelfAdapter adapter;
    ShelfGroup shelfGroup;
    private BookshelfGridView gridView;

    private View bgView;
    private View groupView;

    /**
     * Read by isDragging; while true, select-all clicks are ignored.
     */
    boolean dragging;
    /**
     * Select (manage) mode flag; it decides whether the select-all/cancel button is shown.
     */
    boolean selectMode;
    private Animation dialogEnterAnim;
    private Animation dialogExitAnim;
    private Animation bgFadeInAnim;
    private Animation bgFadeOutAnim;

    private ShelfGroupListener listener;
    /**
     * Attached only to the exit animation that hide starts.
     */
    private Animation.AnimationListener animationListener = new GroupAnimationListener(this);
    public ShelfGroupLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ShelfGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShelfGroupLayout(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Setting a click listener makes the overlay clickable, so taps on its empty area are
        // taken here instead of reaching the views behind it.
        setOnClickListener(new ClickConsumeListener(this));
        LayoutInflater.from(context).inflate(R.layout.wgt_shelf_group_layout, this);
        bgView = findViewById(R.id.wgt_group_bg_view);
        groupView = findViewById(R.id.wgt_group_layout);

        FrameLayout.LayoutParams params = (LayoutParams) groupView.getLayoutParams();
        // The panel fills the width and 70% of the screen height, e.g. 1920 gives 1344. A new
        // params object is built only when the inflated view had none.
        int height = (int) (GlobalApp.getInstance().getScreenHeight() * 0.7f);
        if(params == null) {
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
        }
        groupView.setLayoutParams(params);

        findViewById(R.id.wgt_group_title_layout).setOnClickListener(this);
        selectView = (TextView) findViewById(R.id.wgt_group_select_view);
        selectView.setVisibility(GONE);
        selectView.setOnClickListener(this);

        nameView = (EditText) findViewById(R.id.wgt_group_name_view);
        nameView.setOnFocusChangeListener(new NameFocusListener(this));
        okView = findViewById(R.id.wgt_group_ok_view);
        okView.setVisibility(INVISIBLE);
        okView.setOnClickListener(this);

        gridView = (BookshelfGridView) findViewById(R.id.wgt_group_gridview);
        // Horizontal grid padding is 6% of the screen width, truncated; e.g. 1080 gives 64 on each
        // side.
        int padding = (int) (0.06 * GlobalApp.getInstance().getScreenWidth());
        gridView.setPadding(padding, gridView.getPaddingTop(), padding, gridView.getPaddingBottom());
        adapter = new BookshelfAdapter(context);
        gridView.setAdapter(adapter);

    }

    /**
     * 向上滚动到第一个位置
     */
    public void scrollToTop() {
        if(gridView != null) {
            gridView.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.wgt_group_select_view:
                // 全选
                if(selectMode && !dragging) {
                    if(BookOpenAnimator.containsAllBooks(shelfGroup.getData())) {
                        BookOpenAnimator.removeBooks(shelfGroup.getData());
                    } else {
                        BookOpenAnimator.addBooks(shelfGroup.getData());
                    }
                    updateSelectButton();
                    adapter.notifyDataSetChanged();
                    listener.onSelectionChanged();
                }

                break;

            case R.id.wgt_group_ok_view:
                // The name is trimmed first, so "  Travel " is saved as "Travel" and a blank entry
                // is rejected with a toast.
                String groupName = nameView.getEditableText().toString().trim();
                if(TextUtils.isEmpty(groupName)) {
                    ToastUtil.show(context, context.getString(R.string.txt_groupname_not_null));
                    break;
                }

                // An unchanged name skips the existence check and the rename and just ends
                // editing. A duplicate name breaks out before clearFocus, so the field keeps focus
                // for correction.
                if(!groupName.equals(shelfGroup.getName())) {
                    // 检查名称是否用
                    if(BookshelfManager.getInstance().groupNameExists(groupName)) {
                        ToastUtil.show(context, context.getString(R.string.txt_groupname_aleady_exist));
                        break;
                    }

                    shelfGroup.setName(groupName);
                    BookshelfManager.getInstance().renameGroup(shelfGroup);
                    listener.onGroupRenamed();
                }
                nameView.clearFocus();
                break;
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        // The panel is hidden at once, so isShowing turns false before the 300 ms exit animation
        // ends. The animation listener is attached only when the animation is first created.
        groupView.setVisibility(GONE);

        if (dialogExitAnim == null) {
            dialogExitAnim = AnimationUtils.loadAnimation(context, R.anim.rv3_common_dialog_exit);
            dialogExitAnim.setDuration(300);
            dialogExitAnim.setAnimationListener(animationListener);
        }
        groupView.clearAnimation();
        groupView.startAnimation(dialogExitAnim);

        // The fade-out is built on the first hide and reused after that.
        if(bgFadeOutAnim == null) {
            bgFadeOutAnim = new AlphaAnimation(1, 0);
            bgFadeOutAnim.setDuration(300);
        }

        bgView.clearAnimation();
        bgView.startAnimation(bgFadeOutAnim);
    }

    /**
     * 显示
     */
    public void showGroup(ShelfGroup shelfGroup, boolean selectMode) {
        // Group and items are replaced on every call. The enter animations and the name text run
        // only when the layout itself was not visible, so calling again while shown just swaps the
        // contents.
        this.selectMode = selectMode;
        this.shelfGroup = shelfGroup;
        setItems(shelfGroup.getData(), selectMode);

        if(getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);

            groupView.setVisibility(VISIBLE);
            if (dialogEnterAnim == null) {
                dialogEnterAnim = AnimationUtils.loadAnimation(context, R.anim.rv3_common_dialog_enter);
                dialogEnterAnim.setDuration(300);
            }
            groupView.clearAnimation();
            groupView.startAnimation(dialogEnterAnim);
            nameView.setText(shelfGroup.getName());

            if(bgFadeInAnim == null) {
                bgFadeInAnim = new AlphaAnimation(0, 1);
                bgFadeInAnim.setDuration(300);
            }
            bgView.clearAnimation();
            bgView.startAnimation(bgFadeInAnim);
        }
    }

    public ShelfGroup getShelfGroup() {
        return shelfGroup;
    }

    /**
     * Updates the mode and button before the adapter, so in select mode shelfGroup must already be
     * set.
     */
    public void setItems(List<ShelfItemBook> items, boolean selectMode) {
        this.selectMode = selectMode;
        updateSelectButton();
        adapter.setShelfItems(items, selectMode);
    }

    private void updateSelectButton() {
        // 管理状态下显示全选/取消按钮,否则隐藏
        if(selectMode) {
            selectView.setVisibility(VISIBLE);
            if (selectMode) {
                if (BookOpenAnimator.containsAllBooks(shelfGroup.getData())) {
                    selectView.setText(R.string.cancel);
                } else {
                    selectView.setText(R.string.select_all);
                }
            }
        } else {
            selectView.setVisibility(GONE);
        }
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.gridView.setOnItemLongClickListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.gridView.setOnItemClickListener(listener);
    }

    public void setBookshelfItemDragListener(BookshelfItemDragListener listener) {
        this.gridView.setBookshelfItemDragListener(listener);
    }

    public void setShelfGroupLayoutListener(ShelfGroupListener listener) {
        this.listener = listener;
    }

    /**
     * The button is refreshed only while the panel is shown; when hidden, the next showGroup or
     * setItems sets it.
     */
    public void setSelectMode(boolean isMode) {
        selectMode = isMode;
        adapter.setSelectMode(selectMode);

        // 更新按钮
        if(isShowing()) {
            updateSelectButton();
        }
    }

    public BookshelfAdapter getAdapter() {
        return adapter;
    }

    public BookshelfGridView getGridView() {
        return gridView;
    }

    /**
     * 根据item得到对应的BookshelfItemView
     */
    public BookshelfItemView getItemView(ListItem item) {
        return gridView.getChildView(item);
    }

    /**
     * 通过position得到BookshelfItemView
     * @param index
     */
    public BookshelfItemView getItemViewAt(int index) {
        // Converts the position to the adapter's item id and looks up the child by that id, so the
        // view follows the item rather than a child index.
        return gridView.getViewForId(adapter.getItemId(index));
    }


    public boolean isDragging() {
        return dragging;
    }

    public boolean isShowing() {
        // Needs both the overlay and the inner panel to be visible; after hide the panel is gone
        // at once.
        return getVisibility() == VISIBLE && groupView.getVisibility() == VISIBLE;
    }

    public int[] getLocationInWindow() {
        return gridView.getLocationInWindow();
    }

    public int getGridViewHeight() {
        return gridView.getMeasuredHeight();
    }

    public void scrollGridBy(int dx, int dy) {
        gridView.smoothScrollBy(dx, dy);
    }

    public BookshelfItemDragModel getDragModel(ListItem item, int x, int y) {
        return gridView.moveTo(item, x, y);
    }

    public void cancelPending() {
        gridView.removeCallbacksAndMessages();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 通知当前分组某一个item选择状态发生改变
     * @param item
     * @param selected
     */
    public void onItemStateChanged(ListItem item, boolean selected) {
        // The arguments are not used; only the select-all/cancel text is worked out again from the
        // current selection.
        updateSelectButton();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops the references this view holds and tears down the grid. gridView is null
        // afterwards, so call this only once the layout is no longer used.
        context = null;
        if(gridView != null) {
            gridView.onDestroy();
            gridView = null;
        }

        bgFadeInAnim = null;
        bgFadeOutAnim = null;
        dialogEnterAnim = null;
        dialogExitAnim = null;
        listener = null;
    }

    /**
     * Callbacks sent after a rename succeeds and after a select-all toggle.
     */
    public interface ShelfGroupListener {
        /**
         * 分组重命名回调
         */
        void onGroupRenamed();

        /**
         * 选择状态改变回调
         */
        void onSelectionChanged();
    }
}

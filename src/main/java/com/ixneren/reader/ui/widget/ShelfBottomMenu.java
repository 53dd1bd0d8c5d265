package com.ixneren.reader.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.BookOpenAnimator;
import com.ixneren.reader.ui.IndexActivity;
import com.wuye.singlebook.R;

/**
 * 书架编辑模式的底部操作栏：下载、删除选中的书
 */
public class ShelfBottomMenu extends LinearLayout implements View.OnClickListener {

    public interface OnBottomMenuListener {
        void onDownload();

        void onDelete();
    }

    private OnBottomMenuListener listener;
    private TextView downloadView;
    private TextView deleteView;

    public ShelfBottomMenu(IndexActivity activity, OnBottomMenuListener listener) {
        super(activity);
        this.listener = listener;
        LayoutInflater.from(activity).inflate(R.layout.shelf_bottom_menu_layout, this);
        downloadView = (TextView) findViewById(R.id.shelf_bottom_download);
        deleteView = (TextView) findViewById(R.id.shelf_bottom_delete);
        downloadView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Starts hidden until show() is called.
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 按选中的书更新按钮：有在线书才能下载，有选中才能删除
     */
    public void refresh() {
        int count = BookOpenAnimator.getBookCount();
        // Download needs an online book among those selected; delete needs any selection.
        downloadView.setEnabled(BookOpenAnimator.hasIxneRenBook());
        deleteView.setEnabled(count > 0);
        // With a selection the label carries the count; with none it is the plain label.
        deleteView.setText(count > 0 ? getContext().getString(R.string.shelf_delete_count, count)
                : getContext().getString(R.string.shelf_delete));
    }

    public void destroy() {
        // After this, clicks are ignored and the listener is no longer referenced.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // A destroyed menu ignores clicks.
        if (listener == null) {
            return;
        }
        if (v == downloadView) {
            listener.onDownload();
        } else if (v == deleteView) {
            listener.onDelete();
        }
    }
}

package com.ixneren.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixneren.readerapi.beans.ShelfGroup;
import com.wuye.singlebook.R;

/**
 * 分组的操作：打开、解散
 */
public class GroupOptionDialog extends Dialog implements View.OnClickListener {

    public interface OnGroupListener {
        void onOpen(ShelfGroup group);

        void onDissolve(ShelfGroup group);
    }

    private final ShelfGroup group;
    private final OnGroupListener listener;

    /**
     * The listener is required, because both options call it without a null check.
     */
    public GroupOptionDialog(Context context, ShelfGroup group, OnGroupListener listener) {
        super(context, R.style.shelf_popup_dialog_style);
        this.group = group;
        this.listener = listener;
        setContentView(R.layout.shelf_group_option_dialog);
        ((TextView) findViewById(R.id.shelf_option_title)).setText(group.getName());
        findViewById(R.id.shelf_option_open).setOnClickListener(this);
        findViewById(R.id.shelf_option_dissolve).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback, so the dialog is closed whatever the listener does.
        dismiss();
        if (v.getId() == R.id.shelf_option_open) {
            listener.onOpen(group);
        } else if (v.getId() == R.id.shelf_option_dissolve) {
            listener.onDissolve(group);
        }
    }
}

package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wuye.singlebook.R;

/**
 * 书架底部弹出的确认框：提示文字、确定和取消
 */
public class ShelfPopupWindow extends PopupWindow implements View.OnClickListener {

    private final View.OnClickListener confirmListener;

    public ShelfPopupWindow(Context context, String message, View.OnClickListener confirmListener) {
        // Focusable, so while shown it takes touches and keys.
        super(LayoutInflater.from(context).inflate(R.layout.shelf_popup_window_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.confirmListener = confirmListener;
        // A background is needed for touches outside to dismiss it; colour 0 keeps it transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View contentView = getContentView();
        ((TextView) contentView.findViewById(R.id.shelf_popup_message)).setText(message);
        contentView.findViewById(R.id.shelf_popup_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.shelf_popup_cancel).setOnClickListener(this);
    }

    public void show(View parent) {
        // Full width, along the bottom of the parent's window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Either button closes it; confirmListener, which must not be null, runs only for confirm,
        // given the clicked view.
        dismiss();
        if (v.getId() == R.id.shelf_popup_confirm) {
            confirmListener.onClick(v);
        }
    }
}

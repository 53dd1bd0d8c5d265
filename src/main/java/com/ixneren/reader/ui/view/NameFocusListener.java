package com.ixneren.reader.ui.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 分组名编辑：获得焦点时显示确定按钮和键盘，失去焦点时隐藏并恢复为分组当前的名字
 */
class NameFocusListener implements View.OnFocusChangeListener {
    final ShelfGroupLayout layout;

    NameFocusListener(ShelfGroupLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The same manager shows and hides the keyboard for this field.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            layout.okView.setVisibility(View.VISIBLE);
            imm.showSoftInput(v, 0);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row does not shift.
            layout.okView.setVisibility(View.INVISIBLE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Losing focus drops unsaved edits by putting the group's stored name back. With no
            // group set, the typed text stays.
            if (layout.shelfGroup != null) {
                layout.nameView.setText(layout.shelfGroup.getName());
            }
        }
    }
}

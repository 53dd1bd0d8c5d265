package com.ixneren.reader.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixneren.reader.ui.WebPageLauncher;
import com.wuye.singlebook.R;

/**
 * 未登录提示：登录后书架和阅读记录可同步，去登录或关闭
 */
public class ShelfHintDialog extends Dialog implements View.OnClickListener {

    public ShelfHintDialog(Context context) {
        super(context, R.style.shelf_popup_dialog_style);
        setContentView(R.layout.shelf_hint_dialog_layout);
        findViewById(R.id.shelf_hint_login).setOnClickListener(this);
        findViewById(R.id.shelf_hint_close).setOnClickListener(this);
    }

    public void showHint() {
        show();
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog; only login then opens the account center.
        dismiss();
        if (v.getId() == R.id.shelf_hint_login) {
            WebPageLauncher.openAccountCenter(getContext(), null);
        }
    }
}

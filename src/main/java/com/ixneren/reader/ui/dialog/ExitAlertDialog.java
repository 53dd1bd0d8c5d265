package com.ixneren.reader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.WebPageLauncher;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.wuye.singlebook.R;

/**
 * 退出提醒（服务器下发）：点内容或确定按钮打开对应页面，退出按钮关闭书架
 */
public class ExitAlertDialog extends Dialog implements View.OnClickListener {

    private final ExitAlertItem item;

    public ExitAlertDialog(Context context, ExitAlertItem item) {
        super(context, R.style.shelf_popup_dialog_style);
        this.item = item;
        // The context must be an Activity or this cast throws; the quit button finishes that owner
        // activity.
        setOwnerActivity((Activity) context);
        setContentView(R.layout.shelf_exit_alert_dialog);
        ((TextView) findViewById(R.id.shelf_exit_title)).setText(item.getTitle());
        TextView contentView = (TextView) findViewById(R.id.shelf_exit_content);
        contentView.setText(item.getContent());
        contentView.setOnClickListener(this);
        TextView okView = (TextView) findViewById(R.id.shelf_exit_ok);
        // An empty okTxt keeps the layout's own label.
        if (!TextUtils.isEmpty(item.getOkTxt())) {
            okView.setText(item.getOkTxt());
        }
        okView.setOnClickListener(this);
        findViewById(R.id.shelf_exit_quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.shelf_exit_content) {
            // Content and OK each open their own URL; an empty URL only closes the dialog.
            if (!TextUtils.isEmpty(item.getContentUrl())) {
                WebPageLauncher.openUrl(getContext(), item.getContentUrl());
            }
        } else if (id == R.id.shelf_exit_ok) {
            if (!TextUtils.isEmpty(item.getRurl())) {
                WebPageLauncher.openUrl(getContext(), item.getRurl());
            }
        } else if (id == R.id.shelf_exit_quit) {
            getOwnerActivity().finish();
        }
    }
}

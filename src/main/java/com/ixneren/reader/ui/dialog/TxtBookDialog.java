package com.ixneren.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.wuye.singlebook.R;

import java.util.Collections;

/**
 * 本地书的文件不存在：从书架删除或取消
 */
public class TxtBookDialog extends Dialog implements View.OnClickListener {

    private final ShelfItemBook book;

    public TxtBookDialog(Context context, ShelfItemBook book) {
        super(context, R.style.shelf_popup_dialog_style);
        this.book = book;
        setContentView(R.layout.shelf_txt_book_dialog);
        ((TextView) findViewById(R.id.shelf_txt_message)).setText(context.getString(R.string.shelf_txt_missing, book.getName()));
        findViewById(R.id.shelf_txt_delete).setOnClickListener(this);
        findViewById(R.id.shelf_txt_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Only delete changes the shelf: the book leaves memory and the database, then 4217 is
        // sent, as after loading. Cancel just closes.
        if (v.getId() == R.id.shelf_txt_delete) {
            BookshelfManager.getInstance().deleteBooks(Collections.singletonList(book));
            MessageCenter.sendMessage(Message.obtain(null, 4217));
        }
    }
}

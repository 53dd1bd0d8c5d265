package com.ixneren.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixneren.readerapi.beans.ShelfItemBook;
import com.wuye.singlebook.R;

/**
 * 书的描述信息：书名、作者、阅读进度
 */
public class BookDetailDialog extends Dialog implements View.OnClickListener {

    /**
     * Shows the name, the author through the book_author format string, and the book's desc text
     * as its progress.
     */
    public BookDetailDialog(Context context, ShelfItemBook book) {
        super(context, R.style.shelf_popup_dialog_style);
        setContentView(R.layout.shelf_book_detail_dialog);
        ((TextView) findViewById(R.id.shelf_detail_name)).setText(book.getName());
        ((TextView) findViewById(R.id.shelf_detail_author)).setText(context.getString(R.string.book_author, book.getAuthorName()));
        ((TextView) findViewById(R.id.shelf_detail_progress)).setText(book.getDesc());
        findViewById(R.id.shelf_detail_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close is the only view with this listener, so any click just dismisses.
        dismiss();
    }
}

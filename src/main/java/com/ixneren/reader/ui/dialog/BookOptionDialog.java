package com.ixneren.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.wuye.singlebook.R;

/**
 * 书的操作：详情、分享（在线书）、移出分组（分组中的书）、删除
 */
public class BookOptionDialog extends Dialog implements View.OnClickListener {

    public interface OnOptionListener {
        void onShowDetail(ShelfItemBook book);

        void onShare(ShelfItemBook book);

        void onDelete(ShelfItemBook book);

        void onRemoveFromGroup(ShelfItemBook book);
    }

    private final ShelfItemBook book;
    private final OnOptionListener listener;

    /**
     * The listener is required, because all four options call it without a null check.
     */
    public BookOptionDialog(Context context, ShelfItemBook book, OnOptionListener listener) {
        super(context, R.style.shelf_popup_dialog_style);
        this.book = book;
        this.listener = listener;
        setContentView(R.layout.shelf_book_option_dialog);
        ((TextView) findViewById(R.id.shelf_option_title)).setText(book.getName());
        findViewById(R.id.shelf_option_detail).setOnClickListener(this);
        View share = findViewById(R.id.shelf_option_share);
        share.setOnClickListener(this);
        // Share shows only for Type_IxneRen books; other book types never see it.
        share.setVisibility(book.getBookType() == IBookbase.BookType.Type_IxneRen ? View.VISIBLE : View.GONE);
        View leave = findViewById(R.id.shelf_option_leave);
        leave.setOnClickListener(this);
        // Leave shows only for books that are outside the default group.
        leave.setVisibility(book.getGroupId() != ShelfGroup.DEFAULT_GROUP_ID ? View.VISIBLE : View.GONE);
        findViewById(R.id.shelf_option_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the dialog is already closed whatever the listener
        // does.
        dismiss();
        int id = v.getId();
        if (id == R.id.shelf_option_detail) {
            listener.onShowDetail(book);
        } else if (id == R.id.shelf_option_share) {
            listener.onShare(book);
        } else if (id == R.id.shelf_option_leave) {
            listener.onRemoveFromGroup(book);
        } else if (id == R.id.shelf_option_delete) {
            listener.onDelete(book);
        }
    }
}

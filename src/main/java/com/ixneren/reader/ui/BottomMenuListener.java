package com.ixneren.reader.ui;

import android.view.View;

import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.ShelfBottomMenu;
import com.ixneren.reader.ui.widget.ShelfPopupWindow;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.wuye.singlebook.R;

import java.util.List;

/**
 * 编辑模式底部菜单：下载选中的书（移动网络下先提示），删除选中的书（先确认）
 */
class BottomMenuListener implements ShelfBottomMenu.OnBottomMenuListener, View.OnClickListener {
    final IndexActivity activity;

    BottomMenuListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownload() {
        // Nothing happens unless the selection holds an IxneRen book.
        if (!BookOpenAnimator.hasIxneRenBook()) {
            return;
        }
        // With no network only a toast appears. On any network other than WiFi, the warning dialog
        // asks first, and its confirm calls downloadSelectedBooks.
        if (NetStateManager.getNetState(activity) == NetStateManager.NetState.NetState_NoNet) {
            ToastUtil.show(activity.getString(R.string.shelf_no_network));
        } else if (NetStateManager.getNetState(activity) != NetStateManager.NetState.NetState_WIFI) {
            activity.showDownloadWarning();
        } else {
            downloadSelectedBooks(activity);
        }
    }

    @Override
    public void onDelete() {
        int count = BookOpenAnimator.getBookCount();
        // With nothing selected, no confirmation is shown.
        if (count <= 0) {
            return;
        }
        // count fills the confirm text. Confirming comes back to onClick below.
        activity.popupWindow = new ShelfPopupWindow(activity, activity.getString(R.string.shelf_delete_confirm, count), this);
        activity.popupWindow.show(activity.shelfLayout);
    }

    /**
     * 确认删除
     */
    @Override
    public void onClick(View v) {
        List<ShelfItemBook> books = BookOpenAnimator.getSelectedBooks();
        for (ShelfItemBook book : books) {
            // Only IxneRen books have downloads to cancel, but every selected book is deleted.
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                IndexActivity.cancelDownload(book.getBookId());
            }
        }
        activity.bookRepository.deleteBooks(books);
        // The selection is cleared after the delete, then the menu and shelf are updated.
        BookOpenAnimator.clearBooks();
        activity.refreshShelfData();
        activity.showBottomMenu();
    }

    static void downloadSelectedBooks(IndexActivity activity) {
        for (ShelfItemBook book : BookOpenAnimator.getSelectedBooks()) {
            // Other book types are skipped here but still dropped from the selection below.
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                activity.addBookToShelfInternal(book.getBookId(), book.getName(), null, book.getAuthorName());
            }
        }
        BookOpenAnimator.clearBooks();
        activity.adapter.notifyDataSetChanged();
        activity.showBottomMenu();
        // One toast is shown however many downloads started.
        ToastUtil.show(activity.getString(R.string.shelf_download_started));
    }
}

package com.ixneren.reader.ui;

import android.text.TextUtils;

import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.task.ProgressTask;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.wuye.singlebook.R;

import java.io.IOException;

/**
 * 取书的付费地址：返回http地址说明还需购买，打开付费页；返回0说明已全部购买，清除过期提醒并下载全书；其他回答提示错误
 */
class BookPayTask extends ProgressTask {
    final IndexActivity activity;
    final BookInfoMesg bookInfoMesg;
    final ShelfItemBook book;
    private String payUrl;

    BookPayTask(IndexActivity activity, BookInfoMesg bookInfoMesg, ShelfItemBook book) {
        super(activity, activity.getString(R.string.shelf_pay_loading));
        this.activity = activity;
        this.bookInfoMesg = bookInfoMesg;
        this.book = book;
    }

    @Override
    protected boolean runInBackground(Object... params) throws ErrorMsgException {
        try {
            // The answer is read as plain text. A network failure becomes an ErrorMsgException,
            // which reaches onError.
            payUrl = HttpUtil.getText(UrlManager.getBookPayUrl(book.getBookId()));
            return true;
        } catch (IOException e) {
            throw new ErrorMsgException(activity.getString(R.string.shelf_net_error));
        }
    }

    @Override
    protected void onSuccess() {
        if (payUrl != null && payUrl.trim().toLowerCase().startsWith("http")) {
            WebPageLauncher.openPayPage(activity, payUrl.trim(), book.getName());
        } else if (payUrl != null && "0".equals(payUrl.trim())) {
            // The message is marked read both in the object and in the repository, so the expiry
            // reminder is not raised again.
            bookInfoMesg.setRead(true);
            activity.bookRepository.markMessageRead(bookInfoMesg);
            // Re-adding the book through addBookToShelfInternal starts the whole-book download. No
            // cover is passed.
            activity.addBookToShelfInternal(book.getBookId(), book.getName(), null, book.getAuthorName());
            activity.adapter.notifyDataSetChanged();
        } else {
            // Any other answer, including null or empty text, shows the network error.
            ToastUtil.show(activity.getString(R.string.shelf_net_error));
        }
    }

    @Override
    protected void onError(String error) {
        // no answer or an HTTP error comes as an empty text: the same error toast
        ToastUtil.show(TextUtils.isEmpty(error) ? activity.getString(R.string.shelf_net_error) : error);
    }
}

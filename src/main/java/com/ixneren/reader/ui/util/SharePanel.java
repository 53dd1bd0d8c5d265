package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.view.KeyEvent;

import com.ixneren.reader.ui.dialog.OptionDialog;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.wuye.singlebook.R;

/**
 * 分享面板：选一个平台分享书籍（友盟分享），分享开始时给用户加分，结果交给ShareCallback和调用者的监听
 */
public class SharePanel implements OptionDialog.OnOptionListener {
    private final Activity activity;
    private final UMSocialService socialService = new UMSocialService();
    private OptionDialog panel;
    private ShelfItemBook book;

    public SharePanel(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param content 分享的文字，可为空
     * @param listener 分享结果的监听，可为空
     */
    public void open(ShelfItemBook book, String content, SocializeListeners.SnsPostListener listener) {
        // Kept for onOption. A null book means no score is added for the share.
        this.book = book;
        if (listener != null) {
            socialService.registerListener(listener);
        }
        // Any panel already showing is dismissed first, so only one is on screen.
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
        }
        panel = new OptionDialog(activity, activity.getResources().getStringArray(R.array.web_share_platforms), this);
        panel.show();
    }

    public void share(ShelfItemBook book, String author) {
        book.setAuthorName(author);
        open(book, null, null);
    }

    public void show(ShelfItemBook book) {
        open(book, null, null);
    }

    /**
     * 面板显示时返回键关闭面板
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when it closed the panel. Otherwise the caller handles the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && panel != null && panel.isShowing()) {
            panel.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onOption(int index) {
        // The option index maps to SHARE_MEDIA by position, so web_share_platforms must follow the
        // enum's order. An index beyond the enum throws.
        SHARE_MEDIA media = SHARE_MEDIA.values()[index];
        final String bookId = book == null ? null : book.getBookId();
        // Without a book id there is no start task, so no score is added.
        Runnable startTask = bookId == null ? null : new Runnable() {
            @Override
            public void run() {
                ReaderApiClient.addScoreForShareBook(bookId);
            }
        };
        socialService.registerListener(new ShareCallback(startTask, media, socialService));
        socialService.postShare(media);
    }
}

package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Hears the share panel opened from the reader: a completed share earns the book's share score.
 */
class AddToShelfCallback implements SocializeListeners.SnsPostListener {
    private final ReadActivity activity;

    AddToShelfCallback(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SHARE_MEDIA media, int status, SocializeEntity entity) {
        final ShelfItemBook book = activity.getCurrentShelfBook();
        if (status == 200 && book != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ReaderApiClient.addScoreForShareBook(book.getBookId());
                }
            }).start();
        }
    }
}

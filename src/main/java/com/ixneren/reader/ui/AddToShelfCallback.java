package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.ShelfItemBook;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Hears the share panel opened from the reader: a book shared from there is put on the shelf.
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
        ShelfItemBook book = activity.getCurrentShelfBook();
        // Only status 200 counts as a finished share. With no current shelf book, nothing is
        // added.
        if (status == 200 && book != null) {
            // ShelfSyncTask is an inner class of ReadActivity, so it is created on that activity
            // instance.
            activity.new ShelfSyncTask(book.getBookId(), book.getName(), book.getCover()).execute("");
        }
    }
}

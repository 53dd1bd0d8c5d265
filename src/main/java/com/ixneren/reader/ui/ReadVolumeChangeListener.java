package com.ixneren.reader.ui;

import com.ixneren.reader.ui.util.ChapterListLoader;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Volume;

import java.util.List;

/**
 * A new catalogue of the open book with more or fewer chapters marks the menu's directory entry.
 */
class ReadVolumeChangeListener implements ChapterListLoader.VolumeChangeListener {
    private final ReadActivity activity;

    ReadVolumeChangeListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void notifyChanged(String bookId, List<Volume> volumes, boolean changed, int statu) {
        ShelfItemBook book = activity.getCurrentShelfBook();
        // Loads for any book other than the open one are ignored. A load that reports no change
        // clears the mark again.
        if (book != null && book.getBookId().equals(bookId)) {
            activity.isBackgroundLoading = changed;
        }
    }

    @Override
    public void notifyFail(String bookId) {
    }
}

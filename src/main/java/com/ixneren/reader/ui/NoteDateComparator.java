package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.BookReadNote;

import java.util.Comparator;

/**
 * The notes list order on loading: the note made last first.
 */
class NoteDateComparator implements Comparator<BookReadNote> {
    NoteDateComparator(MyReadNotesActivity activity) {
    }

    @Override
    public int compare(BookReadNote a, BookReadNote b) {
        // A larger createDate sorts first, so 200 comes before 100. It compares instead of
        // subtracting, so two long dates cannot overflow an int result.
        return a.createDate == b.createDate ? 0 : (a.createDate > b.createDate ? -1 : 1);
    }
}

package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.BookReadNote;

import java.util.Comparator;

/**
 * The notes list order after an edit: the note changed last first.
 */
class NoteUpdateComparator implements Comparator<BookReadNote> {
    NoteUpdateComparator(MyReadNotesActivity activity) {
    }

    @Override
    public int compare(BookReadNote a, BookReadNote b) {
        // A larger lastUpateDate sorts first, so 300 comes before 250. Equal dates return 0, so
        // ties keep their order under a stable sort.
        return a.lastUpateDate == b.lastUpateDate ? 0 : (a.lastUpateDate > b.lastUpateDate ? -1 : 1);
    }
}

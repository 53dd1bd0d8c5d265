package com.ixneren.reader.ui;

import com.ixneren.reader.ui.view.NoteDialogFactory;
import com.ixneren.readerapi.beans.BookReadNote;

/**
 * The note dialog opened from the notes list, which is already showing the book's notes.
 */
class NoteDialogCallback implements NoteDialogFactory.NoteListener {
    NoteDialogCallback(MyReadNotesActivity activity) {
    }

    @Override
    public void onNoteDialogClosed() {
    }

    /**
     * The notes list is already showing, so the notes link leaves it as it is.
     */
    @Override
    public void onOpenNotes(BookReadNote note) {
    }
}

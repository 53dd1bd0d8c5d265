package com.ixneren.reader.ui;

import com.ixneren.reader.ui.view.NoteDialogFactory;
import com.ixneren.readerapi.beans.BookReadNote;

/**
 * The reading screen is kept on again once the note dialog closes; its notes link opens the
 * book's notes.
 */
class NoteDialogListener implements NoteDialogFactory.NoteListener {
    private final ReadActivity activity;

    NoteDialogListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoteDialogClosed() {
        activity.keepScreenOn();
    }

    @Override
    public void onOpenNotes(BookReadNote note) {
        activity.openReadNotes(note);
    }
}

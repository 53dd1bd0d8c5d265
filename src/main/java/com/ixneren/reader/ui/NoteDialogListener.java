package com.ixneren.reader.ui;

import com.ixneren.reader.ui.view.NoteDialogFactory;
import com.ixneren.readerapi.beans.BookReadNote;

/**
 * The reading screen is full screen again once the note dialog closes; its notes link opens the
 * book's notes.
 */
class NoteDialogListener implements NoteDialogFactory.NoteListener {
    private final ReadActivity activity;

    NoteDialogListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoteDialogClosed() {
        activity.enterFullScreen();
    }

    @Override
    public void onOpenNotes(BookReadNote note) {
        // The note that was open in the dialog is passed on to openReadNotes.
        activity.openReadNotes(note);
    }
}

package com.ixneren.reader.ui;

import com.ixneren.reader.ui.view.NoteDialogFactory;

/**
 * The reading screen is kept on again once the note dialog closes.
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
}

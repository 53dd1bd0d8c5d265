package com.ixneren.reader.ui;

import com.cysanor.common.dialog.BaseAlertDialog;
import com.ixneren.readerapi.beans.BookReadNote;

/**
 * Confirming deletes the note, on the server and on this device.
 */
class DeleteConfirmListener implements BaseAlertDialog.AlertListener {
    private final MyReadNotesActivity activity;
    private final BookReadNote note;

    DeleteConfirmListener(MyReadNotesActivity activity, BookReadNote note) {
        this.activity = activity;
        this.note = note;
    }

    @Override
    public void onConfirm() {
        // DeleteNoteTask is an inner class of the activity. Cancelling keeps the note.
        activity.new DeleteNoteTask(note).execute();
    }

    @Override
    public void onCancel() {
    }
}

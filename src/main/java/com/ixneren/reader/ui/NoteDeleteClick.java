package com.ixneren.reader.ui;

import android.view.View;

/**
 * A row of the notes list: Asks whether to delete the note.
 */
class NoteDeleteClick implements View.OnClickListener {
    private final MyReadNotesActivity.NotesAdapter.NoteViewHolder holder;
    private final MyReadNotesActivity.NotesAdapter adapter;

    NoteDeleteClick(MyReadNotesActivity.NotesAdapter.NoteViewHolder holder, MyReadNotesActivity.NotesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MyReadNotesActivity activity = adapter.activity();
        // This only opens the dialog and nothing is deleted here. The note offered is the one the
        // row holds at click time.
        activity.showDeleteDialog(holder.note);
    }
}

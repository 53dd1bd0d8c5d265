package com.ixneren.reader.ui;

import android.view.View;

/**
 * A row of the notes list: Opens the note dialog on the note, to change what was written.
 */
class NoteEditClick implements View.OnClickListener {
    private final MyReadNotesActivity.NotesAdapter.NoteViewHolder holder;
    private final MyReadNotesActivity.NotesAdapter adapter;

    NoteEditClick(MyReadNotesActivity.NotesAdapter.NoteViewHolder holder, MyReadNotesActivity.NotesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MyReadNotesActivity activity = adapter.activity();
        // This opens the dialog on the row's current note. Any saving happens in the dialog, not
        // here.
        activity.showNoteDialog(holder.note);
    }
}

package com.ixneren.reader.ui;

import android.view.View;

/**
 * A row of the notes list: Opens the reader at the note.
 */
class NoteContainerClick implements View.OnClickListener {
    private final MyReadNotesActivity.NotesAdapter.NoteViewHolder holder;
    private final MyReadNotesActivity.NotesAdapter adapter;

    NoteContainerClick(MyReadNotesActivity.NotesAdapter.NoteViewHolder holder, MyReadNotesActivity.NotesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The note is read from the holder at click time, so a recycled row opens the note it
        // shows now.
        MyReadNotesActivity activity = adapter.activity();
        activity.startActivity(ReadActivity.createNoteIntent(activity, activity.book, holder.note));
    }
}

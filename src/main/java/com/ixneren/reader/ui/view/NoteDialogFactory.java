package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.readerapi.beans.BookReadNote;
import com.wuye.singlebook.R;

/**
 * The note dialog over a selection: the quoted text and the note written on it. Saving a note
 * sends 4212 for a new one and 4214 for an edited one; an empty note is refused. The notes link
 * leads to all the book's notes.
 */
public class NoteDialogFactory {

    public interface NoteListener {
        void onNoteDialogClosed();

        void onOpenNotes(BookReadNote note);
    }

    /**
     * Does not show the dialog; the caller must call show(). The listener must not be null,
     * because every close path calls it.
     */
    public static Dialog createNoteDialog(Activity activity, final BookReadNote note, final NoteListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.rv3_common_dialog_style);
        dialog.setContentView(R.layout.dlg_read_note_layout);
        ((TextView) dialog.findViewById(R.id.read_note_quote)).setText(note.bookContent);
        final EditText edit = (EditText) dialog.findViewById(R.id.read_note_edit);
        edit.setText(note.noteContent);
        // A note counts as new only if it had no text when the dialog was built. Editing does not
        // change this.
        final boolean isNew = TextUtils.isEmpty(note.noteContent);
        dialog.findViewById(R.id.read_note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty and the dialog
                // stays open.
                String text = edit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(v.getContext(), v.getContext().getString(R.string.read_note_empty));
                    return;
                }
                // The passed note is changed in place before the message is sent, so the caller's
                // object gets the new text and time.
                note.noteContent = text;
                note.lastUpateDate = System.currentTimeMillis();
                MessageCenter.sendMessage(Message.obtain(null, isNew ? 4212 : 4214, note));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.read_note_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.read_note_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also fires onNoteDialogClosed, as every other close does.
                dialog.dismiss();
                listener.onOpenNotes(note);
            }
        });
        // Save, cancel, the notes link and back all end here, so onNoteDialogClosed runs once per
        // close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onNoteDialogClosed();
            }
        });
        return dialog;
    }
}

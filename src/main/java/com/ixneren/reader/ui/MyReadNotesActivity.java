/*
 * Lists the reading notes of one book taken from the launch intent and lets the user open, edit,
 * delete or share each one. onCreate registers the activity with BookNoteManager and with
 * MessageCenter, and onDestroy removes both registrations. The manager delivers the loaded notes
 * to onNotesLoaded, which fills the shared notes list that NotesAdapter reads from. Each row wires
 * click handlers to its current note. Deleting goes through a confirm dialog and DeleteNoteTask.
 * Edits come back as MessageCenter message 4214, which NotesHandler passes to updateNote on the
 * main thread. Only one dialog is tracked in dialog, so each show method dismisses the previous
 * one first.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.SharePanel;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.NoteDialogFactory;
import com.ixneren.reader.util.BookNoteManager;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.dialog.BaseAlertDialog;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.task.ProgressTask;
import com.cysanor.common.utils.DateUtil;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.wuye.singlebook.R;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyReadNotesActivity extends AnalyticsSupportedActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, BookNoteManager.BookNoteListener {
    private ListView notesList;

    private NotesAdapter adapter;

    /**
     * Read from the "book_data" extra in onCreate. Loading, cancelling and opening a note all use
     * its id, so the launching intent must carry it; createIntent sets it.
     */
    ShelfItemBook book;

    /**
     * Backing list for NotesAdapter. onNotesLoaded refills it inside a lock on the list.
     * removeNote and updateNote change it directly on the main thread.
     */
    private List<BookReadNote> notes = new ArrayList<BookReadNote>();

    // 操作对话框
    Dialog dialog = null;

    /**
     * The extra key here must match the one read in onCreate.
     */
    public static Intent createIntent(Context context, ShelfItemBook book) {
        Intent intent = new Intent(context, MyReadNotesActivity.class);
        intent.putExtra("book_data", book);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rv3_my_notes_act);

        this.book = (ShelfItemBook) getIntent().getSerializableExtra(
                "book_data");

        initViews();

        // The handler uses the main looper, so messages from MessageCenter reach updateNote on the
        // UI thread.
        handler = new NotesHandler(this);
        MessageCenter.addHandler(handler);
        // The listener is added before loadNotes is called, so a result delivered during or right
        // after that call still reaches onNotesLoaded.
        BookNoteManager.getInstance().addListener(this);
        // The loading indicator is dismissed only in onNotesLoaded, and only for this book's id.
        showLoading("正在加载数据…");
        BookNoteManager.getInstance().loadNotes(book.getBookId());
    }

    private void initViews() {
        notesList = (ListView) this.findViewById(R.id.content_view);
        adapter = new NotesAdapter();
        notesList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        findViewById(R.id.title_left_imagebutton).setOnClickListener(this);
        notesList.setOnItemClickListener(this);
    }

    @Override
    public void onNotesLoaded(boolean success, String bookId,
            List<BookReadNote> notes) {
        if (TextUtils.equals(book.getBookId(), bookId)) {
            synchronized (this.notes) {
                this.notes.clear();
                if (success) {
                    if (notes != null && !notes.isEmpty()) {
                        this.notes.addAll(notes);
                    }
                    // Sorting happens only after a successful load; an empty list sorts trivially.
                    Collections.sort(this.notes,
                            new NoteDateComparator(this));
                }
            }
            dismissLoading();
            // The empty view is attached only after the first result, so "no notes" does not show
            // while loading.
            notesList.setEmptyView(this.findViewById(R.id.txt_empty_view));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isRunngingOnce() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_imagebutton:
            this.finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // getNote returns null for an out-of-range position, and that null is passed on as is.
        startActivity(ReadActivity.createNoteIntent(this, book, adapter.getNote(position)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageCenter.removeHandler(handler);
        // Cancelling the load and removing the listener keeps a late result from calling back into
        // this finished activity.
        BookNoteManager.getInstance().cancelLoad(book.getBookId());
        BookNoteManager.getInstance().removeListener(this);
    }

    /**
     * List.remove matches by BookReadNote.equals, so the argument need not be the same instance
     * held in the list.
     */
    public void removeNote(BookReadNote note) {
        if (note != null) {
            notes.remove(note);
            notesList.setAdapter(adapter);
            // 更新UI
            adapter.notifyDataSetChanged();
        }
    }

    public void updateNote(BookReadNote note) {
        if (note != null) {
            // A note is re-added only if an equal one was already present. A note not in the list
            // is not inserted, but the list is still re-sorted.
            if (notes.remove(note)) {
                // 如果有，先删除
                notes.add(note);
            }
            // 重新排序
            Collections.sort(notes, new NoteUpdateComparator(this));
            notesList.setAdapter(adapter);
            // 更新UI
            adapter.notifyDataSetChanged();
        }
    }

    public void showNoteDialog(BookReadNote noteData) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The dialog is given this activity through NoteDialogCallback and tracked in dialog, so
        // the next dialog request dismisses it.
        dialog = NoteDialogFactory.createNoteDialog(this, noteData, new NoteDialogCallback(this));
        dialog.show();
    }

    /**
     * Static, holding the activity only through a SoftReference, so MessageCenter's reference to
     * the handler does not pin the activity. Once get() returns null, messages are dropped. Only
     * message 4214, carrying a BookReadNote, is handled; other codes are ignored.
     */
    static class NotesHandler extends Handler {
        SoftReference<MyReadNotesActivity> activityRef;

        public NotesHandler(MyReadNotesActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new SoftReference<MyReadNotesActivity>(activity);
        }

        public void handleMessage(Message msg) {
            MyReadNotesActivity activity = activityRef == null ? null
                    : activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                case 4214:
                    activity.updateNote((BookReadNote) msg.obj);
                    break;
                }
            }
        }
    };

    private Handler handler;

    /**
     * Reads the outer notes list directly, so any change there needs notifyDataSetChanged to show.
     */
    class NotesAdapter extends BaseAdapter {

        MyReadNotesActivity activity() {
            return MyReadNotesActivity.this;
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return getNote(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id given to onItemClick carries no information; rows
            // are told apart by position.
            return 0;
        }

        /**
         * Returns null instead of throwing for a position outside 0..size-1.
         */
        public BookReadNote getNote(int position) {
            return (position >= 0 && position < notes.size()) ? notes
                    .get(position) : null;
        }

        /**
         * Each row view is inflated once and then recycled. The NoteViewHolder stored as its tag
         * is rebound to the note at the new position.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.rv3_book_note_list_item, null);
                view.setTag(new NoteViewHolder(view));
            }
            NoteViewHolder holder = (NoteViewHolder) view.getTag();
            holder.bind(getNote(position));
            return view;
        }

        /**
         * The click listeners are created once per row with this holder, so they act on whichever
         * note is bound at click time rather than the one bound first.
         */
        class NoteViewHolder {
            TextView contentView;
            TextView chapterTitleView;
            TextView userNoteView;
            TextView dateView;

            BookReadNote note;

            NoteViewHolder(View root) {
                contentView = (TextView) root.findViewById(R.id.txt_content);
                chapterTitleView = (TextView) root
                        .findViewById(R.id.note_chapter_title);
                dateView = (TextView) root.findViewById(R.id.note_date);
                userNoteView = (TextView) root.findViewById(R.id.txt_user_note);
                root.findViewById(R.id.v_note_container).setOnClickListener(
                        new NoteContainerClick(this, NotesAdapter.this));
                root.findViewById(R.id.v_edit).setOnClickListener(
                        new NoteEditClick(this, NotesAdapter.this));
                root.findViewById(R.id.v_delete).setOnClickListener(
                        new NoteDeleteClick(this, NotesAdapter.this));
                // When sharing is off, the share button and its divider are hidden and get no
                // listener.
                if (CommonParams.useShare) {
                    root.findViewById(R.id.v_share).setOnClickListener(
                            new NoteShareClick(this, NotesAdapter.this));
                } else {
                    root.findViewById(R.id.note_share_line).setVisibility(
                            View.GONE);
                    root.findViewById(R.id.v_share).setVisibility(View.GONE);
                }
            }

            void bind(BookReadNote note) {
                // Stored so the row's click handlers can reach the note after rebinding.
                this.note = note;
                chapterTitleView.setText(note.title);
                this.dateView.setText(DateUtil.format(note.lastUpateDate, null));
                this.contentView.setText(note.bookContent);
                userNoteView.setText(note.noteContent);
            }

        }
    }

    /**
     * Shows a progress text while deleting one note. onSuccess removes the note from the list and
     * sends message 4213; onError shows a toast.
     */
    class DeleteNoteTask extends ProgressTask {
        private BookReadNote note;

        public DeleteNoteTask(BookReadNote noteData) {
            super(MyReadNotesActivity.this, "正在删除..");
            this.note = noteData;
        }

        @Override
        protected boolean runInBackground(Object... params) throws ErrorMsgException {
            LogUtils.debug("Note", "noteData.note_id:" + note.note_Id);

            // notes with a local id were never uploaded, so only the local copy is removed
            boolean ret = !note.note_Id.startsWith("l") ? ReaderApiClient.deleteNote(note.note_Id) : true;
            // The local database copy is deleted only when the server delete succeeded or the note
            // is local-only. A database error is only printed and does not change the returned
            // result.
            if (ret) {
                try {
                    GlobalApp.getInstance().getDataHelper().delete(note);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        @Override
        protected void onSuccess() {
            ToastUtil.show(MyReadNotesActivity.this, "删除成功");
            MyReadNotesActivity.this.removeNote(note);

            // Message 4213 informs other MessageCenter handlers of the deletion. This activity's
            // own handler reacts only to 4214.
            Message msg = Message.obtain();
            msg.what = 4213;
            msg.obj = note;
            MessageCenter.sendMessage(msg);
        }

        @Override
        protected void onError(String msg) {
            // Falls back to a generic failure text when the error message is null or empty.
            ToastUtil.show(MyReadNotesActivity.this, TextUtils.isEmpty(msg) ? "操作失败！" : msg);
        }

    }

    /**
     * Created lazily by showShareDialog and reused afterwards; onKeyDown checks it first.
     */
    private SharePanel sharePanel = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the SharePanel is showing it consumes key presses such as back before the activity
        // sees them.
        if (sharePanel != null && sharePanel.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any open dialog is replaced. The note goes to DeleteConfirmListener, which handles the
     * user's choice.
     */
    public void showDeleteDialog(final BookReadNote noteData) {
        if (dialog != null) {
            dialog.dismiss();
        }

        BaseAlertDialog d = new BaseAlertDialog(this, new DeleteConfirmListener(this, noteData), BaseAlertDialog.HopeBtn.NONE);
        this.dialog = d;
        d.setTitle(R.string.txt_delete_note_title);
        d.setMessage(R.string.txt_delete_note_msg);
        d.show();
    }

    public void showShareDialog(BookReadNote noteData) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // One panel is kept per activity, so repeated shares reuse it.
        if (sharePanel == null) {
            sharePanel = new SharePanel(this);
        }
        // Shares the whole book through SharePanel; the note passed in is not used.
        sharePanel.show(book);
    }
}

package com.ixneren.reader.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.MessageCenter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reading notes of books. A book's notes are fetched from the server's note API into the
 * local database, which then answers (alone, when the server can't be reached). The notes the
 * note dialog makes (message 4212) and edits (4214) go to the server and into the database. A
 * note the server never got has an id starting with "l" and lives in the database only.
 */
public class BookNoteManager {

    /**
     * Told of each book's load; see loadNotes.
     */
    public interface BookNoteListener {
        /** Told on the main thread; bookId says whose notes these are. */
        void onNotesLoaded(boolean success, String bookId, List<BookReadNote> notes);

        /** True for a listener that is dropped after its first answer. */
        boolean isRunngingOnce();
    }

    private static BookNoteManager instance;

    /**
     * One worker thread, so loads and saves run in the order they are queued.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * On the main looper: results are delivered and the dialog's messages handled on the main
     * thread.
     */
    private final Handler handler = new NoteHandler();
    private final List<BookNoteListener> listeners = new ArrayList<BookNoteListener>();
    /** The notes of each book loaded; the open book's model holds the same list. */
    private final Map<String, List<BookReadNote>> bookNotes = new HashMap<String, List<BookReadNote>>();
    /** The load running for each book; a cancelled load is no longer here and tells no one. */
    private final Map<String, Object> loads = new HashMap<String, Object>();

    public static synchronized BookNoteManager getInstance() {
        if (instance == null) {
            instance = new BookNoteManager();
        }
        return instance;
    }

    /** From now on the notes the note dialog saves are kept. */
    public void init() {
        MessageCenter.addHandler(handler);
    }

    public void addListener(BookNoteListener listener) {
        synchronized (listeners) {
            // Adding a listener twice has no effect.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(BookNoteListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Listeners hear the book's notes when they are in; a newer load replaces a running one. */
    public void loadNotes(final String bookId) {
        // A fresh token per call; only the load whose token is still in loads is delivered.
        final Object load = new Object();
        synchronized (loads) {
            // Replaces any running load's token for this book, so that older result is dropped.
            loads.put(bookId, load);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker; delivery is posted back to the main thread.
                final List<BookReadNote> notes = readNotes(bookId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(bookId, load, notes);
                    }
                });
            }
        });
    }

    public void cancelLoad(String bookId) {
        synchronized (loads) {
            loads.remove(bookId);
        }
    }

    /** The book is closed: its notes are no longer held. */
    public void unloadNotes(String bookId) {
        // Cancelled first, so a load still running can't put the notes back.
        cancelLoad(bookId);
        synchronized (bookNotes) {
            bookNotes.remove(bookId);
        }
    }

    private void deliver(String bookId, Object load, List<BookReadNote> notes) {
        synchronized (loads) {
            // A replaced or cancelled load is neither stored nor told.
            if (loads.get(bookId) != load) {
                return;
            }
            // Taken out so a later cancelLoad finds nothing for this book.
            loads.remove(bookId);
        }
        // A failed read keeps the notes already held; listeners hear false and null.
        if (notes != null) {
            synchronized (bookNotes) {
                bookNotes.put(bookId, notes);
            }
        }
        List<BookNoteListener> told;
        synchronized (listeners) {
            // Copied so listeners, such as run-once ones, can be removed while the loop runs.
            told = new ArrayList<BookNoteListener>(listeners);
        }
        for (BookNoteListener listener : told) {
            // Every listener hears every book's result; bookId tells them apart.
            listener.onNotesLoaded(notes != null, bookId, notes);
            if (listener.isRunngingOnce()) {
                removeListener(listener);
            }
        }
    }

    private static Dao<BookReadNote, String> dao() throws SQLException {
        return GlobalApp.getInstance().getDataHelper().getDao(BookReadNote.class);
    }

    /** The server's notes replace the copies kept of them; null when the database fails. */
    private List<BookReadNote> readNotes(String bookId) {
        try {
            Dao<BookReadNote, String> dao = dao();
            try {
                List<BookReadNote> fromServer = ReaderApiClient.getNotesByBookId(bookId);
                DeleteBuilder<BookReadNote, String> delete = dao.deleteBuilder();
                // Deletes this book's server notes only; notes whose id starts with "l" never
                // reached the server and stay.
                delete.where().eq("bookId", new SelectArg(bookId)).and().not().like("note_Id", new SelectArg("l%"));
                delete.delete();
                for (BookReadNote note : fromServer) {
                    dao.createOrUpdate(note);
                }
            } catch (ErrorMsgException e) {
                // Server unreachable: the database is left as it was and answers alone.
                e.printStackTrace();
            }
            // Local-only notes come back together with the server's.
            return dao.queryBuilder().where().eq("bookId", new SelectArg(bookId)).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // A database failure gives null, which deliver treats as a failed load.
            return null;
        }
    }

    /** A new note takes the id the server gives it, or a local one when the server refuses. */
    private void save(BookReadNote note, boolean isNew) {
        if (isNew) {
            try {
                // The note takes the id the server gives it.
                note.note_Id = ReaderApiClient.createNote(note);
            } catch (ErrorMsgException e) {
                e.printStackTrace();
                // The "l" prefix keeps the note through later loads and its edits off the server:
                // "12" becomes "l12", and a null id becomes "lnull".
                note.note_Id = "l" + note.note_Id;
            }
        } else if (!note.note_Id.startsWith("l")) {
            // Local-only notes are updated in the database only.
            try {
                ReaderApiClient.updateNote(note);
            } catch (ErrorMsgException e) {
                e.printStackTrace();
            }
        }
        try {
            // Stored whatever the server answered, so the note is kept locally either way.
            dao().createOrUpdate(note);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private class NoteHandler extends Handler {
        NoteHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the note dialog's create (4212) and edit (4214) messages are handled.
            if (msg.what != 4212 && msg.what != 4214) {
                return;
            }
            final BookReadNote note = (BookReadNote) msg.obj;
            final boolean isNew = msg.what == 4212;
            if (isNew) {
                synchronized (bookNotes) {
                    // A new note joins the held list right away, before it has a server id;
                    // contains keeps a repeated message from adding it twice.
                    List<BookReadNote> notes = bookNotes.get(note.bookId);
                    if (notes != null && !notes.contains(note)) {
                        notes.add(note);
                    }
                }
            }
            // Server and database work goes to the worker, after any load already queued.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    save(note, isNew);
                }
            });
        }
    }
}

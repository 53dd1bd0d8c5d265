package org.geometerplus.fbreader.bookmodel;

import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.LocalNote;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.ReadBook;

/**
 * What is known of the open book: the book itself, its table of contents, its bookmarks and its
 * notes.
 */
public class BookModel {
	public final ReadBook Book;
	public final TOCTree TOCTree = new TOCTree();
	/** False while the book's chapter list and notes are being loaded. */
	public volatile boolean mLoaded;
	private List<Bookmark> myBookmarks;
	private List<BookReadNote> myNotes = new ArrayList<BookReadNote>();
	private final List<LocalNote> myLocalNotes = new ArrayList<LocalNote>();

	public BookModel(ReadBook book) {
		Book = book;
	}

	/** Reads the book's bookmarks from the database again; the argument is not used. */
	public synchronized void loadBookmarks(Object unused) {
		// A copy-on-write list: drawing can walk it while other threads add or remove, each change
		// copying the array.
		myBookmarks = new CopyOnWriteArrayList<Bookmark>(SQLiteBooksDatabase.Instance().loadBookmarks(Book));
	}

	/**
	 * The book's bookmarks, read on first use; callers add to and remove from this list on any
	 * thread while pages are drawn from it.
	 */
	public synchronized List<Bookmark> getAllBookmarks() {
		if (myBookmarks == null) {
			loadBookmarks(null);
		}
		return myBookmarks;
	}

	/** The book's notes; callers remove from this list. */
	public List<BookReadNote> getAllNotes() {
		// The list last given to setBookNotes, not a copy of it.
		return myNotes;
	}

	public void setBookNotes(List<BookReadNote> notes) {
		myNotes = notes;
	}

	/** The underlined passages kept on this device only. */
	public List<LocalNote> getAllLocalUnderLineBlocks() {
		return myLocalNotes;
	}

	/** The book is closed. */
	public void destroy() {
		// Only marks the model unloaded; its bookmarks and notes are kept.
		mLoaded = false;
	}
}

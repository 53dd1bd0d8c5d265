package org.geometerplus.android.fbreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

/**
 * The reader's own database: the bookmarks of every book, kept by the book's id (its shelf id, or
 * the path of its file).
 */
public class SQLiteBooksDatabase extends SQLiteOpenHelper {
	/**
	 * Replaced, not reused, when the application context is no longer the same object.
	 */
	private static SQLiteBooksDatabase ourInstance;

	/** The database of the application the reading window belongs to. */
	public static synchronized SQLiteBooksDatabase Instance() {
		Context context = ZLApplication.Instance().getAppContext().getApplicationContext();
		if (ourInstance == null || ourInstance.myContext != context) {
			ourInstance = new SQLiteBooksDatabase(context);
		}
		return ourInstance;
	}

	private final Context myContext;

	private SQLiteBooksDatabase(Context context) {
		super(context, "books.db", null, 1);
		myContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Bookmarks(bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT NOT NULL, "
				+ "tag TEXT, title TEXT, paragraph INTEGER, element INTEGER, char INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Must give the same key as ReadBook.positionOption and SelectionNoteAction, or a book's
	 * bookmarks would be kept under another key than its position and notes.
	 */
	private static String bookId(ReadBook book) {
		return book.File.getShelfBook() != null ? book.File.getShelfBook().getBookId() : book.File.getPath();
	}

	/** The book's bookmarks in the order they were made. */
	public synchronized List<Bookmark> loadBookmarks(ReadBook book) {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		Cursor cursor = getReadableDatabase().query("Bookmarks",
				new String[] { "bookmark_id", "tag", "title", "paragraph", "element", "char" },
				"book_id = ?", new String[] { bookId(book) }, null, null, "bookmark_id");
		try {
			while (cursor.moveToNext()) {
				// Column indexes follow the projection above: 3 paragraph, 4 element, 5 char; 1 is
				// the tag, the chapter id.
				ZLTextFixedPosition position = new ZLTextFixedPosition(cursor.getInt(3), cursor.getInt(4), cursor.getInt(5));
				position.setTag(cursor.getString(1));
				Bookmark bookmark = new Bookmark(position, cursor.getString(2));
				bookmark.setId(cursor.getLong(0));
				bookmarks.add(bookmark);
			}
		} finally {
			cursor.close();
		}
		return bookmarks;
	}

	/** Keeps the bookmark under the book and gives it its row id. */
	public synchronized void saveBookmark(ReadBook book, Bookmark bookmark) {
		ContentValues values = new ContentValues();
		values.put("book_id", bookId(book));
		values.put("tag", bookmark.getTag());
		values.put("title", bookmark.getBookTitle());
		values.put("paragraph", bookmark.getParagraphIndex());
		values.put("element", bookmark.getElementIndex());
		values.put("char", bookmark.getCharIndex());
		// insert gives -1 when the row could not be written, so the bookmark then keeps the id of
		// an unsaved one.
		bookmark.setId(getWritableDatabase().insert("Bookmarks", null, values));
	}

	public synchronized void deleteBookmark(Bookmark bookmark) {
		// A bookmark never saved has id -1, which matches no row.
		getWritableDatabase().delete("Bookmarks", "bookmark_id = ?", new String[] { String.valueOf(bookmark.getId()) });
	}
}

package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * A marked page: the position of its first character, tagged with the chapter id, and the name
 * of that chapter. A saved bookmark has the id of its row in the books database.
 */
public class Bookmark extends ZLTextFixedPosition {
	private final String myBookTitle;
	/**
	 * -1 until SQLiteBooksDatabase.saveBookmark gives it a row id, and after an insert that
	 * failed.
	 */
	private long myId = -1;

	public Bookmark(ZLTextPosition position, String bookTitle) {
		super(position);
		myBookTitle = bookTitle;
	}

	public String getBookTitle() {
		return myBookTitle;
	}

	public long getId() {
		return myId;
	}

	public void setId(long id) {
		myId = id;
	}
}

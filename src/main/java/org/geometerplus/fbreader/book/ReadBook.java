package org.geometerplus.fbreader.book;

import android.text.TextUtils;

import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.fbreader.formats.BuiltinFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * The book being read: its file, its title (the name of the chapter being read, for chapter
 * books), the reader that reads it and the place reading stopped, kept between sessions.
 */
public class ReadBook {
	public final ZLFile File;
	private volatile String myTitle;
	private BookReader myReader;

	protected ReadBook(ZLFile file) {
		File = file;
	}

	/** A book of the kind the file is, with its meta info read by the plugin. */
	public static ReadBook getByFile(ZLFile file, BuiltinFormatPlugin plugin) {
		ReadBook book;
		// Tested before ZLTxtFile, so a file passing both tests becomes an online chapter book.
		if (file instanceof ZL17KPlainTxtFile) {
			book = new M17kPlainTxtBook(file);
		} else if (file instanceof ZLTxtFile) {
			book = new MTxtBook(file);
		} else {
			book = new ReadBook(file);
		}
		plugin.readMetainfo(book);
		return book;
	}

	public String getTitle() {
		return myTitle;
	}

	public void setTitle(String title) {
		myTitle = title;
	}

	public BookReader getReader() {
		return myReader;
	}

	public void setReader(BookReader reader) {
		myReader = reader;
	}

	private ZLStringOption positionOption() {
		// Same key as the bookmarks database, so a book's position and bookmarks are found by one
		// id.
		String key = File.getShelfBook() != null ? File.getShelfBook().getBookId() : File.getPath();
		return new ZLStringOption("BookPosition", key, "");
	}

	/** Where reading stopped last time, tagged with its chapter id, or null. */
	public ZLTextPosition getStoredPosition() {
		// Stored as "paragraph,element,char,tag", e.g. "12,3,0,c45". The limit of 4 keeps a tag
		// holding commas whole; the empty default splits into one part and gives null.
		String[] parts = positionOption().getValue().split(",", 4);
		if (parts.length < 4) {
			return null;
		}
		// A part that is not a number throws NumberFormatException.
		ZLTextFixedPosition position = new ZLTextFixedPosition(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		// A position with no tag is stored with an empty one and read back as null.
		position.setTag(TextUtils.isEmpty(parts[3]) ? null : parts[3]);
		return position;
	}

	/** Keeps the position for the next session; null is ignored. */
	public void storePosition(ZLTextPosition position) {
		if (position != null) {
			positionOption().setValue(position.getParagraphIndex() + "," + position.getElementIndex() + ","
					+ position.getCharIndex() + "," + (position.getTag() != null ? position.getTag() : ""));
		}
	}
}

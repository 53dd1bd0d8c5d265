package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/** Reads one format of book. */
public abstract class BuiltinFormatPlugin {
	/** Joins the plugin to the reader that asks it for text and to the open book. */
	public abstract void init(BookReader reader, BookModel model);

	/** Reads the file's text; the result goes to the reader. */
	public abstract void readModel(ZLFile file, BookModel model) throws BookReadingException;

	/**
	 * Fills in the book's metadata; the plugins here set only its title.
	 */
	public abstract void readMetainfo(ReadBook book) throws BookReadingException;
}

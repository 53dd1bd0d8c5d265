package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.IChapterReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/** A local TXT book, read chapter by chapter. */
public class MTxtBook extends ReadBook implements IChapterReadBook {
	MTxtBook(ZLFile file) {
		super(file);
	}

	@Override
	public BasicChapterReader getReader() {
		// The cast fails unless the book's reader was set to a BasicChapterReader.
		return (BasicChapterReader) super.getReader();
	}
}

package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.formats.IChapterReadBook;
import org.geometerplus.fbreader.formats.m17k.MTxtNovelReader;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/** An online book, read chapter by chapter. */
public class M17kPlainTxtBook extends ReadBook implements IChapterReadBook {
	M17kPlainTxtBook(ZLFile file) {
		super(file);
	}

	@Override
	public MTxtNovelReader getReader() {
		// The cast fails unless the book's reader was set to an MTxtNovelReader.
		return (MTxtNovelReader) super.getReader();
	}
}

package org.geometerplus.fbreader.formats.oeb;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/** A local EPUB book, read whole as one text with its table of contents (see OEBPlugin). */
public class MEPubReader extends BookReader {
	/**
	 * Adds nothing to BookReader; OEBPlugin does all the EPUB work.
	 */
	public MEPubReader(FBReaderApp application, ZLFile file) {
		super(application, file);
	}
}

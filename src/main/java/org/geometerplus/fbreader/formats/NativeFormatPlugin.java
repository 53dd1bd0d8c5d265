package org.geometerplus.fbreader.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.core.encodings.EncodingCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.SystemInfo;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Reads a plain UTF-8 text file into a model: each non-blank line is a paragraph. A file that is
 * not there (a chapter not downloaded yet) gives an empty model that is not loaded.
 */
public abstract class NativeFormatPlugin extends BuiltinFormatPlugin {
	protected BookReader myBookReader;
	protected BookModel myBookModel;

	protected NativeFormatPlugin(SystemInfo systemInfo, String fileType) {
	}

	public String readAnnotation(ZLFile file) {
		return null;
	}

	public int priority() {
		return 0;
	}

	public EncodingCollection supportedEncodings() {
		return null;
	}

	/** The book's title is its name until a chapter's name takes its place. */
	@Override
	public void readMetainfo(ReadBook book) throws BookReadingException {
		book.setTitle(book.File.getBookName());
	}

	@Override
	public void init(BookReader reader, BookModel model) {
		myBookReader = reader;
		myBookModel = model;
		// The book keeps the reader as well, so code that holds only the book can reach it.
		model.Book.setReader(reader);
	}

	@Override
	public void readModel(ZLFile file, BookModel model) throws BookReadingException {
		List<String> paragraphs = new ArrayList<String>();
		File f = new File(file.getPath());
		if (f.exists()) {
			try {
				// Always UTF-8. Lines are trimmed and blank ones dropped, so "  a \n\n b" gives
				// ["a", "b"].
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				try {
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						line = line.trim();
						if (!line.isEmpty()) {
							paragraphs.add(line);
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// Only the message is kept, not the cause.
				throw new BookReadingException(e.getMessage());
			}
		}
		// A missing file still yields a model: empty, and flagged by exists() as not loaded.
		myBookReader.onCreateTextModelSuccess(new ZLTextModel(file.getPath(), paragraphs, f.exists()));
	}
}

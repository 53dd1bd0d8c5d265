package org.geometerplus.android.fbreader;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

/**
 * Makes a note of the selected text, in the book and chapter being read, and opens it in the
 * note dialog to be written and kept.
 */
public class SelectionNoteAction extends FBAndroidAction {
	public SelectionNoteAction(ReadActivity baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		ZLTextSelection selection = Reader.getTextView().getEditSelection();
		// Nothing happens without a selection or an open book.
		if (selection == null || Reader.Model == null) {
			return;
		}
		String text = Reader.getTextView().getSelectedText();
		ReadBook book = Reader.Model.Book;
		// Same key as SQLiteBooksDatabase.bookId and the stored reading position.
		String bookId = book.File.getShelfBook() != null ? book.File.getShelfBook().getBookId() : book.File.getPath();
		// A book not read by chapter, or with no chapter being read, gets an empty chapter id and
		// its own title as chapter name.
		String chapterId = "";
		String chapterName = book.getTitle();
		if (Reader.getBookReader() instanceof BasicChapterReader) {
			Chapter chapter = ((BasicChapterReader) Reader.getBookReader()).getReadingChapter();
			if (chapter != null) {
				chapterId = chapter.getId();
				chapterName = chapter.getName();
			}
		}
		BookReadNote note = BookReadNote.createReadNodeData(bookId, book.File.getBookName(), chapterId, chapterName, text, selection);
		// The note is built from the selection before the selection is ended.
		endSelection();
		BaseActivity.showNoteDialog(note);
	}
}

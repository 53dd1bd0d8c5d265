package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

/**
 * One chapter of a local TXT book. The book id is the path of the TXT file; the chapter's path is
 * that path with the chapter id after a '#'.
 */
public class ZLTxtFile extends ZLFile {
	private final String myBookId;
	private final String myBookName;
	private String myChapterId;
	private String myChapterName;

	public ZLTxtFile(String bookId, String bookName, String chapterId, String chapterName) {
		super(null);
		myBookId = bookId;
		myBookName = bookName;
		myChapterId = chapterId;
		myChapterName = chapterName;
	}

	@Override
	public String getPath() {
		// Book "/sdcard/book.txt" with chapter "3" gives "/sdcard/book.txt#3", so each chapter of
		// one book has its own path.
		return myBookId + "#" + myChapterId;
	}

	@Override
	public boolean exists() {
		// Checks the TXT file itself, because the path with '#' names no file on disk.
		return myBookId != null && new File(myBookId).exists();
	}

	@Override
	public String getBookName() {
		// Without a name, the path "/sdcard/book.txt#3" gives "book", unless the shelf book has a
		// name.
		return myBookName != null ? myBookName : super.getBookName();
	}

	public String getBookId() {
		return myBookId;
	}

	public String getChapterId() {
		return myChapterId;
	}

	public void setChapterId(String chapterId) {
		myChapterId = chapterId;
	}

	@Override
	public String getChapterName() {
		return myChapterName;
	}

	public void setChapterName(String chapterName) {
		myChapterName = chapterName;
	}
}

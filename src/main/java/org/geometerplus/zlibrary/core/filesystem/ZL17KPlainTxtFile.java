package org.geometerplus.zlibrary.core.filesystem;

import com.ixneren.readerapi.entity.Chapter;

/**
 * One chapter of an online book, at the path of its file in the chapter store; exists() tells
 * whether it has been downloaded there.
 */
public class ZL17KPlainTxtFile extends ZLFile {
	private String myBookId;
	private String myBookName;
	private String myChapterId;
	private String myChapterName;

	public ZL17KPlainTxtFile(String bookId, String bookName, String chapterId, String chapterName) {
		// There is no fixed path. getPath() builds it from the current ids, so equals and hashCode
		// change when the book or chapter id is set.
		super(null);
		myBookId = bookId;
		myBookName = bookName;
		myChapterId = chapterId;
		myChapterName = chapterName;
	}

	@Override
	public String getPath() {
		// Built from the ids on each call, so it always follows the latest setBookId or
		// setChapterId.
		return Chapter.getFilePath(myBookId, myChapterId);
	}

	@Override
	public String getBookName() {
		return myBookName;
	}

	public void setBookName(String bookName) {
		myBookName = bookName;
	}

	public String getBookId() {
		return myBookId;
	}

	public void setBookId(String bookId) {
		myBookId = bookId;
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

package com.ixneren.readerapi.entity;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ChapterData;
import com.ixneren.readerapi.file.BookFileUtil;
import com.cysanor.common.AppPaths;

import java.io.File;
import java.io.Serializable;

/**
 * A catalogue entry of an online book, and the store of the chapter files: a chapter's text is kept
 * as BOOK_DIR/&lt;bookId&gt;/&lt;chapterId&gt;.txt, the same name it has in assets/book_data/&lt;bookId&gt;/
 * for the bundled book.
 */
public class Chapter implements Serializable {

	/**
	 * Kept fixed so serialized chapters still read after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String bookId;
	private int isRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * Equal by id; the book ids count only when both are set, since catalogue entries carry none.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Chapter)) {
			return false;
		}
		Chapter c = (Chapter) o;
		// A null id equals only the same object. For example, id "12" with book "7" equals id "12"
		// with no book, but not id "12" with book "8".
		return id != null && id.equals(c.id)
				&& (bookId == null || c.bookId == null || bookId.equals(c.bookId));
	}

	@Override
	public int hashCode() {
		// Hashes the id alone, so chapters that are equal despite their book ids share a hash.
		return id == null ? 0 : id.hashCode();
	}

	public static String getFileName(String chapterId) {
		return chapterId + ".txt";
	}

	public static String getFilePath(String bookId, String chapterId) {
		// BOOK_DIR "/b", book "7" and chapter "12" give "/b/7/12.txt".
		return AppPaths.BOOK_DIR + "/" + bookId + "/" + getFileName(chapterId);
	}

	/**
	 * The chapter's file is in the book directory, or ships with the app's assets.
	 */
	public static boolean hasDownload(String bookId, String chapterId) {
		// The book directory is checked first, then the bundled assets.
		return isInBookPath(bookId, chapterId)
				|| GlobalApp.getApp().hasUrlInGroup(bookId, getFileName(chapterId));
	}

	public static boolean isInBookPath(String bookId, String chapterId) {
		// isFile, so a directory of that name does not count as a download.
		return new File(getFilePath(bookId, chapterId)).isFile();
	}

	/**
	 * Writes the chapter's bytes to its file; the loader passes the book id as the chapter title.
	 * A chapter without bytes (a pay page) is not stored.
	 */
	public static void saveChapterContent(ChapterData chapterData) {
		if (chapterData == null || chapterData.getData() == null) {
			return;
		}
		// writeBytes makes the book's directory and leaves no file when the write fails.
		BookFileUtil.writeBytes(getFilePath(chapterData.getChapterTitle(), chapterData.getChapterId()),
				chapterData.getData());
	}
}

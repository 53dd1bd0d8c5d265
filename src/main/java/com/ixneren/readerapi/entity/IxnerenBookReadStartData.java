package com.ixneren.readerapi.entity;

import com.ixneren.readerapi.beans.ShelfItemBook;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.io.Serializable;

/**
 * The extra ReadActivity opens a book with; the book's id and name are its shelf book's.
 */
public class IxnerenBookReadStartData implements Serializable {

	/**
	 * Sent as a Serializable extra, so each field's type must be serializable too.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * sourceType is public and read directly.
	 */
	public SOURCE_TYPE sourceType;
	private String chapterId;
	private String chapterName;
	private ZLTextPosition startPosition;
	private ShelfItemBook shelfBook;

	public void setSourceType(SOURCE_TYPE sourceType) {
		this.sourceType = sourceType;
	}

	public String getBookId() {
		// Book id and name are null until a shelf book is set.
		return shelfBook == null ? null : shelfBook.getBookId();
	}

	public String getBookName() {
		return shelfBook == null ? null : shelfBook.getName();
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public ZLTextPosition getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(ZLTextPosition startPosition) {
		this.startPosition = startPosition;
	}

	public ShelfItemBook getShelfBook() {
		return shelfBook;
	}

	public void setShelfBook(ShelfItemBook shelfBook) {
		this.shelfBook = shelfBook;
	}
}

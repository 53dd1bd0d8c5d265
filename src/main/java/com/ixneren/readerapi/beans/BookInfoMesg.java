package com.ixneren.readerapi.beans;

/**
 * The notice that a book's copyright has expired, and whether the user has read it.
 */
public class BookInfoMesg {
	public String copyRightTime;
	private String bookId;
	private boolean read;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}

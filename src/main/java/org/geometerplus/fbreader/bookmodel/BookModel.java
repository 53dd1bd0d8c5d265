package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.ReadBook;

/** What is known of the open book: the book itself and its table of contents. */
public class BookModel {
	public final ReadBook Book;
	public final TOCTree TOCTree = new TOCTree();
	/** False while the book's chapter list and notes are being loaded. */
	public volatile boolean mLoaded;

	public BookModel(ReadBook book) {
		Book = book;
	}

	/** The book is closed. */
	public void destroy() {
		mLoaded = false;
	}
}

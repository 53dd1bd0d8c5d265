package org.geometerplus.fbreader.formats;

/** A book read chapter by chapter. */
public interface IChapterReadBook {
	/**
	 * The reader that serves this book's chapters.
	 */
	BasicChapterReader getReader();
}

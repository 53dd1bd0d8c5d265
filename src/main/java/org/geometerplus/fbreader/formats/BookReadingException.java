package org.geometerplus.fbreader.formats;

/** A book or chapter could not be read; the message says why. */
public class BookReadingException extends RuntimeException {
	/**
	 * Unchecked, so code that throws it need not declare it.
	 */
	public BookReadingException(String message) {
		super(message);
	}
}

package org.geometerplus.zlibrary.text.view;

/**
 * The start of a page as the view hands it out; a copy keeps it after the page moves on.
 */
public class ZLTextWordCursor extends ZLTextFixedPosition {
	public ZLTextWordCursor(ZLTextPosition position) {
		super(position);
	}
}

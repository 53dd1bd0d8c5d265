package org.geometerplus.zlibrary.text.view;

import java.io.Serializable;

/**
 * A place in a text model. The tag names the chapter the position belongs to (a chapter id), or
 * is null.
 */
public abstract class ZLTextPosition implements Serializable, Comparable<ZLTextPosition> {
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	public abstract String getTag();

	public boolean samePositionAs(ZLTextPosition position) {
		// The tag is ignored: the same paragraph, element and char in two chapters count as the
		// same position. The argument of compareTo must not be null.
		return position != null && compareTo(position) == 0;
	}

	@Override
	public int compareTo(ZLTextPosition position) {
		// Ordered by paragraph, then element, then char, so (2,5,0) comes before (3,0,0).
		// Comparing with < instead of subtracting cannot overflow, even with Integer.MAX_VALUE.
		if (getParagraphIndex() != position.getParagraphIndex()) {
			return getParagraphIndex() < position.getParagraphIndex() ? -1 : 1;
		}
		if (getElementIndex() != position.getElementIndex()) {
			return getElementIndex() < position.getElementIndex() ? -1 : 1;
		}
		return getCharIndex() < position.getCharIndex() ? -1 : (getCharIndex() == position.getCharIndex() ? 0 : 1);
	}
}

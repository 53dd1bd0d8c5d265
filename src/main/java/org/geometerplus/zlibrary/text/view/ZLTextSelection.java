package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * A run of selected characters, from the first to the last (both included). The id is given when
 * the selection is made; a note made from it keeps that id.
 */
public class ZLTextSelection {
	/**
	 * Milliseconds since the epoch, so two selections made in the same millisecond get the same
	 * id.
	 */
	public String id = String.valueOf(System.currentTimeMillis());
	private ZLColor myStyleColor = new ZLColor(0x3D9BE9);
	private ZLTextFixedPosition myFirst;
	private ZLTextFixedPosition myLast;

	/**
	 * Package-private: only code in this package makes new selections.
	 */
	ZLTextSelection(ZLTextFixedPosition first, ZLTextFixedPosition last) {
		set(first, last);
	}

	/** A selection made again from a note: its id, colour and the two ends it kept. */
	public ZLTextSelection(String id, ZLColor styleColor, ZLTextRegion.Soul mostLeft, ZLTextRegion.Soul mostRight) {
		// Both ends get char index 0; only paragraph and element count, since an element is one
		// character.
		this.id = id;
		myStyleColor = styleColor;
		set(new ZLTextFixedPosition(mostLeft.ParagraphIndex, mostLeft.StartElementIndex, 0),
				new ZLTextFixedPosition(mostRight.ParagraphIndex, mostRight.EndElementIndex, 0));
	}

	/** Sets both ends, in whichever order they come. */
	void set(ZLTextFixedPosition a, ZLTextFixedPosition b) {
		// Equal ends keep the order they were given in.
		if (a.compareTo(b) <= 0) {
			myFirst = a;
			myLast = b;
		} else {
			myFirst = b;
			myLast = a;
		}
	}

	ZLTextFixedPosition getFirst() {
		return myFirst;
	}

	ZLTextFixedPosition getLast() {
		return myLast;
	}

	public ZLColor getStyleColor() {
		return myStyleColor;
	}

	public ZLTextRegion.Soul getMostLeftSoul() {
		// Start and end are the same character, so each end Soul holds a single element.
		return new ZLTextRegion.Soul(myFirst.ParagraphIndex, myFirst.ElementIndex, myFirst.ElementIndex);
	}

	public ZLTextRegion.Soul getMostRightSoul() {
		return new ZLTextRegion.Soul(myLast.ParagraphIndex, myLast.ElementIndex, myLast.ElementIndex);
	}
}

package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

/**
 * The style all text is drawn in.
 */
public class ZLTextBaseStyle {
	/** Font size in density-independent pixels. */
	public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", 12, 40, 20);
}

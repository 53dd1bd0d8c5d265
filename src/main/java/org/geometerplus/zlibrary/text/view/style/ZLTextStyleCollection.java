package org.geometerplus.zlibrary.text.view.style;

public class ZLTextStyleCollection {
	private static ZLTextStyleCollection ourInstance;

	/**
	 * Synchronized so that two threads calling this first still share one collection and one base
	 * style.
	 */
	public static synchronized ZLTextStyleCollection Instance() {
		if (ourInstance == null) {
			ourInstance = new ZLTextStyleCollection();
		}
		return ourInstance;
	}

	private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}

package org.geometerplus.zlibrary.core.library;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public abstract class ZLibrary {
	private static ZLibrary ourImplementation;

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	/** "portrait" or "landscape". */
	public final ZLStringOption OrientationOption = new ZLStringOption("LookNFeel", "Orientation", "portrait");

	protected ZLibrary() {
		// Instance() returns the most recently constructed library.
		ourImplementation = this;
	}
}

package org.geometerplus.zlibrary.core.util;

/**
 * An opaque RGB colour; any alpha bits in the int form are dropped.
 */
public final class ZLColor {
	private final int myIntValue;

	public ZLColor(int intValue) {
		// 0xFF3D9BE9 becomes 0x3D9BE9, so colours that differ only in alpha are equal in value.
		myIntValue = intValue & 0xFFFFFF;
	}

	public ZLColor(int r, int g, int b) {
		// Each component is masked to 0..255, so r = 256 counts as 0.
		this(((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
	}

	public int getIntValue() {
		return myIntValue;
	}
}

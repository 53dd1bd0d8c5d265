package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLColorOption extends ZLOption {
	public ZLColorOption(String group, String name, ZLColor defaultValue) {
		// Stored as the decimal RGB int: white is "16777215".
		super(group, name, String.valueOf(defaultValue.getIntValue()));
	}

	public ZLColor getValue() {
		// A stored value that is not a decimal int throws NumberFormatException.
		return new ZLColor(Integer.parseInt(getConfigValue()));
	}

	public void setValue(ZLColor value) {
		setConfigValue(String.valueOf(value.getIntValue()));
	}
}

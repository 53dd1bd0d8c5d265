package org.geometerplus.zlibrary.core.options;

public class ZLIntegerOption extends ZLOption {
	public ZLIntegerOption(String group, String name, int defaultValue) {
		super(group, name, String.valueOf(defaultValue));
	}

	public int getValue() {
		// A stored value that is not a decimal int throws NumberFormatException.
		return Integer.parseInt(getConfigValue());
	}

	public void setValue(int value) {
		setConfigValue(String.valueOf(value));
	}
}

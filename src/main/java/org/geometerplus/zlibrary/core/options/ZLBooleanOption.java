package org.geometerplus.zlibrary.core.options;

public class ZLBooleanOption extends ZLOption {
	public ZLBooleanOption(String group, String name, boolean defaultValue) {
		super(group, name, String.valueOf(defaultValue));
	}

	public boolean getValue() {
		// Any stored text other than "true", in any case, reads as false.
		return Boolean.parseBoolean(getConfigValue());
	}

	public void setValue(boolean value) {
		setConfigValue(String.valueOf(value));
	}
}

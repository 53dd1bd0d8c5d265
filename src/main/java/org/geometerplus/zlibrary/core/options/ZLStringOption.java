package org.geometerplus.zlibrary.core.options;

public class ZLStringOption extends ZLOption {
	public ZLStringOption(String group, String name, String defaultValue) {
		super(group, name, defaultValue);
	}

	public String getValue() {
		return getConfigValue();
	}

	public void setValue(String value) {
		setConfigValue(value);
	}
}

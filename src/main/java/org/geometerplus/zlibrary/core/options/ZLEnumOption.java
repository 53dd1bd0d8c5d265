package org.geometerplus.zlibrary.core.options;

public class ZLEnumOption<T extends Enum<T>> extends ZLOption {
	private final T myDefaultValue;

	public ZLEnumOption(String group, String name, T defaultValue) {
		// Stored by constant name, not by ordinal, so reordering the constants keeps stored
		// values.
		super(group, name, defaultValue.name());
		myDefaultValue = defaultValue;
	}

	/**
	 * A stored name that is no longer a constant of the enum reads as the default.
	 */
	public T getValue() {
		try {
			// The name must match exactly, case included.
			return Enum.valueOf(myDefaultValue.getDeclaringClass(), getConfigValue());
		} catch (IllegalArgumentException e) {
			return myDefaultValue;
		}
	}

	public void setValue(T value) {
		setConfigValue(value.name());
	}
}

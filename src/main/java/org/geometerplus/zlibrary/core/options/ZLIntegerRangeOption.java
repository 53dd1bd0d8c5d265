package org.geometerplus.zlibrary.core.options;

/**
 * An integer kept within [MinValue, MaxValue]; values outside are clamped on write.
 */
public class ZLIntegerRangeOption extends ZLIntegerOption {
	public final int MinValue;
	public final int MaxValue;

	public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
		// The default is clamped too: range 1..10 with default 0 stores 1.
		super(group, name, Math.max(minValue, Math.min(maxValue, defaultValue)));
		MinValue = minValue;
		MaxValue = maxValue;
	}

	@Override
	public void setValue(int value) {
		// Only writes are clamped. A value already stored outside the range reads back as it is.
		super.setValue(Math.max(MinValue, Math.min(MaxValue, value)));
	}
}

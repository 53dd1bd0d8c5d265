package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class ScrollingPreferences {
	private static ScrollingPreferences ourInstance;

	/**
	 * Built on the first call and then shared; synchronized so two threads never create two
	 * instances.
	 */
	public static synchronized ScrollingPreferences Instance() {
		if (ourInstance == null) {
			ourInstance = new ScrollingPreferences();
		}
		return ourInstance;
	}

	/** How a page turns. */
	public final ZLEnumOption<ZLViewEnums.Animation> AnimationOption = new ZLEnumOption<ZLViewEnums.Animation>("Scrolling", "Animation", ZLViewEnums.Animation.slide);
}

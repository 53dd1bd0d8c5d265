package org.geometerplus.zlibrary.ui.android.library;

import android.content.Context;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLOption;

/**
 * The engine's library on Android: its options are kept in the application's preferences.
 */
public class ZLAndroidLibrary extends ZLibrary {
	public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption("LookNFeel", "ShowStatusBar", false);
	/** Screen brightness in percent. */
	public final ZLIntegerRangeOption ScreenBrightnessLevelOption = new ZLIntegerRangeOption("LookNFeel", "ScreenBrightnessLevel", 1, 100, 50);

	public ZLAndroidLibrary(Context context) {
		// The application context outlives any activity passed in, so the option storage is tied
		// to the application.
		ZLOption.setStorage(context.getApplicationContext());
	}
}

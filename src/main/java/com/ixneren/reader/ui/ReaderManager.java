package com.ixneren.reader.ui;

import com.ixneren.reader.ui.util.GlobalApp;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

/**
 * The text engine's place in the app: the engine library, set up when the app starts, and the
 * reading session, let go when the reading window closes.
 */
public class ReaderManager {
	public void init() {
		// A library that already exists is kept, so calling init again does not create a second
		// one.
		if (ZLibrary.Instance() == null) {
			new ZLAndroidLibrary(GlobalApp.getApp());
		}
	}

	/**
	 * Lets go of the open book and its window, once that window is closing. A window opened since
	 * then (the reader reopened over the closing one) keeps its book.
	 */
	public static void release() {
		ZLApplication application = ZLApplication.Instance();
		// Only an FBReaderApp holds a book model; any other engine application is left as it is.
		if (application instanceof FBReaderApp) {
			ZLAndroidActivity window = application.getAppContext();
			// Having no window at all counts the same as a closing one.
			if (window == null || window.isFinishing()) {
				((FBReaderApp) application).setBookModel(null);
				application.setWindow(null);
			}
		}
	}
}

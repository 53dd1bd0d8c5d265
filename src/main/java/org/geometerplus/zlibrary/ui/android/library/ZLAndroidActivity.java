package org.geometerplus.zlibrary.ui.android.library;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.cysanor.common.activity.AnalyticsSupportedActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.geometerplus.zlibrary.ui.android.view.animation.AnimationManager;

/**
 * The reading window. It makes the reader application, its page widget and the widget's
 * AnimationManager, opens the book the intent names with a reader for its kind, and sets the
 * screen brightness.
 */
public abstract class ZLAndroidActivity extends AnalyticsSupportedActivity {
	protected AnimationManager myAnimationManager;

	/** The file to open, from the intent; null opens nothing. */
	protected abstract ZLFile fileFromIntent(Intent intent);

	public abstract ZLAndroidWidget getZLWidget();

	/** Sets the content view; the page widget must be in it afterwards. */
	protected abstract void initLayout();

	protected abstract boolean isNightMode();

	protected abstract boolean isScreenBrightnessAuto();

	/** Width and height of the pages. */
	protected abstract Pair<Integer, Integer> getReadSize();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FBReaderApp application = new FBReaderApp();
		application.setWindow(this);
		// This must run before getZLWidget below, because the widget only exists once the content
		// view is set.
		initLayout();

		myAnimationManager = new AnimationManager(getZLWidget());
		myAnimationManager.setFBView(application.BookTextView);
		// The page size comes from getReadSize, not from the widget, because views are not laid
		// out yet in onCreate.
		Pair<Integer, Integer> size = getReadSize();
		myAnimationManager.setSize(size.first, size.second);
		// The manager starts even when no file opens, and then runs with no reader.
		myAnimationManager.start();

		ZLFile file = fileFromIntent(getIntent());
		if (file != null) {
			// The reader and the manager are given to each other before start, so both are linked
			// when reading begins.
			BookReader reader = BookReader.createReader(application, file);
			reader.setAnimationManager(myAnimationManager);
			myAnimationManager.setBookReader(reader);
			reader.start();
		}
	}

	/** Automatic brightness, or the level the user set; a night page keeps its own dim level. */
	@Override
	protected void onResume() {
		super.onResume();
		if (isScreenBrightnessAuto()) {
			setScreenBrightnessAuto();
		} else if (!isNightMode()) {
			// The cast relies on ZLibrary.Instance() being the ZLAndroidLibrary.
			setScreenBrightness(((ZLAndroidLibrary) ZLibrary.Instance()).ScreenBrightnessLevelOption.getValue());
		}
	}

	/** Stops drawing; the AnimationManager then closes the view and the book's reader. */
	@Override
	protected void onDestroy() {
		// The manager is set in onCreate, and it is closed before super.onDestroy.
		myAnimationManager.close();
		super.onDestroy();
	}

	/** Keys bound to an action run it (see ZLAndroidWidget). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ZLAndroidWidget widget = getZLWidget();
		// If there is no widget, or the widget does not take the key, the default key handling
		// runs.
		return (widget != null && widget.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

	/** Brightness in percent, 1 to 100. */
	public void setScreenBrightness(int percent) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// The value is clamped to 1..100 and scaled to the window's 0..1 range: 0 or less gives
		// 0.01, 50 gives 0.5 and 150 gives 1.0.
		attributes.screenBrightness = Math.max(1, Math.min(100, percent)) / 100f;
		getWindow().setAttributes(attributes);
	}

	public void setScreenBrightnessAuto() {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE hands the brightness back to the system setting.
		attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(attributes);
	}
}

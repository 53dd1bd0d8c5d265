package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.ixneren.reader.ui.ReadActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;

/** Turns the reading window to "portrait" or "landscape" and keeps the choice. */
public class SetScreenOrientationAction extends FBAndroidAction {
	private final String myOptionValue;

	public SetScreenOrientationAction(ReadActivity baseActivity, FBReaderApp fbreader, String optionValue) {
		super(baseActivity, fbreader);
		myOptionValue = optionValue;
	}

	/** Any other value leaves the orientation to the device. */
	public static void setOrientation(Activity activity, String optionValue) {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		// The literal is compared, so a null value falls to UNSPECIFIED rather than throwing.
		if ("portrait".equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if ("landscape".equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		activity.setRequestedOrientation(orientation);
	}

	@Override
	protected void run(Object... params) {
		// The choice is kept as the orientation option first, then applied to this activity.
		ZLibrary.Instance().OrientationOption.setValue(myOptionValue);
		setOrientation(BaseActivity, myOptionValue);
	}
}

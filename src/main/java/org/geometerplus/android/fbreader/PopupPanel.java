package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * A panel over the page, put into the reading window's root layout when first shown and taken out
 * when the window stops.
 */
public abstract class PopupPanel extends ZLApplication.PopupPanel {
	/**
	 * Null until first shown, and null again after removeAllWindows.
	 */
	protected View myWindow;
	private Activity myActivity;
	private FrameLayout myRoot;

	protected PopupPanel(ZLApplication application) {
		super(application);
	}

	/** The window and the layout in it that the panel is shown in. */
	public void setPanelInfo(Activity activity, FrameLayout root) {
		myActivity = activity;
		myRoot = root;
	}

	/** The panel's view, made for the window. */
	protected abstract View createWindow(Activity activity, FrameLayout root);

	@Override
	protected void show_() {
		if (myWindow == null && myRoot != null) {
			myWindow = createWindow(myActivity, myRoot);
			myRoot.addView(myWindow);
		}
		if (myWindow != null) {
			myWindow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void hide_() {
		if (myWindow != null) {
			// GONE, so a hidden panel takes no layout space. The view stays attached to the root.
			myWindow.setVisibility(View.GONE);
		}
	}

	/** The window is back: the panel that was showing shows again. */
	public static void restoreVisibilities(ZLApplication application) {
		// Only panels of this class are shown again. One whose view was removed is made again only
		// if setPanelInfo gave it a root since.
		ZLApplication.PopupPanel popup = application.getActivePopup();
		if (popup instanceof PopupPanel) {
			((PopupPanel) popup).show_();
		}
	}

	/** The window stops: its panels are taken out of it, to be made again when shown. */
	public static void removeAllWindows(ZLApplication application, Activity activity) {
		// Only panels of the given activity are touched. After this their show_ does nothing until
		// setPanelInfo is called again.
		for (ZLApplication.PopupPanel popup : application.popupPanels()) {
			if (popup instanceof PopupPanel) {
				PopupPanel panel = (PopupPanel) popup;
				if (panel.myActivity == activity) {
					if (panel.myWindow != null) {
						panel.myRoot.removeView(panel.myWindow);
						panel.myWindow = null;
					}
					panel.myActivity = null;
					panel.myRoot = null;
				}
			}
		}
	}
}

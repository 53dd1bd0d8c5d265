package org.geometerplus.zlibrary.core.application;

import java.util.Collection;
import java.util.HashMap;

import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The reader's one application object: its current view, the window showing it, the named
 * actions, the key bindings and the popups.
 */
public abstract class ZLApplication {
	/**
	 * The most recently constructed application; each new one replaces it here.
	 */
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	/** Something done by name, from a key, a tap or a menu. */
	public static abstract class ZLAction {
		protected abstract void run(Object... params);
	}

	/** A panel shown over the page; it registers itself with the application. */
	public static abstract class PopupPanel {
		protected PopupPanel(ZLApplication application) {
			// getId() runs from this constructor, before the subclass's own fields are set, so it
			// must not depend on them. A second panel with the same id replaces the first in the
			// map.
			application.myPopups.put(getId(), this);
		}

		public abstract String getId();

		protected abstract void show_();

		protected abstract void hide_();
	}

	private final HashMap<String, ZLAction> myActions = new HashMap<String, ZLAction>();
	private final HashMap<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
	private final ZLKeyBindings myKeyBindings = new ZLKeyBindings();
	private ZLTextView myView;
	private ZLAndroidActivity myWindow;
	private PopupPanel myActivePopup;

	protected ZLApplication() {
		ourInstance = this;
	}

	protected final void setView(ZLTextView view) {
		myView = view;
	}

	public final ZLTextView getCurrentView() {
		return myView;
	}

	public final void setWindow(ZLAndroidActivity window) {
		myWindow = window;
	}

	public final ZLAndroidActivity getAppContext() {
		return myWindow;
	}

	/**
	 * Null while no window is attached.
	 */
	public final ZLAndroidWidget getViewWidget() {
		return myWindow != null ? myWindow.getZLWidget() : null;
	}

	public final void closeWindow() {
		if (myWindow != null) {
			myWindow.finish();
		}
	}

	public final void addAction(String actionId, ZLAction action) {
		// A second action under the same id replaces the first.
		myActions.put(actionId, action);
	}

	/** Runs the named action; an unknown name does nothing. */
	public final void doAction(String actionId, Object... params) {
		ZLAction action = myActions.get(actionId);
		if (action != null) {
			action.run(params);
		}
	}

	public final ZLKeyBindings keyBindings() {
		return myKeyBindings;
	}

	public final PopupPanel getPopupById(String id) {
		return myPopups.get(id);
	}

	public final Collection<PopupPanel> popupPanels() {
		return myPopups.values();
	}

	public final PopupPanel getActivePopup() {
		return myActivePopup;
	}

	public final void showPopup(String id) {
		// Hiding first keeps at most one popup shown. An unknown id leaves no popup active.
		hideActivePopup();
		myActivePopup = myPopups.get(id);
		if (myActivePopup != null) {
			myActivePopup.show_();
		}
	}

	public final void hideActivePopup() {
		if (myActivePopup != null) {
			myActivePopup.hide_();
			myActivePopup = null;
		}
	}
}

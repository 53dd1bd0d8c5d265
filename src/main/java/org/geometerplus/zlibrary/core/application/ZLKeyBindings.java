package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;

/**
 * Which action a key runs, for a short and for a long press; "none" or no entry runs nothing.
 */
public final class ZLKeyBindings {
	private final HashMap<String, String> myBindings = new HashMap<String, String>();

	public void bindKey(int key, boolean longPress, String actionId) {
		// Key 24 is stored as "24" for a short press and "24:long" for a long one, so the two
		// presses keep separate bindings.
		myBindings.put(key + (longPress ? ":long" : ""), actionId);
	}

	public String getBinding(int key, boolean longPress) {
		String actionId = myBindings.get(key + (longPress ? ":long" : ""));
		return actionId != null ? actionId : "none";
	}
}

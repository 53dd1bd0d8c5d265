package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;

/**
 * The read menu's directory popup; the menu counts it as open while it shows.
 */
public class DirectoryPopup extends ReadMenuBasePopupWindow {
	/**
	 * Adds nothing to the base window; its type alone marks it.
	 */
	public DirectoryPopup(Context context) {
		super(context);
	}
}

package org.geometerplus.android.fbreader;

import com.ixneren.reader.ui.ReadActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Hides the selection panel only; unlike the copy, note and share actions it does not call
 * endSelection.
 */
public class SelectionHidePanelAction extends FBAndroidAction {
	public SelectionHidePanelAction(ReadActivity baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		BaseActivity.hideSelectionPopup();
	}
}

package org.geometerplus.android.fbreader;

import com.ixneren.reader.ui.ReadActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/** Shows the panel of what can be done with the text just selected. */
public class SelectionShowPanelAction extends FBAndroidAction {
	public SelectionShowPanelAction(ReadActivity baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		// Without a selection being edited the panel is not shown, so it never appears with
		// nothing to act on.
		if (Reader.getTextView().getEditSelection() != null) {
			BaseActivity.showSelectionPopup();
		}
	}
}

package org.geometerplus.android.fbreader;

import com.ixneren.reader.ui.ReadActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/** An action of the reading window. */
abstract class FBAndroidAction extends ZLApplication.ZLAction {
	protected final ReadActivity BaseActivity;
	protected final FBReaderApp Reader;

	FBAndroidAction(ReadActivity baseActivity, FBReaderApp fbreader) {
		BaseActivity = baseActivity;
		Reader = fbreader;
	}

	/** The selection is done with: it is cleared, its panel hidden and the page drawn again. */
	protected void endSelection() {
		Reader.getTextView().clearSelection();
		BaseActivity.hideSelectionPopup();
		Reader.getViewWidget().repaintForcely();
	}
}

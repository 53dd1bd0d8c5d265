package org.geometerplus.android.fbreader;

import android.content.Intent;

import com.ixneren.reader.ui.ReadActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/** Sends the selected text to an app the user picks. */
public class SelectionShareAction extends FBAndroidAction {
	public SelectionShareAction(ReadActivity baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		String text = Reader.getTextView().getSelectedText();
		// The selection ends whether or not there was text.
		endSelection();
		if (text != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// A null title leaves the chooser its own title.
			BaseActivity.startActivity(Intent.createChooser(intent, null));
		}
	}
}

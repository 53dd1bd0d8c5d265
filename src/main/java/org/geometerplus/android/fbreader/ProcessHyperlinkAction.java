package org.geometerplus.android.fbreader;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.beans.BookReadNote;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/** A tap on a note's text, at the point (x, y) given, opens the note. */
public class ProcessHyperlinkAction extends FBAndroidAction {
	public ProcessHyperlinkAction(ReadActivity baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		// params must hold the x and y of the tap as Integers; fewer, or other types, throw before
		// any note is looked up.
		BookReadNote note = Reader.getTextView().getNoteAt((Integer) params[0], (Integer) params[1]);
		if (note != null) {
			BaseActivity.showNoteDialog(note);
		}
	}
}

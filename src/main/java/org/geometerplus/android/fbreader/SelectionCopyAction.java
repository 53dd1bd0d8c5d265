package org.geometerplus.android.fbreader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.ixneren.reader.ui.ReadActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/** Puts the selected text on the clipboard. */
public class SelectionCopyAction extends FBAndroidAction {
	public SelectionCopyAction(ReadActivity baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		String text = Reader.getTextView().getSelectedText();
		// The selection ends even when there is no text; the toast shows only after a copy.
		endSelection();
		if (text != null) {
			ClipboardManager clipboard = (ClipboardManager) BaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
			Toast.makeText(BaseActivity, "\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f", Toast.LENGTH_SHORT).show();
		}
	}
}

package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.wuye.singlebook.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

/** The panel over a selection: copy, note, share. */
public class SelectionPopup extends PopupPanel {
	public static final String ID = "SelectionPopup";
	private final FBReaderApp myReader;
	private int myStartY;
	private int myEndY;

	public SelectionPopup(FBReaderApp fbReader) {
		super(fbReader);
		myReader = fbReader;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	protected View createWindow(Activity activity, FrameLayout root) {
		View panel = activity.getLayoutInflater().inflate(R.layout.selection_panel, root, false);
		// Each id must be an action registered with the reader, as doAction runs it by that name.
		bind(panel, R.id.selection_panel_copy, "selectionCopyToClipboard");
		bind(panel, R.id.selection_panel_note, "selectionNote");
		bind(panel, R.id.selection_panel_share, "selectionShare");
		return panel;
	}

	private void bind(View panel, int id, final String actionId) {
		panel.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myReader.doAction(actionId);
			}
		});
	}

	/** The panel goes above the selected lines (from startY to endY) when there is room, else below. */
	public void move(ZLTextSelection selection, int startY, int endY) {
		myStartY = startY;
		myEndY = endY;
		// The lines are kept, so show_ can place the panel again once its window exists.
		place();
	}

	@Override
	protected void show_() {
		super.show_();
		place();
	}

	private void place() {
		// No window yet: the kept lines are used when show_ places it.
		if (myWindow == null) {
			return;
		}
		myWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = myWindow.getMeasuredHeight();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// E.g. a panel 120 high: startY 300 gives a top of 180, above the lines; startY 80 gives a
		// top of endY, below them.
		params.topMargin = myStartY >= height ? myStartY - height : myEndY;
		myWindow.setLayoutParams(params);
	}
}

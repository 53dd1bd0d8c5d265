/*
 * A small popup, not animated and not focusable, that shows the chapter or table-of-contents entry
 * for the current position plus a mark label. It has a control that calls back the owner's onUndo.
 * The owner fills the texts through setCateTitle and setMarkText after creating it.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.entity.Chapter;
import com.wuye.singlebook.R;

import org.geometerplus.fbreader.bookmodel.TOCTree;

public class JumpUndoPopup extends ReadMenuBasePopupWindow implements OnClickListener {
	private JumpUndoListener listener;
	private TextView cateView;
	private TextView markView;
	
	public JumpUndoPopup(Context context, JumpUndoListener listener) {
		super(context);
		setOutsideTouchable(false);
		setTouchable(true);
		setFocusable(false);
		this.listener = listener;
		// The width is half the shorter screen side, so it is the same in both orientations; for
		// example, 1080 by 1920 gives 540.
		int size = Math.min(GlobalApp.getApp().getScreenWidth(), GlobalApp.getApp().getScreenHeight());
		this.setWidth(size/2);
		setContentView(LayoutInflater.from(context).inflate(R.layout.wgt_read_progress_undo_layout, null));
		findContentView(R.id.read_menu_jump_undo).setOnClickListener(this);
		cateView = (TextView) findContentView(R.id.read_menu_jump_cate);
		markView = (TextView) findContentView(R.id.tv_mark);
	}
	
	@Override
	protected boolean shouldAnimate() {
		return false;
	}
	
	/**
	 * Null hides the title line. A Chapter shows its name and a TOCTree its text, while any other
	 * object leaves the view visible with its previous text.
	 */
	public void setCateTitle(Object object) {
		if (object == null) {
			cateView.setVisibility(View.GONE);
		} else {
			cateView.setVisibility(View.VISIBLE);
			if (object instanceof Chapter) {
				cateView.setText(((Chapter) object).getName());
			} else if (object instanceof TOCTree) {
				cateView.setText(((TOCTree) object).getText());
			}
			
		}
	}
	
	public void setMarkText(String markLabel) {
		markView.setText(markLabel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_menu_jump_undo:
			listener.onUndo();
			break;
		}
	}
	
	public interface JumpUndoListener {
		public void onUndo();
	}

}

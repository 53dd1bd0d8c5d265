/*
 * A popup panel that shows the current reading font size and lets two size buttons step it within
 * the range read from ReadSettings. The constructor sets the inflated layout through the base
 * class's setContentView, then looks up the label and buttons and gives each button an action
 * object holding this widget. adjustFontSize clamps the new size, refreshes the label, stores the
 * size and runs the static font-changed callback. showAtLocation re-reads the stored size so the
 * label is current whenever the panel appears.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.widget.FontSizeButton;
import com.cysanor.common.utils.LogUtils;
import com.wuye.singlebook.R;

public class ReadFontWidget extends ReadMenuBasePopupWindow {
	private TextView tipText;
	private FontSizeButton increaseButton;
	private FontSizeButton decreaseButton;
	/**
	 * Treated as (minimum, maximum) and read once in the constructor, so later changes to the
	 * range are not seen by this instance.
	 */
	private Pair<Integer, Integer> fontSizeRange;
	/** 字体大小发生改变回调函数 **/
	private static Runnable fontChangedCallback = new FontChangedCallback();
	static Runnable fontStyleCallback = new FontStyleCallback();

	public ReadFontWidget(Context context) {
		super(context);
		View layout = LayoutInflater.from(context).inflate(
				R.layout.read_menu_fontstyle, null);
		// Must come before any findContentView call, which throws while no content view has been
		// set.
		setContentView(layout);
		fontSizeRange = ReadSettings.getFontSizeRange();
		tipText = (TextView) findContentView(R.id.txt_font_tip);
		increaseButton = (FontSizeButton) findContentView(R.id.txt_font_increase);
		decreaseButton = (FontSizeButton) findContentView(R.id.txt_font_decrease);

		increaseButton.setDoAction(new FontIncreaseAction(this));
		decreaseButton.setDoAction(new FontDecreaseAction(this));
	}

	/**
	 * Guards stop a step when the size already sits on the bound it moves toward. With range (12,
	 * 30): at 28 a change of +4 gives 32, clamped to 30; at 30 a change of +4 returns early, so
	 * nothing is stored, run or reported. A change of 0 passes both guards and rewrites the same
	 * size.
	 */
	final void adjustFontSize(int change) {
		int currFontSize = ReadSettings.getFontSize();

		LogUtils.debug(
				this,
				"font size now:" + currFontSize + ", min:"
						+ String.valueOf(fontSizeRange.first) + ", max:"
						+ String.valueOf(fontSizeRange.second));

		if (change < 0 && currFontSize == fontSizeRange.first) {
			return;
		}

		if (change > 0 && currFontSize == fontSizeRange.second) {
			return;
		}

		int fontSize = currFontSize + change;
		if (change < 0) {
			if (fontSize < fontSizeRange.first)
				fontSize = fontSizeRange.first;
		} else if (change > 0) {
			if (fontSize > fontSizeRange.second)
				fontSize = fontSizeRange.second;
		}

		updateFontText(fontSize);

		ReadSettings.setFontSize(fontSize);
		fontChangedCallback.run();
		reportEvent("2004", "4-20", Integer.toString(fontSize));
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The size can change elsewhere while the panel is hidden, so the label is refreshed
		// before showing.
		updateFontText(ReadSettings.getFontSize());
		super.showAtLocation(parent, gravity, x, y);
	}

	private void updateFontText(int fontSize) {
		tipText.setText(GlobalApp.getApp()
				.getApplicationContext()
				.getString(R.string.txt_curr_font, fontSize));
	}
}

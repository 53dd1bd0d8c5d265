package com.ixneren.reader.ui.view.readmenu;

import com.ixneren.tts.jar.Speaker;

/**
 * What the read menu and its popups ask of the reading screen; ReadTtsController answers.
 */
public interface ReadMenuListener {
	void showMenu();

	void exitReader();

	void onShelfSync();

	void onOptionsRequested();

	void onSettingChanged();

	void onCommentClick();

	void onRewardClick();

	void onShare();

	void onBookmarkClick();

	void onBuyClick();

	void setAutoBuyNextFlag(int flag);

	/**
	 * Told after auto-read is turned off, and to restart it in a new page way.
	 */
	void onAutoReadToggled();

	void onVolumeKeyChanged();

	void onThemeChanged();

	/**
	 * TtsMenuPopup passes false for onLine and the speech plugin's path as tag.
	 */
	void startTts(boolean onLine, Speaker speaker, int speed, String tag);
}

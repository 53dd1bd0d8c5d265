package com.ixneren.reader.ui.view.readmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.ixneren.readerapi.plugin.PluginInfo;
import com.ixneren.tts.jar.SpeechHelper;
import com.wuye.singlebook.R;

/**
 * The menu shown instead of the read menu while the book is read aloud; exit stops reading.
 */
public class TtsMenuPopup extends ReadMenuBasePopupWindow implements View.OnClickListener {
	public TtsMenuPopup(Activity activity, PluginInfo plugin, ReadMenuListener listener) {
		super(activity);
		setContentView(LayoutInflater.from(activity).inflate(R.layout.read_menu_tts, null));
		findContentView(R.id.read_menu_tts_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SpeechHelper.getInstance().stop();
		dismiss();
	}
}

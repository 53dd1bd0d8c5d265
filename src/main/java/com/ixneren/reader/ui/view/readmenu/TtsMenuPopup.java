package com.ixneren.reader.ui.view.readmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.ixneren.tts.jar.Speaker;
import com.ixneren.tts.jar.SpeechHelper;
import com.wuye.singlebook.R;

/**
 * The menu shown instead of the read menu while the book is read aloud (speech is paused under
 * it): a timer option sets the read timer, armed when speech resumes on dismiss; a new speed or
 * speaker closes the menu and starts the engine again with it; exit stops reading.
 */
public class TtsMenuPopup extends ReadMenuBasePopupWindow implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
	private Activity activity;
	private PluginInfo plugin;
	private ReadMenuListener listener;
	private RadioGroup speakerGroup;

	public TtsMenuPopup(Activity activity, PluginInfo plugin, ReadMenuListener listener) {
		super(activity);
		this.activity = activity;
		this.plugin = plugin;
		this.listener = listener;
		setContentView(LayoutInflater.from(activity).inflate(R.layout.read_menu_tts, null));

		SeekBar speedBar = (SeekBar) findContentView(R.id.read_menu_tts_speed);
		// The bar's progress is the engine's speed as is, with no offset.
		speedBar.setProgress(SpeechHelper.getInstance().getNowSpeed(activity));
		speedBar.setOnSeekBarChangeListener(this);

		speakerGroup = (RadioGroup) findContentView(R.id.read_menu_tts_speaker);
		// Checked before the listener is set, so restoring the speaker restarts nothing.
		speakerGroup.check(SpeechHelper.getInstance().getNowSpeaker(activity) == Speaker.MALE
				? R.id.read_menu_tts_male : R.id.read_menu_tts_female);
		speakerGroup.setOnCheckedChangeListener(this);

		// Each timer option's tag is its minutes; the one matching the set timer is checked.
		RadioGroup timerGroup = (RadioGroup) findContentView(R.id.read_menu_tts_timer);
		for (int i = 0; i < timerGroup.getChildCount(); i++) {
			View option = timerGroup.getChildAt(i);
			// Tags are minutes as text, so a non-numeric tag throws; tag "30" matches a timer of
			// 1800000 ms. With no match, no option is checked.
			if (Integer.parseInt((String) option.getTag()) * 60000 == ReadSettings.getReadTimer()) {
				timerGroup.check(option.getId());
			}
		}
		// Set after the loop so restoring the checked option doesn't write the timer again.
		timerGroup.setOnCheckedChangeListener(this);

		findContentView(R.id.read_menu_tts_exit).setOnClickListener(this);
	}

	private void restart(Speaker speaker, int speed) {
		// Closing first resumes speech, and so arms a timer chosen in this menu.
		dismiss();
		listener.startTts(false, speaker, speed, plugin.getPath());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new speaker keeps the current speed; the only other group with this listener is the
		// timer.
		if (group == speakerGroup) {
			restart(checkedId == R.id.read_menu_tts_male ? Speaker.MALE : Speaker.FEMALE,
					SpeechHelper.getInstance().getNowSpeed(activity));
		} else {
			// Only stored here; the timer is armed when speech resumes.
			ReadSettings.setReadTimer(Integer.parseInt((String) group.findViewById(checkedId).getTag()) * 60000);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Restarts on release only, so a drag restarts the engine once, not on every step.
		restart(SpeechHelper.getInstance().getNowSpeaker(activity), seekBar.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// Only the exit button has this listener.
		SpeechHelper.getInstance().stop();
		dismiss();
	}
}

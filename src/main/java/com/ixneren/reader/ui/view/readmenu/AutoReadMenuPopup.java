package com.ixneren.reader.ui.view.readmenu;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.ixneren.reader.ui.util.ReadSettings;
import com.wuye.singlebook.R;

/**
 * The menu shown instead of the read menu while pages turn by themselves: the speed, the way
 * pages go (overlap or scroll, restarted in once the menu closes), and exit, which stops
 * auto-read.
 */
public class AutoReadMenuPopup extends ReadMenuBasePopupWindow implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
	private ReadMenuListener listener;
	private SeekBar speedBar;
	private RadioGroup typeGroup;
	private Pair<Integer, Integer> speedRange = ReadSettings.getAutoFlipSpeedRange();
	private boolean typeChanged;

	public AutoReadMenuPopup(Activity activity, ReadMenuListener listener) {
		super(activity);
		this.listener = listener;
		setContentView(LayoutInflater.from(activity).inflate(R.layout.read_menu_auto_read, null));
		findContentView(R.id.read_menu_auto_read_exit).setOnClickListener(this);
		speedBar = (SeekBar) findContentView(R.id.read_menu_auto_read_speed);
		// The bar starts at 0, so progress is the speed minus the range's low end; a range of
		// 2..10 gives a max of 8.
		speedBar.setMax(speedRange.second - speedRange.first);
		speedBar.setOnSeekBarChangeListener(this);
		typeGroup = (RadioGroup) findContentView(R.id.read_menu_auto_read_type);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Each showing starts from the stored speed.
		speedBar.setProgress(ReadSettings.getAutoFlipSpeed() - speedRange.first);
		// The listener is off while the stored way is checked, so showing the menu neither writes
		// it nor counts as a change.
		typeGroup.setOnCheckedChangeListener(null);
		typeGroup.check(ReadSettings.getAutoFlipType() == 1 ? R.id.read_menu_auto_read_scroll : R.id.read_menu_auto_read_overlap);
		typeGroup.setOnCheckedChangeListener(this);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// Only the exit button has this listener. Auto-read is turned off before the toggle is
		// reported, so the screen finds it off.
		ReadSettings.setAutoFlip(false);
		dismiss();
		listener.onAutoReadToggled();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// A new way of turning pages takes effect by restarting auto-read on close, and only while
		// it is still on.
		if (typeChanged && ReadSettings.isAutoFlip()) {
			listener.onAutoReadToggled();
		}
		typeChanged = false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		ReadSettings.setAutoFlipType(checkedId == R.id.read_menu_auto_read_scroll ? 1 : 0);
		typeChanged = true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the user's moves are stored; the setProgress call on show also lands here.
		if (fromUser) {
			ReadSettings.setAutoFlipSpeed(progress + speedRange.first);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

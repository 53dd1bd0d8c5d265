/*
 * A reading-settings popup for brightness, orientation, auto page, page-turn animation, volume-key
 * paging, screen timeout and, for Type_IxneRen books, automatic purchase of the next chapter. Each
 * control hands its changes to a listener class that keeps this dialog as owner; those listeners
 * read and write the package-visible fields here. showAtLocation reloads the controls from
 * ReadSettings and the book while updating is true, so filling them starts no saves. AutoBuyTask
 * sends the auto-buy choice to the server in the background and matches the box to the result.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.ScreenTimeoutUtil;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.network.ErrorMsgException;
import com.wuye.singlebook.R;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class ReaderSettingDialog extends ReadMenuBasePopupWindow {
	private SeekBar lightSeekBar;
	/**
	 * Package-visible so LightSeekListener can uncheck it when the user drags the brightness bar.
	 */
	CheckBox systemDefaultCheck;
	ReadMenuListener listener;
	/**
	 * While true, the radio group and check box listeners return without acting, so code that sets
	 * control states does not count as a user choice.
	 */
	boolean updating = false;
	private RadioButton landscapeButton;
	private RadioButton portraitButton;

	private RadioButton curlButton;
	private RadioButton slideButton;
	private RadioButton verticalButton;
	private RadioButton noneAnimButton;
	private RadioButton volumeOpenButton;
	private RadioButton volumeCloseButton;
	private RadioButton protect1MinButton;
	private RadioButton protect5MinButton;
	private RadioButton protect10MinButton;
	private RadioButton protectNoneButton;
	/**
	 * Set through setBook. It decides whether the auto-buy row shows and gives AutoBuyTask the id
	 * and flag. For its auto-buy flag, 0 means on, 2 hides the row, and any other value means off.
	 */
	ShelfItemBook book;

	private View autoBuyLayout;
	CheckBox autoBuyCheck;

	public ReaderSettingDialog(Context context, ReadMenuListener listener) {
		super(context);
		this.listener = listener;
		setContentView(LayoutInflater.from(context).inflate(R.layout.rv3_reader_setting_dialog, null));

		lightSeekBar = (SeekBar) findContentView(R.id.rv3_reader_light_seekbar);
		lightSeekBar.setOnSeekBarChangeListener(seekListener);
		systemDefaultCheck = (CheckBox) findContentView(R.id.read_use_system_default);
		systemDefaultCheck.setOnCheckedChangeListener(systemDefaultListener);

		RadioGroup orientationGroup = (RadioGroup) findContentView(R.id.reader_setting_read_orientation);
		orientationGroup.setOnCheckedChangeListener(orientationListener);
		landscapeButton = (RadioButton) findContentView(R.id.reader_setting_read_landscape);
		portraitButton = (RadioButton) findContentView(R.id.reader_setting_read_portait);

		findContentView(R.id.reader_setting_page_auto).setOnClickListener(new DismissClickListener(this));

		RadioGroup animChooseGroup = (RadioGroup) findContentView(R.id.reader_setting_dialog_middle_turnpage_animation_style);
		animChooseGroup.setOnCheckedChangeListener(animationListener);
		curlButton = (RadioButton) findContentView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_page);
		slideButton = (RadioButton) findContentView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide);
		verticalButton = (RadioButton) findContentView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical);
		noneAnimButton = (RadioButton) findContentView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_none);

		RadioGroup volumeGroup = (RadioGroup) findContentView(R.id.reader_setting_volume_key);
		volumeGroup.setOnCheckedChangeListener(volumeKeyListener);
		volumeOpenButton = (RadioButton) findContentView(R.id.reader_setting_volume_key_open);
		volumeCloseButton = (RadioButton) findContentView(R.id.reader_setting_volume_key_close);

		RadioGroup protectGroup = (RadioGroup) findContentView(R.id.reader_setting_dialog_middle_screen_protect);
		protectGroup.setOnCheckedChangeListener(screenProtectListener);
		protect1MinButton = (RadioButton) findContentView(R.id.reader_setting_dialog_middle_screen_protect_1_min);
		protect5MinButton = (RadioButton) findContentView(R.id.reader_setting_dialog_middle_screen_protect_5_min);
		protect10MinButton = (RadioButton) findContentView(R.id.reader_setting_dialog_middle_screen_protect_10_min);
		protectNoneButton = (RadioButton) findContentView(R.id.reader_setting_dialog_middle_screen_protect_none);

		autoBuyLayout = findContentView(R.id.rv3_reader_setting_auto_buy_layout);
		// Stays hidden until showAtLocation finds a Type_IxneRen book whose flag is not 2.
		autoBuyLayout.setVisibility(View.GONE);
		autoBuyCheck = (CheckBox) findContentView(R.id.rv3_reader_setting_auto_buy);
		autoBuyCheck.setOnCheckedChangeListener(autoBuyListener);
	}

	public void setBook(ShelfItemBook book) {
		this.book = book;
	}

	// show the reader setting dialog.
	@Override
	public void showAtLocation(View parentView, int gravity, int x, int y) {
		// In landscape the popup takes three fifths of the screen height; with integer division,
		// 1080 pixels give 1080 / 5 * 3 = 648. In portrait the content decides the height.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int height = context.getResources().getDisplayMetrics().heightPixels;
			setHeight(height / 5 * 3);
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// suppress the change listeners while the controls are filled in
		updating = true;
		systemDefaultCheck.setChecked(ReadSettings.isAutoLight());
		lightSeekBar.setProgress(ReadSettings.getBrightness());

		String orientation = ReadSettings.getOrientation();
		// A missing or unknown orientation shows portrait.
		if (orientation != null && orientation.equals("landscape")) {
			landscapeButton.setChecked(true);
		} else {
			portraitButton.setChecked(true);
		}

		// Any animation other than slide, shift or curl shows the none button.
		ZLViewEnums.Animation animation = ReadSettings.getAnimation();
		if (animation == ZLViewEnums.Animation.slide) {
			slideButton.setChecked(true);
		} else if (animation == ZLViewEnums.Animation.shift) {
			verticalButton.setChecked(true);
		} else if (animation == ZLViewEnums.Animation.curl) {
			curlButton.setChecked(true);
		} else {
			noneAnimButton.setChecked(true);
		}

		boolean keyFlip = ReadSettings.isKeyFlip();
		if (keyFlip) {
			volumeOpenButton.setChecked(true);
		} else {
			volumeCloseButton.setChecked(true);
		}

		// Timeouts are in milliseconds. 180000, which is three minutes, has no button, so it is
		// rewritten to five minutes, applied and shown as such. Any other unlisted value leaves
		// the group as it was.
		int sleep = ReadSettings.getSleepTime();
		switch (sleep) {
		case 60000:
			protect1MinButton.setChecked(true);
			break;
		case 300000:
			protect5MinButton.setChecked(true);
			break;
		case 180000:
			ReadSettings.setSleepTime(300000);
			ScreenTimeoutUtil.apply(context);
			protect5MinButton.setChecked(true);
			break;
		case 600000:
			protect10MinButton.setChecked(true);
			break;
		case Integer.MAX_VALUE:
			protectNoneButton.setChecked(true);
			break;
		}

		if (book != null && book.getBookType() == IBookbase.BookType.Type_IxneRen) {
			if (book.getAutoBuyNextFlag() == 2) {
				autoBuyLayout.setVisibility(View.GONE);
			} else {
				autoBuyLayout.setVisibility(View.VISIBLE);
				autoBuyCheck.setChecked(book.getAutoBuyNextFlag() == 0 ? true : false);
			}
		} else {
			autoBuyLayout.setVisibility(View.GONE);
		}

		// Lowered before showing so later user input reaches the listeners.
		updating = false;
		super.showAtLocation(parentView, gravity, x, y);
	}

	/**
	 * Field initializers run before the constructor body, so these listener instances already
	 * exist when the constructor registers them.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new LightSeekListener(this);

	private CompoundButton.OnCheckedChangeListener systemDefaultListener = new SystemDefaultListener(this);

	private CompoundButton.OnCheckedChangeListener autoBuyListener = new AutoBuyCheckListener(this);

	private android.widget.RadioGroup.OnCheckedChangeListener orientationListener = new OrientationListener(this);

	private android.widget.RadioGroup.OnCheckedChangeListener animationListener = new AnimationStyleListener(this);

	private android.widget.RadioGroup.OnCheckedChangeListener volumeKeyListener = new VolumeKeyListener(this);

	private android.widget.RadioGroup.OnCheckedChangeListener screenProtectListener = new ScreenProtectListener(this);

	/**
	 * Sends the auto-buy box's current state for the book to the server. onPreExecute shows a
	 * cancellable loading dialog when the context is a LoadingActivity, and doInBackground calls
	 * setAutobuyOption. onPostExecute hides the loading and then updates the box or the listener.
	 */
	class AutoBuyTask extends AsyncTask<Void, Void, Boolean> {

		// the enclosing dialog, used by LoadingCancelListener
		final ReaderSettingDialog owner = ReaderSettingDialog.this;
		/**
		 * Set by LoadingCancelListener; a cancelled task shows no toast and only resets the box.
		 */
		boolean cancelled = false;
		private String errorMessage;

		@Override
		protected Boolean doInBackground(Void... params) {
			return requestAutoBuy(params);
		}

		protected Boolean requestAutoBuy(Void... params) {
			boolean check = autoBuyCheck.isChecked();
			boolean success = false;
			// An ErrorMsgException leaves success false, which onAutoBuyResult treats as a
			// failure.
			try {
				success = ReaderApiClient.setAutobuyOption(book.getBookId(), check);
			} catch (ErrorMsgException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onAutoBuyResult(result);
		}

		protected void onAutoBuyResult(Boolean result) {
			if (ReaderSettingDialog.this.context instanceof LoadingActivity) {
				((LoadingActivity) ReaderSettingDialog.this.context).dismissLoading();
			}
			// updating stays true while the box is set, so these changes do not start another
			// AutoBuyTask.
			updating = true;
			if (!cancelled) {
				// On failure the box goes back to the book's flag. On success the listener gets
				// the new flag, 0 for checked and 1 for unchecked. Either way a toast reports the
				// outcome.
				if (!result.booleanValue()) {
					autoBuyCheck.setChecked(book.getAutoBuyNextFlag() == 0 ? true : false);
				} else {
					listener.setAutoBuyNextFlag(autoBuyCheck.isChecked() ? 0 : 1);
				}
				ToastUtil.show(context, result.booleanValue() ? context.getString(R.string.txt_setting_succ) : context.getString(R.string.txt_setting_fail));
			} else {
				autoBuyCheck.setChecked(book.getAutoBuyNextFlag() == 0 ? true : false);
			}
			updating = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// LoadingCancelListener only marks this task cancelled and resets the box.
			if (ReaderSettingDialog.this.context instanceof LoadingActivity) {
				((LoadingActivity) ReaderSettingDialog.this.context).showLoading(ReaderSettingDialog.this.context.getString(R.string.txt_setting), true, new LoadingCancelListener(this));
			}
		}
	}
}

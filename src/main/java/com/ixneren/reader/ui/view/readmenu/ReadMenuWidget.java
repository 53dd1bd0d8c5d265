/*
 * The reader's in-page menu: a top bar with title, back and more buttons, and a bottom bar with
 * the progress widget, TTS float widget and a row of four menu items, both sliding in and out by
 * translationY animations. showMenu fills in the book, makes the view visible and slides the bars
 * in. dismissMenu either closes the open child popup, or slides the bars out and 200 ms later, on
 * a main-thread handler, hides the view and runs the Runnable the caller passed. Item clicks go
 * through dismissMenu with the matching stored action, and showPopup tracks one child popup at a
 * time in currentPopup.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.ixneren.tts.jar.TTSListener;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ReadMenuWidget extends RelativeLayout implements View.OnClickListener {

	/**
	 * One entry in the bottom item row; id picks the click behaviour in MenuItemClickListener and
	 * the report sent by showPopup, and the view fields are filled in by buildMenuItems.
	 */
	public static class MenuItem {
		public ImageView pointView;
		public int id;
		public String label;
		public ImageView iconView;
		public TextView labelView;
		public boolean selected;
		public int iconRes;

		public MenuItem(int id, String label, int iconId) {
			this.id = id;
			this.label = label;
			this.iconRes = iconId;
		}
	}

	private List<MenuItem> menuItems;
	private LayoutInflater inflater;
	private TextView titleText;
	private ImageView moreButton;
	private View bottomLayout;
	private View topLayout;
	private LinearLayout itemLayout;
	private View bottomMask;
	private View topMask;
	ShelfItemBook currentBook;
	private ReaderApiClient.UserPermit bookDetail;

	private ReadProgressWidget progressWidget;
	private ReadTTSFloatWidget ttsFloatWidget;
	private Animation showAnimation;
	private Animation hideAnimation;

	private int topHeight;
	private int bottomHeight;

	DirectoryPopup directoryPopup;
	ReaderSettingDialog settingDialog;
	ReadFontWidget fontWidget;
	private MoreMenuPopupWindow moreMenu;

	/**
	 * Carries the delayed hide. showMenu and dismissMenu clear all its callbacks, so a hide
	 * pending from an earlier dismiss cannot hide a menu that has just been shown again.
	 */
	private Handler handler;
	/**
	 * The child popup last opened through showPopup; dismissPopup closes it and clears it.
	 */
	private PopupWindow currentPopup;

	/**
	 * Actions run after the menu finishes hiding.
	 */
	private final Runnable settingsAction = new SettingsAction(this);
	private Runnable styleAction = new StyleAction(this);
	private Runnable fontAction = new FontWidgetShowRunnable(this);
	private Runnable showMenuAction = new ShowMenuAction(this);
	private Runnable directoryAction = new DirectoryAction(this);
	private Runnable backAction = new BackAction(this);
	ReadMenuListener menuListener;
	private PopupWindow.OnDismissListener dismissListener = new MenuDismissListener(this);

	public ReadMenuWidget(Context context) {
		super(context);
		initViews();
	}

	public ReadMenuWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ReadMenuWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		handler = new Handler(Looper.getMainLooper());

		setOnClickListener(this);
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.read_menu_gridview, this);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.dissmiss_view).setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.txt_title);
		moreButton = (ImageView) this.findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);
		bottomLayout = findViewById(R.id.menu_main_bottom_layout);
		itemLayout = (LinearLayout) findViewById(R.id.menu_main_item_layout);
		bottomMask = findViewById(R.id.menu_main_bottom_mask);

		topLayout = findViewById(R.id.rv3_read_top_main);
		topLayout.setOnClickListener(this);//拦截顶部点击事件
		// Measured with unspecified specs before layout to get the bar's natural height, which
		// becomes the slide distance for the top bar animations.
		topLayout.measure(0, 0);
		topHeight = topLayout.getMeasuredHeight();
		LogUtils.debug("ReadMenuWidget", "top height:" + topHeight);
		// A zero duration moves the top bar off-screen at once, so the menu starts hidden; the
		// bottom bar gets the same treatment below.
		animateTopOut(0);

		topMask = findViewById(R.id.menu_main_top_mask);

		progressWidget = (ReadProgressWidget) findViewById(R.id.menu_main_jump_layout);
		ttsFloatWidget = (ReadTTSFloatWidget) findViewById(R.id.menu_main_tts_float_layout);

		buildMenuItems();

		bottomLayout.measure(0, 0);
		bottomHeight = bottomLayout.getMeasuredHeight();
		LogUtils.debug("ReadMenuWidget", "bottom height:" + bottomHeight);
		animateBottomOut(0);
	}

	private void animateTopIn(long duration) {
		ObjectAnimator ani = ObjectAnimator.ofFloat(topLayout, "translationY",
				new float[] { -topHeight, 0 });
		ani.setDuration(duration);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.start();
	}

	private void animateTopOut(long duration) {
		ObjectAnimator ani = ObjectAnimator.ofFloat(topLayout, "translationY",
				new float[] { 0, -topHeight });
		ani.setDuration(duration);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.start();
	}

	private void animateBottomIn(long duration) {
		ObjectAnimator ani = ObjectAnimator.ofFloat(bottomLayout,
				"translationY", new float[] { bottomHeight, 0 });
		ani.setDuration(duration);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.start();
	}

	private void animateBottomOut(long duration) {
		ObjectAnimator ani = ObjectAnimator.ofFloat(bottomLayout,
				"translationY", new float[] { 0, bottomHeight });
		ani.setDuration(duration);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.start();
	}

	private void buildMenuItems() {
		menuItems = new ArrayList<MenuItem>();

		// Ids are 0, 2, 3 and 4, with no 1; they must match the cases in MenuItemClickListener and
		// showPopup, and id 0 also receives the hint dot in showMenu.
		menuItems.add(new MenuItem(0, getResources().getString(R.string.txt_directory), R.drawable.rv3_read_menu_item_dir_selector));
		menuItems.add(new MenuItem(2, getResources().getString(R.string.txt_style), R.drawable.rv3_read_menu_item_style_selector));
		menuItems.add(new MenuItem(3, getResources().getString(R.string.txt_font), R.drawable.rv3_read_menu_item_font_selector));
		menuItems.add(new MenuItem(4, getResources().getString(R.string.setting), R.drawable.rv3_read_menu_item_settings_selector));

		RelativeLayout view;
		View.OnClickListener listener;
		for (MenuItem item : menuItems) {
			view = (RelativeLayout) inflater.inflate(
					R.layout.read_menu_gridview_item, null);
			item.iconView = (ImageView) view.findViewById(R.id.item_image);
			item.iconView.setImageResource(item.iconRes);

			item.pointView = (ImageView) view.findViewById(R.id.iv_point);
			item.pointView.setVisibility(View.GONE);

			item.labelView = (TextView) view.findViewById(R.id.item_text);
			item.labelView.setText(item.label);

			// Width 0 with weight 1 gives the four items equal shares of the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			itemLayout.addView(view, itemLayout.getChildCount(), lp);

			listener = new MenuItemClickListener(item);
			view.setOnClickListener(listener);
		}

		// The bottom mask is sized to the item row's height only, not the whole bottom bar.
		itemLayout.measure(0, 0);
		FrameLayout.LayoutParams bottom_mask_param = (FrameLayout.LayoutParams) bottomMask.getLayoutParams();
		if (bottom_mask_param == null) {
			bottom_mask_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		bottom_mask_param.height = itemLayout.getMeasuredHeight();
		bottomMask.setLayoutParams(bottom_mask_param);
	}

	public void startTts(ReadMenuListener menuListener, TTSListener listener) {
		this.menuListener = menuListener;
		ttsFloatWidget.setTtsComponents(menuListener, new TtsBookListener(
				this), listener);
	}

	public void stopTts() {
		ttsFloatWidget.showInstalling();
	}

	public void updateTtsState(boolean hasTts, String voiceName) {
		ttsFloatWidget.handleInstallResult(hasTts, voiceName);
	}

	private void reportEvent(String eventId, String packName, String param) {
		ReportManager.report(eventId, packName, param);
	}

	public void showMenu(ShelfItemBook bookBean, boolean showMoreHint,
			boolean showTts, ReaderApiClient.UserPermit bookDetail) {
		// Drops any pending delayed hide so it cannot hide the menu after this call makes it
		// visible.
		handler.removeCallbacksAndMessages(null);
		this.currentBook = bookBean;
		this.bookDetail = bookDetail;
		reportEvent("2004", "4-1", "");

		// With a null book the more button is hidden and the title keeps its previous text.
		if (bookBean != null) {
			for (MenuItem item : menuItems) {
				if (item.id == 0) {
					if (showMoreHint) {
						item.pointView.setVisibility(View.VISIBLE);
					} else {
						item.pointView.setVisibility(View.GONE);
					}
					break;
				}
			}
			this.titleText.setText(bookBean.getName());
			// The more button appears only for this book type, and the title is then capped at
			// half the screen width, e.g. 540 px on a 1080 px screen; the other branch leaves the
			// title width as it was.
			if (currentBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
				moreButton.setVisibility(View.VISIBLE);
				LayoutParams layoutParams = (LayoutParams) titleText
						.getLayoutParams();
				layoutParams.width = GlobalApp.getApp()
						.getScreenWidth() / 2;
				titleText.setLayoutParams(layoutParams);
			} else {
				moreButton.setVisibility(View.GONE);
			}
		} else {
			moreButton.setVisibility(View.GONE);
		}

		this.setVisibility(View.VISIBLE);
		refreshNightMode();

		progressWidget.setMenuShowing(true);
		progressWidget.setBookReader((FBReaderApp) FBReaderApp.Instance(), currentBook);
		showProgressAndTts();

		// The 200 ms slide matches the delay dismissMenu waits before hiding the view.
		animateBottomIn(200);
		animateTopIn(200);
	}

	public void refreshNightMode() {
		if (ReadStyle.isNight(ReadSettings.getCurrentStyle())) {
			topMask.setVisibility(View.VISIBLE);
			bottomMask.setVisibility(View.VISIBLE);
		} else {
			bottomMask.setVisibility(View.GONE);
			topMask.setVisibility(View.GONE);
		}
	}

	public PluginInfo getTtsPlugin() {
		return ttsFloatWidget.getPlugin();
	}

	private void showProgressAndTts() {
		progressWidget.setVisibility(View.VISIBLE);
		ttsFloatWidget.setVisibility(View.VISIBLE);
	}

	/**
	 * Each item dismisses the menu and passes its own action to run once the bars have slid away;
	 * an id with no case does nothing.
	 */
	class MenuItemClickListener implements View.OnClickListener {
		private MenuItem item;

		public MenuItemClickListener(MenuItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			switch (item.id) {
			case 0:
				reportEvent("2004", "4-9", "");
				dismissMenu(directoryAction);
				break;
			case 2:
				dismissMenu(styleAction);
				break;
			case 3:
				dismissMenu(fontAction);
				break;
			case 4:
				dismissMenu(settingsAction);
				break;
			}
		}
	}

	/**
	 * True while the widget itself is visible or while the directory, font or setting window is
	 * showing.
	 */
	public boolean isMenuVisible() {
		return getVisibility() == View.VISIBLE
				|| (directoryPopup != null && directoryPopup.isShowing())
				|| (fontWidget != null && fontWidget.isShowing())
				|| (settingDialog != null && settingDialog.isShowing());
	}

	public void release() {
		menuListener = null;
		if (ttsFloatWidget != null) {
			ttsFloatWidget.release();
		}
	}

	/**
	 * With a child popup open, only that popup closes and runnable is dropped: tapping back while
	 * the font panel shows just closes the panel and backAction does not run. Otherwise the bars
	 * slide out and runnable runs after the view is hidden.
	 */
	public void dismissMenu(Runnable runnable) {
		if (dismissPopup()) {
			return;
		}

		progressWidget.dismissPopup();

		animateBottomOut(200);
		animateTopOut(200);

		// Only the most recent request's action survives, so two quick dismisses run one action.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new DelayedDismissRunnable(runnable), 200);
	}

	/**
	 * Returns true only when it actually closed a showing popup; a tracked popup that is no longer
	 * showing stays in currentPopup and false is returned.
	 */
	private boolean dismissPopup() {
		if (currentPopup != null) {
			if (currentPopup.isShowing()) {
				currentPopup.dismiss();
				currentPopup = null;
				return true;
			}
		}

		return false;
	}

	/**
	 * Works as a toggle: if popup is already showing, the tracked popup is closed and nothing
	 * opens. Otherwise the previous popup closes first and popup is shown at the bottom of the
	 * window, which needs the widget's context to be an Activity.
	 */
	void showPopup(PopupWindow popup, int itemId) {
		if (popup.isShowing()) {
			dismissPopup();
			return;
		}
		dismissPopup();

		View decor = ((Activity) getContext()).getWindow().getDecorView();
		popup.showAtLocation(decor, Gravity.BOTTOM, 0, 0);

		currentPopup = popup;

		// itemId only chooses which report is sent; ids 2, 3 and 4 match the style, font and
		// settings items.
		switch (itemId) {
		case 2:
			reportEvent("2004", "4-12", "");
			break;
		case 3:
			reportEvent("2004", "4-19", "");
			break;
		case 4:
			reportEvent("2004", "4-21", "");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping outside the bars hides the menu with no follow-up action.
		case R.id.dissmiss_view:
			dismissMenu(null);
			break;
		case R.id.btn_back:
			dismissMenu(backAction);
			break;
		case R.id.btn_more:
			// Any open child popup is closed before the more menu opens.
			dismissPopup();
			// Built once on first use and reused; its dismiss listener is attached only here.
			if (moreMenu == null) {
				moreMenu = new MoreMenuPopupWindow(getContext(), this,
						this.menuListener);
				moreMenu.setOnDismissListener(dismissListener);
			}
			// A tap while the more menu is already showing does nothing here.
			if (!moreMenu.isShowing()) {
				reportEvent("2004", "4-4", "");
				startMoreAnimation();
				moreMenu.setBookInfo(currentBook, bookDetail);

				topLayout.measure(0, 0);
				moreButton.measure(0, 0);
				// Centres the drop-down offset on the top bar, then adds 10 px: a 56 px bar and 24
				// px button give (56 - 24) / 2 + 10 = 26 px below the button.
				int yoff = (topLayout.getMeasuredHeight() - moreButton.getMeasuredHeight()) / 2;
				yoff += 10;
				moreMenu.showAsDropDown(moreButton, 0, yoff);
			}
			break;
		}
	}

	/**
	 * Loaded once; when the open animation ends the button's icon is swapped to the close
	 * selector.
	 */
	private void startMoreAnimation() {
		if (showAnimation == null) {
			showAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.anim_read_setting_more_open);
			showAnimation
					.setAnimationListener(new MoreAnimationListener(
							R.drawable.selector_btn_read_setting_more_close));
		}
		moreButton.startAnimation(showAnimation);
	}

	/**
	 * Mirror of startMoreAnimation: loaded once, and when it ends the icon goes back to the open
	 * selector.
	 */
	final void startMoreCloseAnimation() {
		if (hideAnimation == null) {
			hideAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.anim_read_setting_more_close);
			hideAnimation
					.setAnimationListener(new MoreAnimationListener(
							R.drawable.selector_btn_read_setting_more_open));
		}
		moreButton.startAnimation(hideAnimation);
	}

	class MoreAnimationListener implements Animation.AnimationListener {
		private int iconRes;

		public MoreAnimationListener(int iconId) {
			this.iconRes = iconId;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			moreButton.setImageResource(iconRes);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Runs after the slide-out delay: marks the progress widget as hidden, hides this view, then
	 * runs the caller's action.
	 */
	class DelayedDismissRunnable implements Runnable {
		private Runnable next;

		public DelayedDismissRunnable(Runnable runnable) {
			this.next = runnable;
		}

		@Override
		public void run() {
			progressWidget.setMenuShowing(false);
			setVisibility(View.GONE);
			if (next != null) {
				next.run();
				// Cleared after running so a second run of this object hides the view again but
				// does not repeat the action.
				next = null;
			}
		}
	}
}

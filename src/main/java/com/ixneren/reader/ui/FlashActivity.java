/*
 * Runs the splash screen: it prepares app-wide state, binds a chapter download service, handles
 * any view intent that opened the app, and then moves on to the next screen. onCreate records
 * mStartTime and starts InitTask, which loads bundled and cached configuration off the main
 * thread. When InitTask finishes on the main thread, it schedules mAutoJumpRunnable so the splash
 * lasts DEFAULT_DELAY from mStartTime, and it starts the ad view. The ad callbacks can reset that
 * time and reschedule the jump. A book taken from the intent is kept in mNeedOpenBook, and its
 * chapter count reaches the download service either at once or when the binding connects.
 */
package com.ixneren.reader.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.views.GeneralizeView;
import com.ixneren.generalize.views.ViewCallback;
import com.ixneren.reader.ui.util.AppSettings;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.reader.ui.util.DataCache;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.AccountWorker;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.file.BookFileUtil;
import com.ixneren.readerapi.network.ReaderResponseParser;
import com.cysanor.common.AppPaths;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.dns.HostMapper;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.JsonUtils;
import com.cysanor.common.utils.NetworkUtils;
import com.mobclick.android.MobclickAgent;
import com.wuye.singlebook.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashActivity extends AnalyticsSupportedActivity implements
		View.OnClickListener {
	/**
	 * Share of the content height (screen minus status bar) given to the bottom logo area; e.g.
	 * 1920 px of content gives round(1920 * 0.17) = 326 px.
	 */
	private static final float BOTTOM_WEIGHT = 0.17F;
	/**
	 * Minimum time in milliseconds the splash stays up, counted from mStartTime.
	 */
	private static final long DEFAULT_DELAY = 3000;
	/**
	 * Share of the bottom area used for the logo height; with 326 px that is round(326 * 0.45) =
	 * 147 px.
	 */
	private static final float LOGO_WEIGHT = 0.45F;
	/**
	 * Remote interface of the download service; null until onServiceConnected runs and again after
	 * a disconnect.
	 */
	IDownloadService mRemoteService;
	/**
	 * Set once startService and bindService return without throwing; unBindDownloadService unbinds
	 * only when this is true.
	 */
	private boolean mBound;
	private ServiceConnection mRemoteConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mRemoteService = IDownloadService.DownloadStub.asInterface(service);
			if (mRemoteService != null) {
				// Queues a download that doProcessDownloadAction stored before the binding was
				// ready, but only for a non-negative count and a book of the Type_IxneRen type.
				if (mDownloadChapterCount >= 0 && mNeedOpenBook != null
						&& mNeedOpenBook.getBookType() == BookType.Type_IxneRen) {
					try {
						mRemoteService.addBackgroundTask(mNeedOpenBook.getBookId(),
								mNeedOpenBook.getName(), mDownloadChapterCount);
						mDownloadChapterCount = 0;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mRemoteService = null;
		}
	};

	/**
	 * Kept so onDestroy can flag it cancelled and stop onInitFinished from jumping or loading the
	 * ad.
	 */
	private InitTask mInitTask;
	private Handler mHandler;
	private GeneralizeView mAdLayout;
	/**
	 * Start of the DEFAULT_DELAY countdown; set in onCreate, in onResume and when an ad is shown.
	 */
	private long mStartTime;

	private ImageView mLogoView, mCnLogoView;

	/**
	 * Pixel height of the bottom logo area, from BOTTOM_WEIGHT; resetBottomViews sizes both logos
	 * from it.
	 */
	private int mBottomHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without external storage the screen only shows a dialog whose button finishes the
		// activity, and none of the setup below runs.
		if (!NetworkUtils.isSdCardAvailable()) {
			new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.txt_sdcard_no_use))
					.setNegativeButton(
					getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create().show();
			return;
		}

		// doForIntent returns false only for a view intent whose scheme it handles; any other
		// launch closes this screen when the app's activity list holds more than one entry.
		boolean finishIt = doForIntent(getIntent());
		if (GlobalApp.getApp().getActivities().size() > 1 && finishIt) {
			finish();
			return;
		}
		HostMapper.getInstance().setResolveDomains(GlobalApp.getApp().getResolveDomains());
		startAndBindDownloadService();
		setContentView(R.layout.flash_act);
		mStartTime = System.currentTimeMillis();

		// if sessionToken empty,init it
		if (TextUtils.isEmpty(GlobalApp.getApp().getSessionToken())) {
			String userAgent = "";
			try {
				WebView webView = new WebView(GlobalApp.getApp());
				userAgent = userAgent + webView.getSettings().getUserAgentString();
				GlobalApp.getApp().setSessionToken(userAgent);
				webView.destroy();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		mAdLayout = (GeneralizeView) findViewById(R.id.flash_ad_layout_view);

		// The ad view gets the full screen width and the layout's height percent of the screen
		// height, e.g. 0.8 of 1920 px gives 1536 px; without percent info its size is left alone.
		PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) mAdLayout.getLayoutParams();
		if (lp != null) {
			PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
			if (info != null) {
				mAdLayout.setSize(GlobalApp.getApp().getScreenWidth(),
						Math.round(info.heightPercent * GlobalApp.getApp().getScreenHeight()));
			}
		}
		mLogoView = (ImageView) findViewById(R.id.flash_logo_imageview);
		mCnLogoView = (ImageView) findViewById(R.id.cn_logo);
		if (CommonParams.firstPublish) {
			mCnLogoView.setVisibility(View.VISIBLE);
		}
		int statusBarHeight = NetworkUtils.getStatusBarHeight(this);
		float contentHeight = GlobalApp.getApp().getScreenHeight() - statusBarHeight;
		mBottomHeight = Math.round(contentHeight * BOTTOM_WEIGHT);

		// Must follow the mBottomHeight calculation, because the logo sizes are derived from it.
		resetBottomViews();
		// isFirst must be set before InitTask starts, since runInit reads it to decide whether to
		// copy the bundled books.
		isFirst = checkIsFirstRun();
		GlobalApp.getApp().initPush(this, isFirst);
		// load local bookshelf
		BookshelfManager.getInstance().requestLoad();
		mHandler = new Handler(Looper.getMainLooper());
		MobclickAgent.d(this);
		MobclickAgent.a(this);
		if (isFirst) {
			AppSettings.getInstance().setConfigUpdateTime(0L);
			AppSettings.getInstance().setConfigVersion(0);
		}
		mInitTask = new InitTask(this);
		// The single empty string argument is passed on to runInit, which does not use it.
		TaskExecutor.getInstance().execute(mInitTask, new String[]{""});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A jump scheduled after a resume counts its DEFAULT_DELAY from this moment.
		mStartTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, then returns a filtered
	 * copy scaled by the same factor on both axes; a 200×100 drawable at 0.5 gives 100×50. Width
	 * and height must be positive for createBitmap.
	 */
	private Bitmap toBitmap(Drawable drawable, float scale) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); //长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * Fits the main logo to LOGO_WEIGHT of mBottomHeight while keeping its aspect ratio, e.g.
	 * mBottomHeight 326 and a 300×100 logo give height 147, scale 1.47 and width 441. The second
	 * logo is then scaled by the same factor.
	 */
	private void resetBottomViews() {
		Drawable drawable = mLogoView.getDrawable();
		float scale = 1.0f;
		if (drawable != null) {
			// calculate logo height from mBottomHeight
			int height = Math.round(mBottomHeight * LOGO_WEIGHT);
			scale = (height * 1.0f) / drawable.getIntrinsicHeight();
			int width = Math.round(drawable.getIntrinsicWidth() * scale);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLogoView.getLayoutParams();
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(width, height);
			} else {
				lp.width = width;
				lp.height = height;
			}
			mLogoView.setLayoutParams(lp);
			mLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The pre-scaled bitmap matches the new layout size, so FIT_XY fills it without
			// further distortion.
			mLogoView.setImageBitmap(toBitmap(drawable, scale));
		}
		// The second logo is resized only when it is visible and the main logo produced a scale
		// other than 1. Without a main drawable the scale stays 1.0, and the second logo keeps its
		// layout size.
		if (mCnLogoView.getVisibility() == View.VISIBLE && scale != 1.0f) {
			Drawable originalD = mCnLogoView.getDrawable();
			if (originalD != null) {
				int scaleHeight = Math.round(originalD.getIntrinsicHeight()
						* scale);
				int scaleWidth = Math.round(originalD.getIntrinsicWidth()
						* scale);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCnLogoView
						.getLayoutParams();
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(scaleWidth, scaleHeight);
				} else {
					lp.width = scaleWidth;
					lp.height = scaleHeight;
				}
				mCnLogoView.setLayoutParams(lp);
				mCnLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
				mCnLogoView.setImageBitmap(toBitmap(originalD, scale));
			}
		}
	}

	/**
	 * Chapter count parsed from a download link; it starts at 0 and is handed to the download
	 * service either in doProcessDownloadAction or in onServiceConnected.
	 */
	private int mDownloadChapterCount;
	/**
	 * True when the installed version code differs from the stored one. It picks the guide or the
	 * index screen and decides whether the bundled books are copied.
	 */
	boolean isFirst;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The return value is ignored, since the activity is already on screen.
		doForIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pending jumps are removed so nothing navigates after destruction, and the task flag
		// makes a late onInitFinished do nothing.
		unBindDownloadService();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mInitTask != null) {
			mInitTask.setCancelled(true);
		}
		AdSdkManager.getInstance().destroyAd(this);
		super.onDestroy();
	}

	@Override
	protected boolean allowNightMode() {
		return false;
	}

	/**
	 * Book named by the launching intent, from a local file or a download link; the h5 branch adds
	 * its book to the shelf without storing it here.
	 */
	ShelfItemBook mNeedOpenBook;

	/**
	 * Acts only on ACTION_VIEW intents with a data URI. A file URI ending in txt or epub is added
	 * as a book whose id is the decoded path. The download scheme goes to doProcessDownloadAction.
	 * The h5 scheme with host "h5" logs in with the token when the user is logged out, then adds
	 * the book from the query parameters. An account sync is requested unless a token login was
	 * started.
	 */
	private boolean doForIntent(Intent intent) {
		boolean finishIt = true;
		mNeedOpenBook = null;
		boolean downloadSync = true;
		Uri uri = intent.getData();
		if (uri != null) {
			String scheme = uri.getScheme();
			String token = null;
			try {
				token = uri.getQueryParameter("token");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String host = uri.getHost();
			String action = intent.getAction();
			if (action != null && action.equals(Intent.ACTION_VIEW)) {
				if ("file".equals(scheme)) {
					String path = Uri.decode(uri.getPath());
					// E.g. "/sdcard/a/My Book.txt" yields type Type_Txt and the name "My Book",
					// taken between the last slash and the last dot.
					int index = path.lastIndexOf(".");
					if (index != -1) {
						BookType bookType = null;
						if ("txt".equalsIgnoreCase(path.substring(index + 1))) {
							bookType = BookType.Type_Txt;
						} else if ("epub".equalsIgnoreCase(path.substring(index + 1))) {
							bookType = BookType.Type_Epub;
						}
						if (bookType != null) {
							mNeedOpenBook = doOfflineRead(path, path.substring(path.lastIndexOf("/") + 1, index), null, bookType);
						}
					}
					// A file URI counts as handled even when its extension is neither txt nor
					// epub.
					finishIt = false;
				} else if ("androidchineseall".equals(scheme)) {
					doProcessDownloadAction(uri);
					finishIt = false;
				} else if ("androidchineseallh5".equals(scheme)) {
					if (host.equals("h5")) {
						if (!AccountManager.getInstance().isLoggedIn()
								&& !TextUtils.isEmpty(token)) {
							AccountWorker.getInstance().requestLogin(token);
							// A token login was just requested, so the sync below is skipped.
							downloadSync = false;
						}
						doOfflineRead(
								uri.getQueryParameter("bookid"),
								uri.getQueryParameter("bookname"),
								uri.getQueryParameter("cover"),
								BookType.Type_IxneRen);
					}
					finishIt = false;
				}
			}
		}
		if (downloadSync) {
			AccountWorker.getInstance().requestSync();
		}
		return finishIt;
	}

	/**
	 * Adds a shelf entry with the current time as its last read date, but only when the id is
	 * non-empty; otherwise it returns null and adds nothing.
	 */
	private ShelfItemBook doOfflineRead(String bookId, String bookName,
			String cover, BookType bookType) {
		if (!TextUtils.isEmpty(bookId)) {
			ShelfItemBook book = new ShelfItemBook(bookType);
			book.setBookId(bookId);
			book.setName(bookName);
			book.setLastReadDate(System.currentTimeMillis());
			book.setCover(cover);
			BookshelfManager.getInstance().addBook(book);
			return book;
		}
		return null;
	}

	/**
	 * The service is started as well as bound with BIND_AUTO_CREATE, so it stays started after
	 * unBindDownloadService runs in onDestroy.
	 */
	private void startAndBindDownloadService() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					ChapterDownloadManager.class);
			startService(intent);
			this.bindService(intent, mRemoteConnection, Service.BIND_AUTO_CREATE);
			mBound = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unBindDownloadService() {
		if (mBound && mRemoteConnection != null) {
			unbindService(mRemoteConnection);
		}
	}

	/**
	 * Compares the package versionCode with the string stored under "verCode1", then stores the
	 * current code. A missing or unparsable stored value becomes -1, so a fresh install returns
	 * true. An upgrade from 5 to 6 also returns true, and a second launch on 6 returns false. If
	 * the package lookup fails, the version code stays 1.
	 */
	private boolean checkIsFirstRun() {
		int versionCode = 1;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String savedCode = AppSettings.getInstance().getString("verCode1");
		int value = -1;
		try {
			value = Integer.parseInt(savedCode);
		} catch (Exception e) {

		}
		AppSettings.getInstance().putString("verCode1", "" + versionCode);
		return versionCode != value;
	}

	/**
	 * Shape that JsonUtils.fromJson fills from pack_data.json: an object holding a "data" list of
	 * shelf books.
	 */
	static class PackBookData {
		List<ShelfItemBook> data = new ArrayList<>();
	}

	/**
	 * Holds the activity directly. The cancelled flag, set from onDestroy, is checked only in
	 * onInitFinished, so the background work always runs to the end.
	 */
	static class InitTask extends AsyncTask<String, Integer, Boolean> {
		private FlashActivity activity;
		private boolean cancelled;

		public InitTask(FlashActivity activity) {
			this.activity = activity;
			cancelled = false;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return runInit(params);
		}

		/**
		 * Registers the asset book folders as URL groups and copies the bundled books on a first
		 * run. It then loads the slide frame config from the cache or from the bundled file, and
		 * the cached feeds info. It always returns true.
		 */
		protected Boolean runInit(String... params) {
			Map<String, List<String>> map = loadAssetBookList();
			GlobalApp.getApp().addUrlGroups(map);
			if (activity.isFirst)
				loadPackBooks();

			String saveData = DataCache.get("slide_frame_module_item_data");
			// An empty cache falls back to the bundled sideset.json and resets the config update
			// time and version to 0.
			if (TextUtils.isEmpty(saveData)) {
				saveData = BookFileUtil.readAssetText(activity.getApplicationContext(), "app_cfg/sideset.json");
				AppSettings.getInstance().setConfigUpdateTime(0L);
				AppSettings.getInstance().setConfigVersion(0);
			}
			if(!TextUtils.isEmpty(saveData)) {
				List<List<SlideFrameModuleItem>> frameModuleItems = ReaderResponseParser.parseSlideFrames(saveData);
				// The parsed data is written back, so later launches read it from the cache.
				DataCache.put("slide_frame_module_item_data", saveData);
				GlobalApp.getApp().setSlideFrameModules(frameModuleItems);
			}
			saveData = DataCache.get("app_feeds_info_data");
			if(!TextUtils.isEmpty(saveData)) {
				AppFeedsInfo appFeedsInfo = JsonUtils.fromJson(saveData, AppFeedsInfo.class);
				if (appFeedsInfo != null) {
					GlobalApp.getApp().setAppFeedsInfo(appFeedsInfo);
				}
			}
			return true;
		}

		/**
		 * Reads pack_data.json and sets each book's last read date to the current time plus its
		 * own date value. It copies the book's asset folder into AppPaths.BOOK_DIR, sorts the list
		 * with the shelf comparator, then adds the books from last to first. An IOException stops
		 * the load and is only logged.
		 */
		private void loadPackBooks() {
			try {
				AssetManager assetManager = activity.getAssets();
				String bookListData = BookFileUtil.readStream(assetManager.open("book_data/pack_data.json"));
				if (bookListData != null) {
					PackBookData packBookData = JsonUtils.fromJson(bookListData, PackBookData.class);
					if (packBookData != null && packBookData.data.size() > 0) {
						long oldTime = System.currentTimeMillis();
						for (int i = 0; i < packBookData.data.size(); i++) {
							final ShelfItemBook shelfItemBook = packBookData.data.get(i);
							shelfItemBook.setLastReadDate(oldTime + shelfItemBook.getDate());
							BookFileUtil.copyAssetFile(activity.getApplicationContext(), "book_data/" + shelfItemBook.getBookId(), AppPaths.BOOK_DIR + "/" + shelfItemBook.getBookId(), "dir.ski");
						}
						Collections.sort(packBookData.data, BookshelfManager.getInstance().new BookComparator());

						for (int i = packBookData.data.size() - 1; i >= 0; i--) {
							BookshelfManager.getInstance().addBookAsync(packBookData.data.get(i), true);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Maps each entry under book_data that does not end in ".json" to the names it lists, e.g.
		 * folder "123" holding "1.html" and "2.html" gives {"123": ["1.html", "2.html"]}. An
		 * IOException is logged, and the map built so far is returned.
		 */
		private Map<String, List<String>> loadAssetBookList() {
			Map<String, List<String>> map = new HashMap<String, List<String>>();
			AssetManager assetManager = activity.getAssets();
			try {
				String[] names = assetManager.list("book_data");
				if (names != null) {
					for (String name : names) {
						if (!name.endsWith(".json")) {
							String[] books = assetManager.list("book_data/" + name);
							if (books != null) {
								List<String> htmls = new ArrayList<String>();
								for (String book : books) {
									htmls.add(book);
								}
								map.put(name, htmls);
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();

			}
			return map;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			onInitFinished(success);
		}

		/**
		 * Runs on the main thread. Only when the task is not cancelled and succeeded does it
		 * schedule the jump first, then set the ad listener and load the ad.
		 */
		protected void onInitFinished(Boolean success) {
			super.onPostExecute(success);
			if (!cancelled && success) {
				activity.doAutoDelayedJump();
				activity.mAdLayout.setGeneralizeViewListener(activity
						.generalizeViewListener);
				activity.mAdLayout.loadAd();
			}
		}
	}

	/**
	 * An unparsable count leaves the previous value, 0 on a first launch, and a negative count
	 * stops here. Otherwise the book is shelved and kept in mNeedOpenBook. Its download is queued
	 * now if the service is bound, or later by onServiceConnected.
	 */
	private void doProcessDownloadAction(Uri data) {
		String bookId = data.getQueryParameter("bookid");
		String chapterCount = data.getQueryParameter("downloadchapterCount");
		String bookName = data.getQueryParameter("bookName");
		String cover = data.getQueryParameter("cover");
		try {
			mDownloadChapterCount = Integer.parseInt(chapterCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDownloadChapterCount < 0) {
			return;
		}

		ShelfItemBook book = new ShelfItemBook(BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		book.setLastReadDate(System.currentTimeMillis());
		book.setCover(cover);
		BookshelfManager.getInstance().addBook(book);
		mNeedOpenBook = book;
		if (mRemoteService != null) {
			try {
				mRemoteService.addBackgroundTask(bookId, bookName, mDownloadChapterCount);
				mDownloadChapterCount = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * Opened through WebPageLauncher.openUrl on every exit path of mAutoJumpRunnable.
	 */
	String mUrl;

	/**
	 * Removing the earlier post first keeps only one jump pending. The delay is what remains of
	 * DEFAULT_DELAY: init done after 1200 ms waits 1800 ms more, and after 3500 ms the jump is
	 * posted at once.
	 */
	private void doAutoDelayedJump() {
		mHandler.removeCallbacks(mAutoJumpRunnable);
		long delayed = DEFAULT_DELAY
				- (System.currentTimeMillis() - mStartTime);
		if (delayed <= 0) {
			mHandler.post(mAutoJumpRunnable);
		} else {
			mHandler.postDelayed(mAutoJumpRunnable, delayed);
		}
	}

	/**
	 * With more than one activity open, it only opens mUrl and closes. Otherwise, if feeds info
	 * exists, it waits 500 ms before starting the guide or index screen, stacking the ad page or
	 * the app_data URL target above it. Without feeds info it starts that screen directly.
	 */
	Runnable mAutoJumpRunnable = new Runnable() {

		@Override
		public void run() {
			boolean appRunning = (GlobalApp.getApp().getActivities().size() > 1);
			if (appRunning) {
				WebPageLauncher.openUrl(FlashActivity.this, mUrl);
				finish();
			} else {
				final AppFeedsInfo appFeedsInfo = GlobalApp.getApp().getAppFeedsInfo();
				if (appFeedsInfo != null) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(FlashActivity.this, isFirst ? FirstGuideActivity.class : IndexActivity.class);
							boolean startContent = false;

							if (!TextUtils.isEmpty(appFeedsInfo.getAds_url())) {
								Intent adIntent = new Intent(FlashActivity.this, CommonWebActivity.class);
								adIntent.putExtra("web_url", appFeedsInfo.getAds_url());
								adIntent.putExtra("is_ad", true);
								Intent[] intents = new Intent[2];
								intents[0] = intent;
								intents[1] = adIntent;
								// startActivities puts the last intent on top, so the ad page
								// shows first and going back returns to the main screen.
								startActivities(intents, null);
								startContent = true;
							} else if (appFeedsInfo.getApp_data() != null) {
								Intent itemIntent = UrlUtils.getStartByUrl(FlashActivity.this, appFeedsInfo.getApp_data().getUrl(), true);
								if (itemIntent != null) {
									Intent[] intents = new Intent[2];
									intents[0] = intent;
									intents[1] = itemIntent;
									startActivities(intents, null);
									startContent = true;
								}
							}
							if (!startContent) {
								startActivity(intent);
							}
							WebPageLauncher.openUrl(FlashActivity.this, mUrl);
							finish();
						}
					}, 500);
				} else {
					Intent intent = new Intent(FlashActivity.this, isFirst ? FirstGuideActivity.class : IndexActivity.class);
					startActivity(intent);
					WebPageLauncher.openUrl(FlashActivity.this, mUrl);
					finish();
				}
			}
		}
	};

	private ViewCallback generalizeViewListener = new ViewCallback() {

		@Override
		public boolean canShowAd() {
			// Once the activity is finishing, no ad is shown.
			return !isFinishing();
		}

		@Override
		public void onAdShown(String source) {
			// the ad stays DEFAULT_DELAY from when it shows, then the splash moves on
			mStartTime = System.currentTimeMillis();
			doAutoDelayedJump();
		}

		@Override
		public void onAdHidden() {
			// A hidden ad reschedules the jump with whatever remains of DEFAULT_DELAY from
			// mStartTime.
			doAutoDelayedJump();
		}

		@Override
		public void onAdClick() {
		}
	};

	/**
	 * Cancels the pending jump without rescheduling it; it is package-visible for callers outside
	 * this class.
	 */
	final void removeAutoJumpRunnable() {
		mHandler.removeCallbacks(mAutoJumpRunnable);
	}
}

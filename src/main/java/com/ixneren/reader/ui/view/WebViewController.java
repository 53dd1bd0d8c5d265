/*
 * Hosts a pull-to-refresh WebView with a progress bar and a sliding loading image, and exposes a
 * JavaScript bridge to pages under the name stub. Most public post* calls queue a runnable on a
 * main-looper handler that is also registered with MessageCenter, so work reaches the WebView on
 * the UI thread. Page loads feed an optional URL history of its own. handleBack consults dialogs,
 * the loading overlay, that history and then the WebView's back-forward list, skipping no-network
 * pages and repeated URLs. An SMS result receiver, matched to this instance by webViewTag, reacts
 * to payment messages. Detaching from the window tears down the handler registration, the WebView,
 * the bridge and the receiver.
 */
package com.ixneren.reader.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixneren.reader.ui.NetStateManager;
import com.ixneren.reader.ui.dialog.OptionDialog;
import com.ixneren.reader.ui.dialog.PromptDialog;
import com.ixneren.reader.ui.dialog.WebDialog;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.readerapi.network.UrlManager;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.dialog.BaseAlertDialog;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewController extends LinearLayout implements DownloadListener {

	static final String TAG = WebViewController.class.getSimpleName();

	Context context;
	PullToRefreshWebView refreshView;
	MWebView webView;
	private Handler handler;
	Callback callback;
	/**
	 * At most one dialog is tracked; handleBack dismisses it before any navigation.
	 */
	Dialog dialog = null;
	// page url 历史记录
	UrlHistory history;
	/**
	 * Size of the WebView back-forward list at the previous recordHistory call; a URL is stored
	 * only when the list has grown past it.
	 */
	private int lastListSize = 0;

	String pendingUrl;
	String lastStoredUrl;
	JsAndJava jsBridge;

	String passiveRefreshTag = null;
	/**
	 * Built from the context's string plus the current time, so each instance gets its own tag;
	 * ResultReceiver compares it with the webview_tag extra.
	 */
	String webViewTag = null;

	protected boolean scrollDown = false;

	/**
	 * Set on detach; showDownloadConfirm checks it so that no dialog opens for a torn-down view.
	 */
	boolean destroyed = false;
	private ProgressBar progressBar;

	WebDialog webDialog = null;
	OptionDialog.OnOptionListener optionListener = new WebOptionListener(this);
	PromptDialog.OnPromptListener promptListener = new WebPromptListener(this);

	public WebViewController(Context context) {
		super(context);
		init(context);
	}

	public WebViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setWebViewCallback(Callback callback) {
		this.callback = callback;
	}

	public void setRevicePassiveRefreshTag(String tag) {
		this.passiveRefreshTag = tag;
	}

	/**
	 * Inside an activity group the parent activity becomes the context, so the inflater, dialogs
	 * and SMS receiver all belong to it.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		destroyed = false;
		webViewTag = context.toString() + "_" + System.currentTimeMillis();
		LogUtils.debug(TAG, "webview tag:" + webViewTag);
		if (context instanceof Activity) {
			if (((Activity) context).getParent() != null)
				this.context = ((Activity) context).getParent();
			else
				this.context = context;
		} else {
			this.context = context;
		}
		this.history = new UrlHistory();
		// Bound to the main looper so every posted runnable touches the WebView on the UI thread,
		// whichever thread posted it.
		this.handler = new WebViewHandler(this, Looper.getMainLooper());

		MessageCenter.addHandler(this.handler);

		smsReceiver = new ResultReceiver();
		IntentFilter smsFilter = new IntentFilter();
		smsFilter.addAction("SMS_SENT");
		smsFilter.addAction("SMS_DELIVERED");
		// Registered here and unregistered only in onDetachedFromWindow, so the two calls must
		// stay paired.
		this.context.registerReceiver(smsReceiver, smsFilter);
		LayoutInflater infalter = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progressBar = (ProgressBar) infalter.inflate(R.layout.rv3_webview_layout, this).findViewById(
				R.id.webview_progress);
		animImage = (ImageView) findViewById(R.id.anim_image);
		// Slides 150 px right over 2 s; a repeat count of 4 plays it five times, 10 s in all.
		loadAnimation = new TranslateAnimation(0, 150, 0, 0);
		loadAnimation.setDuration(2000);
		loadAnimation.setRepeatCount(4);
		loadAnimation.setRepeatMode(Animation.RESTART);
		animImage.setAnimation(loadAnimation);
		refreshView = (PullToRefreshWebView) findViewById(R.id.web_refresh_view);
		refreshView.setOnRefreshListener(new WebRefreshListener(this));
		webView = (MWebView) refreshView.getRefreshableView();
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setDownloadListener(this);
		refreshView.setOnLongClickListener(new WebLongClickListener(this));

		requestLayout();
		// Created before initWebSettings, which registers it with the page as stub.
		jsBridge = new JsAndJava(this.context, this);

		this.initWebSettings();
	}


	private boolean loadingShown = false;
	private ImageView animImage;
	private TranslateAnimation loadAnimation;

	/**
	 * Adds 5 per call while the bar is at 90 or below, whatever the page reports; above 90 it
	 * follows a page value of 90 or more. For example, bar 60 and page 30 give 65, while bar 95
	 * and page 97 give 97. At 100 the bar is hidden and reset to 60, so the next load starts
	 * there.
	 */
	public void setProgressBar(int progress) {
		if (progress == 100) {
			loadingShown = false;

			animImage.setVisibility(View.GONE);
			loadAnimation.cancel();

			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(60);
		} else {
			if (progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			int currentProgress = progressBar.getProgress();

			if (currentProgress <= 90) {
				progressBar.setProgress(currentProgress + 5);
			} else if (progress >= 90) {
				progressBar.setProgress(progress);
			}

			// loadingShown lets the animation start once per load; it is cleared only at 100.
			if (!loadingShown) {
				loadingShown = true;

				animImage.setVisibility(View.VISIBLE);
				loadAnimation.startNow();
			}
		}
	}

	private void initWebSettings() {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new ControllerWebViewClient(this));
		webView.setWebChromeClient(new ControllerWebChromeClient(this));
		// Page scripts reach the bridge as window.stub; onDetachedFromWindow removes it under the
		// same name.
		webView.addJavascriptInterface(jsBridge, "stub");
		WebSettings webSettings = webView.getSettings();

		webSettings.setBuiltInZoomControls(false);
		try {
			webSettings.setJavaScriptEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSavePassword(false);

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setDomStorageEnabled(true);
		// The database and app-cache settings share one webcache folder under the app's files dir,
		// and a failure there leaves the earlier settings applied.
		try {
			webSettings.setDatabaseEnabled(true);
			String cacheDirPath = context.getFilesDir().getAbsolutePath() + "/webcache/";
			webSettings.setDatabasePath(cacheDirPath);
			webSettings.setAppCachePath(cacheDirPath);
			webSettings.setAppCacheEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final boolean isHttpUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https"));
	}

	/**
	 * Stores a URL only when recording is on, it differs from lastStoredUrl, it is neither a
	 * no-network nor a pay-success page, and the back-forward list has grown. For example, with a
	 * previous size of 3, a reload keeps the size at 3 and is skipped, while a new page makes it 4
	 * and is stored. lastListSize updates even when nothing is stored.
	 */
	final void recordHistory(String url) {
		try {
			WebBackForwardList currentList = webView.copyBackForwardList();
			if (history != null && history.isRecording() && !TextUtils.isEmpty(url) && !url.equals(lastStoredUrl)
					&& !isNoNetworkPage(url) && !isPaySuccessUrl(url)) {

				LogUtils.debug(TAG, "addStoreUrls size: " + currentList.getSize() + " last: " + lastListSize);
				if (currentList.getSize() > lastListSize) {
					LogUtils.debug(TAG, "addStoreUrls url: " + url);
					history.addUrl(url);
				}
			}

			this.lastListSize = currentList.getSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		this.destroyed = true;

		MessageCenter.removeHandler(this.handler);

		webView.stopLoading();
		webView.removeJavascriptInterface("stub");
		if (history != null) {
			history.clearUrls();
			history = null;
		}
		webView.removeAllViews();
		webView.destroy();
		jsBridge.destory();
		jsBridge = null;
		context.unregisterReceiver(smsReceiver);
	}

	/**
	 * While the no-network page is shown, its own URL is replaced by lastStoredUrl, the page the
	 * user actually wanted.
	 */
	public String getLastUrl() {
		String url = webView.getUrl();
		if (isNoNetworkPage(url)) {
			return lastStoredUrl;
		} else {
			return url;
		}
	}

	public MWebView getWebView() {
		return webView;
	}


	// 给target=_blank的链接加上newtab:前缀，以#结尾的链接改为空操作
	final void injectLinkTargetScript(WebView webview) {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("javascript:\n")
				.append("var allALnks_ = document.getElementsByTagName('a');\n")
				.append("if(allALnks_){\n")
				.append(" var i = 0;\n")
				.append(" for(i=0; i<allALnks_.length; i++){\n")
				.append("     var lnk_ = allALnks_[i];\n")
				.append("     var target = lnk_.getAttribute('target');\n")
				.append("     if(target=='_blank'){\n")
				.append("         lnk_.href = 'newtab:' + lnk_.href;\n")
				.append("         lnk_.setAttribute('target', '_shelf');\n")
				.append("     }else{\n")
				.append("         if(lnk_.href=='#'){\n")
				.append("             lnk_.href = 'javascript:;';\n")
				.append("             lnk_.setAttribute('target', '_shelf');\n")
				.append("         }else{\n")
				.append("             var l_ = lnk_.href.length;\n")
				.append("             var tmp = lnk_.href.substring(l_-1, l_);\n")
				.append("             if(tmp=='#'){\n")
				.append("                 lnk_.href = 'javascript:;';\n")
				.append("                 lnk_.setAttribute('target', '_shelf');\n")
				.append("             }\n")
				.append("         }\n")
				.append("     }\n").append(" }\n").append("};");
		webview.loadUrl(sBuf.toString());
	}

	/**
	 * Like each post* method here, it does nothing without a handler and otherwise defers the work
	 * to the UI thread, so callers on other threads can use it.
	 */
	public void postMessage(String key, String data) {
		if (handler != null) {
			this.handler.post(new MessageRunnable(this, key, data));
		}
	}

	public void postRefresh() {
		if (handler != null) {

			this.handler.post(new RefreshRunnable(this));
		}
	}

	public void postLoadUrl(final String url) {
		if (handler != null) {

			this.handler.post(new LoadUrlRunnable(this, url));
		}
	}

	public void postEvaluate(final String data) {
		if (handler != null) {

			this.handler.post(new EvaluateRunnable(this, data));
		}
	}

	public void postUrlChange(String data) {
		if (handler != null) {

			this.handler.post(new UrlChangeRunnable(this, data));
		}
	}

	public void postReset() {
		if (handler != null) {

			this.handler.post(new ResetRunnable(this));
		}
	}

	public void postTitle(String title) {
		if (handler != null) {

			this.handler.post(new TitleRunnable(this, title));
		}
	}

	public void postScript(String script) {
		if (handler != null) {

			this.handler.post(new ScriptRunnable(this, script));
		}
	}

	/**
	 * Returns true when the back press was consumed: first by closing a dialog, then by closing
	 * the loading overlay, then by the stored history, then by the WebView's own list.
	 */
	public boolean handleBack() {

		// 先关闭弹出框。再回退。
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;

			return true;
		}

		if (context instanceof LoadingActivity) {
			LoadingActivity activity = (LoadingActivity) context;
			if (activity.isShowingLoading()) {
				activity.dismissLoading();
				return true;
			}
		}

		if (history != null && history.isRecording()) {

			// A single stored entry leaves nothing to go back to, so the caller handles the back
			// press.
			if (history.size() == 1) {
				return false;
			}

			String lastUrl = null;
			String nextUrl = null;
			// Pops entries from the end: no-network pages are dropped, the first real URL and its
			// repeats are dropped, and the loop stops at the first different URL, which stays
			// stored. For example, [A, B, C, C] becomes [A, B] and B is loaded with noCache set.
			while (history.size() != 0) {
				int i = history.size() - 1;
				nextUrl = history.getUrl(i);
				if (isNoNetworkPage(nextUrl)) {
					history.removeUrl(i);
					continue;
				} else {
					if (lastUrl == null || nextUrl.equals(lastUrl)) {
						history.removeUrl(i);
						lastUrl = nextUrl;
					} else {
						break;
					}
				}
			}

			// Once the list is empty, recording is switched off, so later back presses go straight
			// to the WebView list.
			if (history.size() == 0) {
				history.setRecording(false);
			}

			if (!TextUtils.isEmpty(nextUrl)) {
				postLoadUrlWithFlag(nextUrl, true);
				return true;
			}
		}

		// Walks the back-forward list with the same skipping rules. With now = 3 and entries [A,
		// B, C, C], i moves 3→2→1 and stops on B, giving goBackOrForward(-2). If every entry is
		// skipped, i ends below 0 and the back press is not consumed.
		if (webView.canGoBack()) {

			WebBackForwardList currentList = webView.copyBackForwardList();

			int now = currentList.getCurrentIndex();

			if (currentList != null && now > 0) {

				int i = now;
				String lastUrl = null;
				String nextUrl = null;
				while (i >= 0) {
					nextUrl = currentList.getItemAtIndex(i).getUrl();
					if (isNoNetworkPage(nextUrl)) {
						i -= 1;
						continue;
					} else {
						if (lastUrl == null || nextUrl.equals(lastUrl)) {
							i -= 1;
							lastUrl = nextUrl;
						} else
							break;
					}
				}

				LogUtils.debug(TAG, "onbackpress now:" + now + ", i:" + i);

				if (i < 0) {
					return false;
				} else {
					webView.goBackOrForward(i - now);
					return true;
				}
			}
		}

		return false;
	}

	final boolean isNoNetworkPage(String url) {
		return url != null && (url.equals(ControllerWebViewClient.NO_NETWORK_PAGE) || url
				.startsWith(ControllerWebViewClient.NO_NETWORK_PAGE));
	}

	public void postStop() {
		if (handler != null) {

			this.handler.post(new StopRunnable(this));
		}
	}

	public void postClearHistory() {
		if (handler != null) {

			this.handler.post(new ClearHistoryRunnable(this));
		}
	}

	final void reloadPage() {
		try {
			webView.reload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes through the handler queue like the other loads, with noCache false.
	 */
	public void loadUrl(String url) {
		this.postLoadUrlWithFlag(url, false);
	}

	public void postLoadUrlWithFlag(final String url, final boolean noCache) {
		if (handler != null) {

			this.handler.post(new LoadUrlWithFlagRunnable(this, url, noCache));
		}
	}

	public void postFinish() {
		if (handler != null) {

			this.handler.post(new FinishRunnable(this));
		}
	}

	/**
	 * recordHistory calls this only after its empty-URL check, so the argument is non-null there.
	 */
	final boolean isPaySuccessUrl(String url) {
		return url.contains("pay!success.xhtml");
	}

	public void postPageStart() {
		if (handler != null) {

			this.handler.post(new PageStartRunnable(this));
		}
	}

	public void setDisablePullRefresh(boolean disable) {
		if (handler != null) {

			this.handler.post(new DisablePullRefreshRunnable(this, disable));
		}
	}

	/**
	 * Recording starts off; until this is called, handleBack relies only on the WebView's
	 * back-forward list.
	 */
	public void enableHistoryRecord() {
		if (history != null) {
			history.setRecording(true);
		}
	}

	public void notifyBackRequested() {
		if (callback != null) {
			callback.onBackRequested();
		}
	}

	public interface Callback {
		/**
		 * 更新标题
		 * 
		 * @param title 网页title
		 */
		public void onTitleChanged(String title);

		/**
		 * 请求返回
		 */
		public void onBackRequested();
	}

	/**
	 * The list is created on first add and nulled by clearUrls. addUrl drops a URL equal to the
	 * last stored one, getUrl returns null for an out-of-range index, and removeUrl ignores one.
	 */
	class UrlHistory {
		private List<String> urls;
		private boolean recording = false;

		public boolean isRecording() {
			return recording;
		}

		public void setRecording(boolean recording) {
			this.recording = recording;
		}

		public void addUrl(String url) {
			if (urls == null) {
				urls = new ArrayList<String>();
			}

			String last = null;
			if (!urls.isEmpty()) {
				last = urls.get(urls.size() - 1);
			}

			if (!url.equals(last)) {
				urls.add(url);
			}
		}

		public String getUrl(int i) {
			if (urls == null || i < 0 || urls.size() <= i) {
				return null;
			} else {
				return urls.get(i);
			}
		}

		public void removeUrl(int i) {
			if (urls == null || i < 0 || urls.size() <= i) {

			} else {
				urls.remove(i);
			}
		}

		public void clearUrls() {
			if (urls != null) {
				urls.clear();
				urls = null;
			}
		}

		public int size() {
			if (urls == null) {
				return 0;
			} else {
				return urls.size();
			}
		}
	}

	/**
	 * The direction changes only while a callback is set; strings other than down and up leave it
	 * unchanged.
	 */
	public void onScrollDirection(String direction) {
		if (callback != null) {
			if ("down".equals(direction)) {
				scrollDown = true;
			} else if ("up".equals(direction)) {
				scrollDown = false;
			}
		}
	}

	public boolean isScrollDown() {
		return scrollDown;
	}

	/**
	 * Without a network only a toast appears. Otherwise any open dialog is replaced by a confirm
	 * dialog whose message depends on whether the connection is Wi-Fi. Taps outside the dialog do
	 * not dismiss it, but back does.
	 */
	final void showDownloadConfirm(final String url, final String contentDisposition, final long contentLength) {
		if (destroyed) {
			return;
		}

		try {
			NetStateManager.NetState state = NetStateManager.getNetState(this.getContext());
			if (state == NetStateManager.NetState.NetState_NoNet) {
				ToastUtil.show(this.getContext().getString(R.string.txt_no_network_for_download));
			} else {
				String text = "";
				if (state == NetStateManager.NetState.NetState_WIFI) {
					text = "完成扫描，可放心下载该应用，是否继续？";
				} else {
					text = "您当前处于非WiFi状态，下载将产生流量，是否继续下载？";
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;

				BaseAlertDialog baseDialog = new BaseAlertDialog(context, new DownloadConfirmCallback(this, url,
						contentDisposition, contentLength), BaseAlertDialog.HopeBtn.NONE);
				baseDialog.setNegativeButton(R.string.cancel);
				baseDialog.setPositiveButton(R.string.download);
				baseDialog.setMessage(text);
				baseDialog.setCancelable(true);
				baseDialog.setCanceledOnTouchOutside(false);
				dialog = baseDialog;
				dialog.show();
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private ResultReceiver smsReceiver;

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// The WebView calls this for downloads; the user agent and MIME type are dropped, and the
		// confirm dialog is shown from the handler.
		this.handler.post(new DownloadStartRunnable(this, url, contentDisposition, contentLength));
	}

	/**
	 * Every instance registers for the same SMS actions, so broadcasts whose webview_tag extra is
	 * missing or belongs to another instance are ignored before the loading overlay is dismissed.
	 */
	private class ResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String tag = intent.getStringExtra("webview_tag");
			if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(webViewTag) || !webViewTag.equals(tag)) {
				return;
			}

			if (WebViewController.this.context instanceof LoadingActivity) {
				((LoadingActivity) WebViewController.this.context).dismissLoading();
			}

			String action = intent.getAction();

			if ("SMS_SENT".equals(action)) {
				// The result code is the one set for the sent broadcast; a successful send shows
				// nothing, and only the four listed SmsManager errors show the failure toast.
				switch (getResultCode()) {
					case Activity.RESULT_OK:

						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						ToastUtil.show(WebViewController.this.context, "\n  支付失败  \n");
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						ToastUtil.show(WebViewController.this.context, "\n  支付失败  \n");
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						ToastUtil.show(WebViewController.this.context, "\n  支付失败  \n");
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						ToastUtil.show(WebViewController.this.context, "\n  支付失败  \n");
						break;
				}

			} else if ("SMS_DELIVERED".equals(action)) {
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						// A delivered message loads the order-success page through loadUrl, which
						// goes through the handler queue.
						String url = UrlManager.getFullWebUrl(UrlManager.getZwyhHostUrl() + "/pay!orderSucc.xhtml");
						loadUrl(url);
						break;
					case Activity.RESULT_CANCELED:
						ToastUtil.show(WebViewController.this.context, "请求失败");
						break;

				}
			}

		}
	}
}

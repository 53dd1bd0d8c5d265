/*
 * Serves as the bridge that JavaScript in a WebView calls through @JavascriptInterface methods,
 * and also pushes data back into the page. Each call arrives as plain arguments or a JSON string,
 * is logged, and is checked against the mIsDetoryed flag by most methods. It then either acts at
 * once (starting activities, updating the account or shelf), posts a task to the main-thread
 * handler, or answers the page by loading a javascript: URL through mWebViewController. Shared
 * state is the host Context, the controller, the server buffer string that Ja2Js_SetUserInfo
 * embeds, and a lazily built share panel that onKeyDown consults. destory() must be called when
 * the host goes away, after which the guarded methods return early.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.reader.ui.BookCategoryActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.MyReadNotesActivity;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.WebPageLauncher;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.ExitAlertThread;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.LabelInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.file.BookFileUtil;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ReaderResponseParser;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.pay.PayManager;
import com.ixneren.readerapi.pay.PayOrder;
import com.google.gson.Gson;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.NetworkUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the host Context and WebViewController only until destory() clears them; bridge methods
 * are invoked by WebView on a thread other than the main thread, so UI work goes through
 * mMainHandler.
 */
public class JsAndJava implements Serializable {
	final static String TAG = JsAndJava.class.getSimpleName();
	private static final long serialVersionUID = 534022995350381242L;
	Context mContext;
	/**
	 * Set by destory(); checked at the top of most bridge methods so calls after teardown do not
	 * touch the nulled context or controller.
	 */
	boolean mIsDetoryed = false;
	/**
	 * Bound to the main looper, so tasks posted here run on the UI thread whatever thread the
	 * JavaScript call came in on.
	 */
	private Handler mMainHandler = null;
	/**
	 * Created on the first Js2Ja_DoShare with that call's activity and reused afterwards;
	 * onKeyDown forwards keys to it once it exists.
	 */
	SharePanel mShareUtil;
	WebViewController mWebViewController;
	/**
	 * Written by jsSetServerBuffer, emptied by jsClearServerBuffer, and sent to the page as
	 * 'buffer' by Ja2Js_SetUserInfo; before any set it is null, which jsString turns into the
	 * quoted text null.
	 */
	private String mServerBuffer;

	public JsAndJava(Context context, WebViewController webViewController) {
		mContext = context;
		mWebViewController = webViewController;
		mIsDetoryed = false;
		// Built from Looper.getMainLooper() rather than the current looper, so constructing the
		// bridge off the main thread still yields a UI-thread handler.
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Drops the Context and controller references and raises the flag the bridge methods check;
	 * tasks already posted to mMainHandler are not removed.
	 */
	public void destory() {
		mContext = null;
		mWebViewController = null;
		mIsDetoryed = true;
	}
	
	/**
	 * @category 新窗口打开页面(可以自定义标题)
	 * @param data
	 */
	@JavascriptInterface
	public void jsNewWindow(String data) {
		LogUtils.debug(TAG, "jsNewWindow: " + data);
		if(mIsDetoryed){
			return;
		}
		// Null or empty data does nothing; missing keys fall back to "" for url and title and
		// false for both flags.
		if(!TextUtils.isEmpty(data)) {
			try{
				JSONObject object = new JSONObject(data);
				String url = object.optString("url");
				String title = object.optString("title");
				boolean finish = object.optBoolean("finish", false);
				boolean passiveRefresh = object.optBoolean("passiveRefresh", false);
				if(passiveRefresh) {
					// The same time-based tag is stored on this controller and handed to the new
					// window, pairing the two; calls in different milliseconds get distinct tags.
					String passiveTag = "passive_" + System.currentTimeMillis();
					mWebViewController.setRevicePassiveRefreshTag(passiveTag);
                    WebPageLauncher.openPassiveRefreshWindow(mContext, url, title, passiveTag);
				} else {
					WebPageLauncher.openWindow(mContext, url, title, finish);
				}

			}catch (JSONException e){
				e.printStackTrace();
				// Malformed JSON is reported to the user by a toast rather than to the page.
				ToastUtil.show(mContext, "非法参数");
			}
		}
	}

	/**
	 * @category webview 清空本地历史记录
	 */
	@JavascriptInterface
	public void jsClearHistory() {
		LogUtils.debug(TAG, "jsClearHistory: ");
		if(mIsDetoryed) {
			return;
		}
		mWebViewController.postClearHistory();
	}

	
	// 跳转到bookid bookname chapterid 章节开始阅读
	@JavascriptInterface
	public void jsReader(String bookid, String chapterid, String bookname, String author, String authorId, String extraInfo) {
		LogUtils.debug(TAG, "jsReaderForDetail bookid:" + bookid + ", chaperId:"
						+ chapterid + ", bookName:" + bookname);
		if(mIsDetoryed){
			return;
		}
		
		// Posted because bridge calls arrive off the main thread; the task receives this bridge
		// and all arguments, with chapterid moved to the last position.
		mMainHandler.post(new ReadBookTask(
				JsAndJava.this, bookid, bookname, 
					author, authorId, extraInfo, chapterid));
	}
	
	//浏览器打开某个网址,第一个参数为url地址
	@JavascriptInterface
	public void jsOpenBrowser(String url) {
		LogUtils.debug(TAG, "jsOpenBrowser: " + url);
		if(mIsDetoryed) {
			return;
		}
		// Opens the address with ACTION_VIEW; if no app handles it the ActivityNotFoundException
		// is only logged, so the page gets no feedback.
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	//打开发表评论页面
	@JavascriptInterface
	public void JsNewComment(String chapterid, String chapterCommentNum) {
		LogUtils.debug(TAG, "JsNewComment:" + chapterCommentNum);
		if(mIsDetoryed) {
			return;
		}
		
		int chapterCommentCount = 0;
		try {
			chapterCommentCount = Integer.valueOf(chapterCommentNum);
		} catch (Exception e) {
		}
		// Same pairing as jsNewWindow: the tag is registered on this controller and passed to the
		// comment page built from chapterid.
		String passiveTag = "passive_" + System.currentTimeMillis();
		mWebViewController.setRevicePassiveRefreshTag(passiveTag);
		WebPageLauncher.openWebPage(mContext, UrlManager.getBookToSendCommentUrl(chapterid), false, passiveTag);
	}
	
	//回复某条评论, 参数:被回复评论actionid, 被回复内容 
	@JavascriptInterface
	public void jsDoReplyComment(String actionId, String comment){
		LogUtils.debug(TAG, "jsDoReplyComment " + comment);
		if(mIsDetoryed) {
			return;
		}
		// Only the comment text is logged; neither argument reaches the task, which receives just
		// this bridge.
		mMainHandler.post(new ReplyCommentTask(JsAndJava.this));
	}
	@JavascriptInterface
	public void JsShowCommentDetail(String bookId, String bookName, String chapterId, String chapterName, 
			String commentTime, String title, String comment, String chapterCommentId){
		LogUtils.debug(TAG, "JsShowCommentDetail:" + chapterId);
		if(mIsDetoryed) {
			return;
		}
	}

	@JavascriptInterface
	public void JsShowCommentScreen(String bookId, String bookCommentNum,
			String bookName, String bookAuthor, String coverUrl,
			String bookNum, String bookType) {
		LogUtils.debug(TAG, "JsShowCommentScreen:" + bookCommentNum);
		if(mIsDetoryed){
			return;
		}
		// Non-numeric or null input leaves 0; for example "35" gives 35 and "3a" gives 0.
		int commentNum = 0;
		try {
			commentNum = Integer.valueOf(bookCommentNum);
		} catch (Exception e) {
		}
		WebPageLauncher.openCommentScreen(mContext, bookId, commentNum, bookName, coverUrl, 
				bookType, bookAuthor, bookNum, true);
	}

	//发送评论结果，result为0表示成功，否则失败
	@JavascriptInterface
	public void jsSendCommentResult(String jsondata){
		if(mIsDetoryed){
			return;
		}
		// A message is sent only when result is 0; optInt also returns 0 when the key is missing,
		// so {} counts as success while {"result":1} sends nothing.
		if(!TextUtils.isEmpty(jsondata)){
			try {
				JSONObject object = new JSONObject(jsondata);
				int resultRet = object.optInt("result");
				if(resultRet == 0 ){
					Message msg = Message.obtain();
					msg.what = 4207;
					MessageCenter.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@JavascriptInterface
	public void jsReaderForDetail(String bookid, String chapterid, String bookname, String author, String authorId, String extraInfo) {
		LogUtils.debug(TAG, "jsReaderForDetail bookid:" + bookid + ", chaperId:"
				+ chapterid + ", bookName:" + bookname);
		if(mIsDetoryed){
			return;
		}
		// Same shape as jsReader but posts a DetailReadTask, again with chapterid passed last.
		mMainHandler.post(new DetailReadTask(
				JsAndJava.this, bookid, bookname, 
					author, authorId, extraInfo, chapterid));
	}
	
	@JavascriptInterface
	public void jsUserInfo(String name) {
		LogUtils.debug(TAG, "jsUserInfo " + name);
		// The name is only logged; this pushes the current account and device parameters to the
		// page, and Ja2Js_SetUserInfo does its own destroyed check.
		Ja2Js_SetUserInfo();
	}
	
	@JavascriptInterface
	public void jsDownLoadNewVersion(String versionCode, String versionUrl) {
		LogUtils.debug(TAG, "jsDownLoadNewVersion " + versionCode);
		if(mIsDetoryed) {
			return;
		}
		// The task takes the URL before the version code, the reverse of this method's parameter
		// order.
		mMainHandler.post(new NewVersionTask(
				JsAndJava.this, versionUrl, versionCode));
	}
	
	
	// 头像问题
	@JavascriptInterface
	public void jsModifyUserPic(String d) {
		LogUtils.debug(TAG, "jsModifyUserPic " + d);
		if(mIsDetoryed){
			return;
		}
		// The argument is ignored; the controller is simply asked to refresh.
		mWebViewController.postRefresh();
	}

	/**
	 * !!!此接口废弃，停止使用
	 * 设置用户登录信息
	 */
	@Deprecated
	@JavascriptInterface
	public void jsSetUserLoginInfo(String loginUid, String loginname,
			String logintoken, String headUrl, String loginIsVip) {
		LogUtils.debug(TAG, "JsAndJava jsSetUserLoginInfo name=" + loginname
				+ " uid=" + loginUid);
	}

	/**
	 * 登录回调接口
	 * @param jsonObject 
	 */
	@JavascriptInterface
	public void jsSetUserInfoV2(String jsonObject) {
		LogUtils.debug(TAG, "jsSetUserInfoV2:" + jsonObject);
		// Empty input returns before the destroyed check is reached.
		if(TextUtils.isEmpty(jsonObject)){
			return;
		}
		
		if(mIsDetoryed){
			return;
		}
		
		try {
			JSONObject data = new JSONObject(jsonObject);
			int uid = data.optInt("uid");
			// Only a positive uid updates the account; a missing or non-numeric uid reads as 0 and
			// the call does nothing.
			if(uid > 0){
				UserInfo userInfo = new UserInfo();
				userInfo.setUserId(uid);
				// JSON keys differ from the setters: pwd fills the password, email the mail, logo
				// the head URL and vipFlag the VIP value.
				userInfo.setNickName(data.optString("nickName"));
				userInfo.setUserName(data.optString("userName"));
				userInfo.setPassword(data.optString("pwd"));
				userInfo.setTel(data.optString("tel"));
				userInfo.setMail(data.optString("email"));
				userInfo.setLevel(data.optInt("level"));
				userInfo.setHeadUrl(data.optString("logo"));
				userInfo.setVip(data.optInt("vipFlag"));
				AccountManager.getInstance().updateAccount(userInfo);
				
				// Sent only after updateAccount returns, carrying the page's tag string ("" when
				// absent) as msg.obj.
				Message msg = Message.obtain();
				String tag = data.optString("tag");
				msg.what = 4221;
				msg.obj = tag;
				MessageCenter.sendMessage(msg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * !!!此接口废弃，停止使用
	 * 
	 * @deprecated
	 */
	@Deprecated
	@JavascriptInterface
	public void jsSetAccountInfo(String uid, String logname, String nickname,
			String headUrl) {
		LogUtils.debug(TAG, "jsSetAccountInfo uid:" + uid + "account1 url:"
				+ headUrl + " level:" + nickname + " nickName:" + logname);
	}
	
	/**
	 * 
	 * @param title 分享标题
	 * @param text  分享正文
	 * @param exturl 分享链接
	 * 
	 */
	@JavascriptInterface
	public void jsDiSanFangShare(String title, String text, String exturl) {
		LogUtils.debug(TAG, "jsDiSanFangShare");
		if(mIsDetoryed) {
			return;
		}
		
		// Posted to the main thread with the three share fields in their parameter order.
		mMainHandler.post(new ThirdShareTask(JsAndJava.this, 
				title, text, exturl));
	}
	
	//打开该书的章节目录
	@JavascriptInterface
	public void jsDownloadChapters(String bookId, String chapterId){
		LogUtils.debug(TAG, "jsDownloadChapters bookId:" + bookId + ", bookName:"+ chapterId);
		// Delegates to Js2Ja_beginDownloadChapter, which checks the destroyed flag and opens
		// BookCategoryActivity for the book.
		Js2Ja_beginDownloadChapter(bookId, chapterId);
	}
	
	//打开设置界面
	@JavascriptInterface
	public void jsSetting(){
		LogUtils.debug(TAG, "jsSetting");
		if(mIsDetoryed) {
			return;
		}
		// API levels 11 and above open the general settings screen; 10 and below open the wireless
		// settings screen.
		if(Build.VERSION.SDK_INT > 10){
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			mContext.startActivity(intent);
		}else{
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			mContext.startActivity(intent);
		}
	}
	
	//刷新页面
	@JavascriptInterface
	public void jsRefreshButton() {
		LogUtils.debug(TAG, "jsRefreshButton");
		if(mIsDetoryed) {
			return;
		}
		mWebViewController.postRefresh();
	}

	@JavascriptInterface
	public void jsRefresh(String bJsBack){
		LogUtils.debug(TAG, "jsRefresh " + bJsBack);
		// Forwards the raw string, so a plain address that is not JSON falls into jsRefreshV2's
		// catch and is loaded directly.
		jsRefreshV2(bJsBack);
	}
	
	
	@JavascriptInterface
	public void jsRefreshV2(String jsonObject){
		LogUtils.debug(TAG, "jsRefreshV2 " + jsonObject);
		if(TextUtils.isEmpty(jsonObject)){
			return;
		}
		
		if(mIsDetoryed) {
			return;
		}
		
		// Reads url, clear and switch; switch defaults to "self", which reloads url with the clear
		// flag, "pre" asks the controller to go back, and any other value does nothing.
		try {
			JSONObject data = new JSONObject(jsonObject);
			String url = data.optString("url");
			boolean isUseCache = data.optBoolean("clear", false);
			String refreshTag = data.optString("switch", "self");
			if("self".equals(refreshTag)) {
				mWebViewController.postLoadUrlWithFlag(url, isUseCache);
			} else if("pre".equals(refreshTag)) {
				mWebViewController.notifyBackRequested();
			}
		} catch (Exception e) {
			// When the string is not JSON, for example a bare page address, the whole string is
			// loaded as a URL instead.
			e.printStackTrace();
			mWebViewController.loadUrl(jsonObject);
		}
	}

	//跳转到书城
	@JavascriptInterface
	public void jsGotoBookStore(String d) {
		LogUtils.debug(TAG, "jsGotoBookStore " + d);
		if(mIsDetoryed) {
			return;
		}
		// Posted so the book-store switch runs on the UI thread; the JSON argument is only logged.
		mMainHandler.post(new BookStoreTask(JsAndJava.this));
	}
	
	
	@JavascriptInterface
	public void jsGotoBaoYueZhuanQu(String json) {
		LogUtils.debug(TAG, "jsGotoBaoYueZhuanQu " + json);
		if(mIsDetoryed) {
			return;
		}
		// The raw JSON string is passed through unparsed to the monthly zone launcher.
		WebPageLauncher.openMonthlyZone(mContext, json, true);
	}

	@JavascriptInterface
	public void jsJavaAlert(String str) {
		LogUtils.debug(TAG, "jsJavaAlert " + str);
		if(mIsDetoryed) {
			return;
		}
		// The alert text is handed to a task so any dialog is shown from the main thread.
		mMainHandler.post(new JavaAlertTask(JsAndJava.this, str));
	}
	
	@JavascriptInterface
	public void jsGotoPay(String content, String forResult) {
		LogUtils.debug(TAG, "jsGotoPay url:" + content +" title:" + forResult);
		if(mIsDetoryed) {
			return;
		}
		WebPageLauncher.openPayPage(mContext, content, forResult);
	}
	
	/**
	 * 关闭充值
	 */
	@JavascriptInterface
	public void jsClosePay() {
		LogUtils.debug(TAG, "jsClosePay ");
		// Message.obtain(null, what) leaves the target handler unset; delivery is up to
		// MessageCenter. There is no destroyed check here.
		Message msg = Message.obtain(null, 4224);
		MessageCenter.sendMessage(msg);
	}
	
	/**
	 * @category 跳转到帐户中心
	 * @param jsonString
	 */
	@JavascriptInterface
	public void jsGotoAccountCenter(String jsonString) {
		LogUtils.debug(TAG, "jsGotoAccountCenter:" + jsonString);
		if(mIsDetoryed) {
			return;
		}
		String targetUrl = null;
		boolean needCloseSelf = false;
		if(!TextUtils.isEmpty(jsonString)) {
			try{
				JSONObject object = new JSONObject(jsonString);
				String unUrl = object.optString("un");
				if(!TextUtils.isEmpty(unUrl)){
					if(unUrl.toLowerCase().startsWith("http://")) {
						targetUrl = unUrl;
					}
				}
				needCloseSelf = object.optBoolean("finish", false);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		WebPageLauncher.openAccountCenter(mContext, targetUrl);
		// Finishing casts mContext to Activity, so the finish flag requires an Activity host;
		// IndexActivity is never finished here.
		if(needCloseSelf && !(mContext instanceof IndexActivity)){
			((Activity)mContext).finish();
		}
	}
	/**
	 * @category 缓存服务器信息到本地
	 * @param buffer
	 */
	@JavascriptInterface
	public void jsSetServerBuffer(String buffer){
		LogUtils.debug(TAG, "jsSetServerBuffer:" + buffer);
		// Stored without a destroyed check and sent with the next Ja2Js_SetUserInfo call.
		mServerBuffer = buffer;
	}
	
	/**
	 * 清空本地服务器信息
	 */
	@JavascriptInterface
	public void jsClearServerBuffer(){
		LogUtils.debug(TAG, "jsClearServerBuffer:");
		// Empty rather than null, so jsString later emits an empty literal instead of the text
		// null.
		mServerBuffer = "";
	}
	
	@JavascriptInterface
	public void jsCallPreDownloadChapter(String bookId){
		LogUtils.debug(TAG, "jsCallPreDownloadChapter bookId:"
				+ bookId);
	}

	@JavascriptInterface
	public void jsAddShelf(String bookId, String bookName, String bookCoverUrl){
		LogUtils.debug(TAG, "jsAddShelf bookId:" + bookId + ",bookName:" + bookName);
		if(mIsDetoryed) {
			return;
		}
		// The last-read date is set to now, so the new shelf entry carries the time of this call.
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		book.setCover(bookCoverUrl);
		book.setLastReadDate(System.currentTimeMillis());
		
		BookshelfManager.getInstance().addBook(book);
	}

	/**
	* 充值
	*/

	@JavascriptInterface
	public void jsCharge(String chargeAmount, String chargeUid,String chargeType,String productName,String productId, String productInfo){
		LogUtils.debug(TAG, "jsCharge uid:" + chargeUid);
		if(mIsDetoryed) {
			return;
		}

		//已废弃，停止使用
		Toast.makeText(mContext, "无此功能", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 
	 * @param resultMessage 支付结果信息
	 */
	@JavascriptInterface
	public void jsRechargeSuc(String resultMessage){
		LogUtils.debug(TAG, "jsRechargeSuc");
		// Broadcasts the result first, then re-enables history recording on the controller.
		Message msg = Message.obtain(null, 4225);
		MessageCenter.sendMessage(msg);
		mWebViewController.enableHistoryRecord();
	}

	@JavascriptInterface
	public void jsStartRechagre(){
		LogUtils.debug(TAG, "jsStartRechagre");
		if(mIsDetoryed){return;}
		// Tells the controller a page load has started, letting the recharge page drive the native
		// loading state.
		mWebViewController.postPageStart();
	}
	
	//充值 
	@JavascriptInterface
	public void jsChargeForAccount(String chargeAmount, String chargeUid, String chargeType,
			String productName, String productId, String other) {
		LogUtils.debug(TAG, "jsChargeForAccount uid:" + chargeUid);
	}

	/**
	 * 更改用户头像
	 * @param iconId 为选择的icon序号
	 */
	@JavascriptInterface
	public void jaModifyUserIconSuccess(int iconId){
		LogUtils.debug(TAG, "jaModifyUserIconSuccess " + iconId);
		// Forwards the chosen icon index to Ja2Js_modifyUserPicSuccess, which reloads the account
		// page.
		Ja2Js_modifyUserPicSuccess(iconId);
	}

	@JavascriptInterface
	public void Js2Ja_downLoadVersion(String downLoadUrl, String versionName){
		LogUtils.debug(TAG, "Js2Ja_downLoadVersion " + downLoadUrl);
		if(mIsDetoryed) {
			return;
		}

		// Download URL first, then version name, posted for the main thread.
		mMainHandler.post(new DownloadVersionTask(JsAndJava.this, 
				downLoadUrl, versionName));
	}
	
	@JavascriptInterface  
	public Intent Js2Ja_setReadActivityIntent(String bookId, String chapeterId, String bookName,
			int hasChapeterId, String authorName, String authorId, String extraInfo){
		LogUtils.debug(TAG, "Js2Ja_setReadActivityIntent bookId:" + bookId + ", bookName:"+ bookName);
		// Returns null when the bridge has been destroyed.
		Intent intent = null;
		if(mIsDetoryed) {
			return intent;
		}

		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		book.setAuthorId(authorId);
		book.setAuthorName(authorName);

		// A whole-book intent is built when hasChapeterId is 0 or the chapter id is empty or "0";
		// for example (1, "123") opens chapter 123, while (1, "0") opens the book.
		if(hasChapeterId == 0 || TextUtils.isEmpty(chapeterId) || "0".equals(chapeterId)) {
			intent = ReadActivity.createReadIntent(mContext, book);
		} else {
			Chapter chapter = new Chapter();
			chapter.setId(chapeterId);
			intent = ReadActivity.createChapterIntent(mContext, book, chapter);
		}
		return intent;
	}
	
	@JavascriptInterface  
	public void Js2Ja_beginDownloadChapter(String bookId, String bookName){
		LogUtils.debug(TAG, "Js2Ja_beginDownloadChapter bookId:" + bookId + ", bookName:"+ bookName);
		if(mIsDetoryed) {
			return;
		}

		// Only id and name are set; the second argument is used as the book name.
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		
		Intent intent = BookCategoryActivity.createIntent(mContext, book);
		mContext.startActivity(intent);
		
	}
	
	/**
	* 用户修改头像成功
	* @param headLocalPicParam 选择的头像序号
	*/
	@JavascriptInterface 
	public void Ja2Js_modifyUserPicSuccess(int headLocalPicParam){
		LogUtils.debug(TAG, "Ja2Js_modifyUserPicSuccess " + headLocalPicParam);
		if(mIsDetoryed) {
			return;
		}
		// Appends "&icon=", so the account URL must already carry a query; icon index 3 yields
		// that URL plus "&icon=3".
		String url = UrlManager.getAccountInfoUrl() + "&icon=" + headLocalPicParam;
		mWebViewController.loadUrl(url);
	}
	
	/**
	* 设置用户信息
	*/
	@JavascriptInterface 
    public void Ja2Js_SetUserInfo(){
		LogUtils.debug(TAG, "Ja2Js_SetUserInfo is called");
		if(mIsDetoryed) {
			return;
		}

		// With no account, userid, username, tel and email stay null, and each appears in the page
		// as the text null.
		UserInfo userInfo = AccountManager.getInstance().getAccount();

		String userid, username, tel, email;
		userid = username = tel = email = null;
		if (userInfo != null) {
			userid = "" + userInfo.getUserId();
			username = userInfo.getUserName();
			tel = userInfo.getTel();
			email = userInfo.getMail();
		}

		String cnid = CommonParams.getParamValue(CommonParams.ParamType.CNID);
		String cnsubid = CommonParams.getParamValue(CommonParams.ParamType.CNSUBID);
		String version = CommonParams.getParamValue(CommonParams.ParamType.VERSION_NAME);
		String vercode = CommonParams.getParamValue(CommonParams.ParamType.VERSION);
		String packname = CommonParams.getParamValue(CommonParams.ParamType.PACKAGE_NAME);
		String umeng = CommonParams.getParamValue(CommonParams.ParamType.UMENG);
		String oscode = "" + Build.VERSION.SDK_INT;
		String model = CommonParams.getParamValue(CommonParams.ParamType.MODEL);
		String other = "a";
		// Debug builds tag the umeng value with a "-test" suffix.
		if(CommonParams.isDebug()){
			umeng = umeng+"-test";
		}
		
		String vcode = CommonParams.getParamValue(CommonParams.ParamType.VERSION);
		
		// Builds a JavaScript object literal with single-quoted keys, not strict JSON; username,
		// tel, email and buffer go through jsString, while the other values are wrapped in plain
		// double quotes.
		String userid_str = "'userid':\"" + userid+"\"";
		String username_str = "'username':" + jsString(username);
		String cnid_str = "'cnid':\"" + cnid+"\"";
		String tel_str = "'tel':" + jsString(tel);
		String email_str = "'email':" + jsString(email);
		String version_str = "'version':\"" + version+"\"";
		String vercode_str = "'vercode':\"" + vercode+"\"";
		String packname_str = "'packname':\"" + packname+"\"";
		String umeng_str = "'umeng':\"" + umeng+"\"";
		String cnsubid_str = "'cnsubid':\"" + cnsubid+"\"";
		String oscode_str = "'oscode':\"" + oscode+"\"";
		String model_str = "'model':\"" + model+"\"";
		String other_str = "'other':\"" + other+"\"";
		String buffer_str = "'buffer':" + jsString(mServerBuffer);
		String vcode_str = "'vcode':\"" + vcode+"\"";
		String userStr = "{"+userid_str+","+ username_str+","+cnid_str+","+ tel_str+","+
				email_str+","+ version_str+","+vercode_str +","+ packname_str+","+umeng_str+","+cnsubid_str+","+
				oscode_str+","+ model_str+","+ other_str+","+ buffer_str+","+ vcode_str+"}";
		try {
			// Encodes with the platform default charset and decodes as UTF-8; on Android, whose
			// default is UTF-8, the text comes out unchanged.
			userStr = new String(userStr.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs the page's loginByClient function with the literal as its only argument.
		String call = "javascript:loginByClient("+userStr+")";
		mWebViewController.loadUrl(call);
	}
	
	// A text as a JS string literal; % is escaped too, as a javascript: address is percent-decoded before it runs.
	private static String jsString(String value) {
		return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
	}

	// 调用第三放分享接口
	final void Js2Ja_DoShare(String bookId, String bookName, String bookAuth,
			Activity activity) {
		// Does nothing unless CommonParams.useShare is set; the panel is built from the first
		// activity passed and reused for later calls with other activities.
		if (CommonParams.useShare) {
			if (mShareUtil == null) {
				mShareUtil = new SharePanel(activity);
			}
			ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
			book.setBookId(bookId);
			book.setName(bookName);
			mShareUtil.share(book, bookAuth);
		}
	}

	//分享
	//微博内容，微信标题，微信内容，微信图片地址，QQ标题，QQ内容，短信内容
	@JavascriptInterface
	public void jsDoShare(String sinaWeiboContent,
			String weixinMessageTitle, String weixinMessageContent,
			String weixinImageUrl, String qqTitle, String qqContent,
			String msmContent, String qqImageUrl, String defaultImageUrl, String sinaWeiboImageUrl,String smsImageUrl) {

		LogUtils.debug(TAG,"jsDoShare ");
		if(mIsDetoryed) {
			return;
		}
		if(CommonParams.useShare){
			// The task receives smsImageUrl ahead of defaultImageUrl and sinaWeiboImageUrl,
			// differing from this method's parameter order.
			mMainHandler.post(new ShareTask(JsAndJava.this, 
					sinaWeiboContent,weixinMessageTitle, weixinMessageContent,
			weixinImageUrl, qqTitle, qqContent,
			msmContent, qqImageUrl, smsImageUrl, defaultImageUrl, sinaWeiboImageUrl));
		}
	}

	/**
	 * Removes two WebView databases, then the cache directories under the cache and files folders.
	 */
	public static void clearWebViewCache(Context context){
		try {
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
			String webCachePath = context.getFilesDir().getAbsolutePath()+"/webcache";
			
			String apkCachePath = context.getCacheDir().getAbsolutePath() + "/webviewCache";
			BookFileUtil.deleteDirectory(apkCachePath);
			BookFileUtil.deleteDirectory(webCachePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false until a share panel exists; after that the panel alone decides whether the
		// key was consumed.
		if (mShareUtil != null) {
			return mShareUtil.handleKeyDown(keyCode, event);
		}
		return false;
	}
	
	/**
	 * Carries one book's id, state and progress to the page; unset fields are printed as the text
	 * null.
	 */
	class BookStateInfo{
		String bookId;
		String state;
		String process;
		@Override
		public String toString() {
			// Produces a single-quoted-key object literal for a javascript: URL; values are not
			// escaped, and if UTF-8 were unsupported the result would be "".
			String bookStateInfo = "{"+"'bookId':\""+bookId+"\",'state':\""+state+"\",'process':\""+process+"\"}";
			String bookStateinfoUtf8 = "";
			try {
				bookStateinfoUtf8 = new String(bookStateInfo.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return bookStateinfoUtf8;
		}
	}
	
	/**
	 * 检查该书下载状态
	 * @param bookId
	 */
	@JavascriptInterface
	public void jsCheckDownloadState(String bookId) {
		LogUtils.debug("URL", "jsCheckDownloadState:" + bookId);
		if(mIsDetoryed) {
			return;
		}
		BookStateInfo bookStateInfo = new BookStateInfo();
		bookStateInfo.bookId = bookId;
		// The state is whatever IndexActivity reports, and the progress comes from
		// jsGetDownloadProcess, which gives -1 when unknown.
		bookStateInfo.state = IndexActivity.queryDownloadState(bookId) + "";
		bookStateInfo.process = jsGetDownloadProcess(bookId) + "";
		mWebViewController.loadUrl("javascript:jsCheckDownloadStateByClient("
				+ bookStateInfo.toString() + ")");
	}
	
	/**
	 * Java-side push of a download update through the same page callback as jsCheckDownloadState,
	 * so the page handles polled and pushed states alike.
	 */
	public void doBookDownloadState(String bookId, int state, int process){
		if(mIsDetoryed) {
			return;
		}
		BookStateInfo bookStateInfo = new BookStateInfo();
		bookStateInfo.bookId = bookId;
		bookStateInfo.state = Integer.toString(state);
		bookStateInfo.process = Integer.toString(process);
		mWebViewController.loadUrl("javascript:jsCheckDownloadStateByClient("
				+ bookStateInfo.toString() + ")");
	}
	
	// 开始下载
	@JavascriptInterface
	public void jsStartDownload(String bookId, String bookName) { 
		LogUtils.debug(TAG, "jsStartDownload bookId:" 
				+ bookId + " bookName:" + bookName);
		// Defaults to notify "true" and an empty author.
		jsStartDownload(bookId, bookName, "true", "");
	}
	
	@JavascriptInterface
	public void jsStartDownloadV2(String jsonStr) { 
		LogUtils.debug(TAG, "jsStartDownloadV2 " + jsonStr);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String bookId = jsonObject.optString("bookId");
			String bookName = jsonObject.optString("bookName");
			String author = jsonObject.optString("author");
			// With outdown true the download starts only for a book not already on the shelf;
			// false or a missing key starts it unconditionally.
			boolean wifi = jsonObject.optBoolean("outdown");
			if(wifi){
				if(!BookshelfManager.getInstance().hasBook(bookId)){
					// 开通下载
					jsStartDownload(bookId, bookName, "true", author);
				}
			}else{
				jsStartDownload(bookId, bookName, "true", author);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void jsStartDownload(String bookId, String bookName, String notify) {
		LogUtils.debug(TAG, "jsStartDownload bookId:" 
				+ bookId + ", bookNam:" + bookName);
		// Keeps the caller's notify value and uses an empty author.
		jsStartDownload(bookId, bookName, notify, "");
	}
	
	/**
	 * 下载某本书籍
	 * notify 是否需要通知
	 */
	@JavascriptInterface
	public void jsStartDownload(String bookId, String bookName, String notify, String author) { 
		LogUtils.debug(TAG, "DownloadService bookId:" 
				+ bookId + ", bookNam:" + bookName);

		// Every overload ends here; the task takes notify first, then id, name and author.
		mMainHandler.post(new StartDownloadTask(
				JsAndJava.this, notify, bookId, bookName, author));
	}
	
	@JavascriptInterface
	public void jsPauseDownload(String bookId){
		LogUtils.debug("DownloadSerivce", "jsPauseDownload:" + bookId);
		// Pause and resume go straight to static IndexActivity methods, with no destroyed check.
		IndexActivity.pauseDownload(bookId);
	}
	
	@JavascriptInterface
	public void jsResumeDownload(String bookId){
		LogUtils.debug("DownloadSerivce", "jsResumeDownload:" + bookId);
		IndexActivity.resumeDownload(bookId);
	}
	
	@JavascriptInterface
	public int jsGetDownloadProcess(String bookId){
		// Stays -1 for an empty id, an unknown book or a total of 0 or less.
		int process = -1;
		LogUtils.debug("DownloadSerivce", "jsGetDownloadState:" + bookId);
		if(!TextUtils.isEmpty(bookId)){
			DownloadState downloadState = IndexActivity.getDownloadState(bookId);
			if(downloadState != null){
				int total = downloadState.getTotal();
				if(total > 0){
					// Multiplies before dividing so integer division keeps a whole percentage; 37
					// of 120 gives 3700 / 120 = 30.
					process = 100 * downloadState.getDownloaded() / total; 
				}
			}
		}
		return process;
	}
	/**
	 * 检查该书籍是否在书架上
	 * 
	 * @param bookId
	 */
	@JavascriptInterface
	public void jsBookInShelf(String bookId) {
		LogUtils.debug(TAG, "jsBookInShelf bookId:" + bookId);
		if(mIsDetoryed){
			return;
		}
		// 查询书籍的状态
		BookStateInfo bookStateInfo = new BookStateInfo();
		bookStateInfo.bookId = bookId;
		// "0" means the book is on the shelf and "1" that it is not; progress is left unset.
		bookStateInfo.state = BookshelfManager.getInstance().hasBook(bookId)?"0":"1";
		mWebViewController.loadUrl("javascript:jsBookInShelfStateByClient("
				+ bookStateInfo.toString() + ")");
	}
	
	/**
	 * @category 打开我的摘要
	 */
	@JavascriptInterface
	public void jsOpenMyReadSummay(){
		LogUtils.debug(TAG, "jsOpenMyReadSummay");
		if(mIsDetoryed){
			return;
		}
		// Starts the summary screen directly from this method's thread, with no book argument.
		mContext.startActivity(MyReadSummaryActivity.createIntent(mContext));
	}
	
	/**
	 * @category 打开我的批注
	 */
	@JavascriptInterface
	public void jsOpenMyReadNotes(String bookId, String bookName, String authorName, String authorId){
		LogUtils.debug(TAG, "jsOpenMyReadNotes");
		if(mIsDetoryed){
			return;
		}
		// Builds a book from the four arguments so the notes screen can show that book's
		// annotations.
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		book.setAuthorId(authorId);
		book.setAuthorName(authorName);
		mContext.startActivity(MyReadNotesActivity.createIntent(mContext, book));
	}
	/**
	 * @category 打开选头像的手机对话框
	 */
	@JavascriptInterface
	public void jsOpenSelectUserHeadPicDialojsUserInfog(){
		LogUtils.debug(TAG, "jsOpenSelectUserHeadPicDialojsUserInfog");
		if(mIsDetoryed){
			return;
		}
		// Only asks the controller to refresh; no dialog is opened here.
		mWebViewController.postRefresh();
	}
	
	@Deprecated
	@JavascriptInterface
	public void jsModifyUserHeaderPicFromLocalSuccess(){
		LogUtils.debug(TAG, "jsModifyUserHeaderPicFromLocalSuccess");
	}
	
	/**
	 * 打开选中自己书架书籍对话框
	 */
	@JavascriptInterface
	public void jsOpenSelectShelfBooksForCreateShareBooks(){
		LogUtils.debug(TAG, "jsOpenSelectShelfBooksForCreateShareBooks");
		if(mIsDetoryed){
			return;
		}
		// Passes null, while the searched-books variant below forwards its parameter.
		mWebViewController.postLoadUrl(null);
	}
	
	/**
	 * 打开选中自己搜索的书籍对话框
	 * @param paramStr 
	 */
	@JavascriptInterface
	public void jsOpenSelectSearchedBooksForCreateShareBooks(String paramStr){
		LogUtils.debug(TAG, "jsOpenSelectSearchedBooksForCreateShareBooks");
		if(mIsDetoryed){
			return;
		}
		mWebViewController.postLoadUrl(paramStr);
	}
	
	@JavascriptInterface
	public void jsSetCreateShareBooksResult(String list) {
		LogUtils.debug(TAG, "jsSetCreateShareBooksResult");
		// The Gson round trip through LabelInfo[] keeps only the fields LabelInfo maps; parsing
		// happens before the destroyed check.
		Gson gson = new Gson();
		String dataStr = gson.toJson(gson.fromJson(list, LabelInfo[].class));
		if(mIsDetoryed){
			return;
		}
		// The JSON is wrapped in single quotes and passed to addsBsBooks under the book_data key.
		mWebViewController.loadUrl("javascript:addsBsBooks('{\"book_data\":"+ dataStr + "}')");
	}
	
	/**
	* @category 打开寻相似书窗口,参数为Javascript脚本，为了调取相似书接口所加参数。
	* @param optionsParamJsByCategoryId
	*/
	@JavascriptInterface
	public void jsOpenRecommendBooksFromSearchBooksForDialog(String optionsParamJsByCategoryId){
		LogUtils.debug(TAG, "jsOpenRecommendBooksFromSearchBooksForDialog");
		if(mIsDetoryed){
			return;
		}
		mWebViewController.postEvaluate(optionsParamJsByCategoryId);
	}
	
	@JavascriptInterface
	public void jsSetRecommendShareBookResult(String book) {
		LogUtils.debug(TAG, "jsSetRecommendShareBookResult");
		if(mIsDetoryed){
			return;
		}
		// A single book is wrapped in a one-element list so the page receives the same book_data
		// array shape as jsSetCreateShareBooksResult.
		List<LabelInfo> list = new ArrayList<LabelInfo>();
		Gson gson = new Gson();
		list.add(gson.fromJson(book, LabelInfo.class));
		String dataStr = gson.toJson(list);
		mWebViewController.loadUrl("javascript:jsSetRecommendShareBookResult('{\"book_data\":"+ dataStr + "}')");
	}
	
	/**
	 * @category 设置是否禁止下拉刷新
	 * @param
	 *      false:允许下拉刷新(默认)
	 *      true:禁止下拉刷新
	 */
	@JavascriptInterface
	public void jsDisablePullRefresh(String disablePullRefresh) {
		LogUtils.debug(TAG, "jsDisablePullRefresh");
		if(mIsDetoryed) {
			return;
		}
		// Only the exact text "true" disables pull-to-refresh; null, "TRUE" or anything else
		// enables it.
		mWebViewController.setDisablePullRefresh("true".equals(disablePullRefresh));
	}
	
	/**
	 * @category 触发Java端loadingview
	 * @param loadingMessage
	 */
	@JavascriptInterface
	public void jsShowLoadingDialog(String loadingMessage){
		LogUtils.debug(TAG, "jsLoadingMessage" + loadingMessage);
		if(mIsDetoryed){
			return;
		}
		// The loading view is driven by a keyed message to the controller; jsDismissLoadingDialog
		// sends the matching dismiss key.
		mWebViewController.postMessage("showLoading", loadingMessage);
	}
	
	/**
	 * @category 取消Java端loadingview
	 */
	@JavascriptInterface
	public void jsDismissLoadingDialog(){
		if(mIsDetoryed){
			return;
		}
		mWebViewController.postMessage("dismissLoading", null);
	}
	
	/**
	 * 屏幕中央的提示消息
	 * @param jsonStr
	 */
	@JavascriptInterface
	public void jsShowBigToast(String jsonStr){
		LogUtils.debug(TAG, "jsShowBigToast: " + jsonStr);
		if(TextUtils.isEmpty(jsonStr)){
			return;
		}
		
		if(mIsDetoryed){
			return;
		}
		
		try {
			JSONObject data = new JSONObject(jsonStr);
			// A missing msg key gives "", which is still posted as a toast.
			String message = data.optString("msg");
			mWebViewController.postMessage("toast", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void jsShowCommentEditDialog(String jsonStr) {
		LogUtils.debug(TAG, "jsShowCommentEditDialog:" + jsonStr);
		if(mIsDetoryed){
			return;
		}
		
		try {
			JSONObject data = new JSONObject(jsonStr);
			// Null input makes the JSONObject constructor throw, since there is no empty check; a
			// missing feedbackId posts "".
			String feedbackId = data.optString("feedbackId");
			mWebViewController.postMessage("commentEdit", feedbackId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void jsClickSend(String sendParamJs){
		if(mIsDetoryed){
			return;
		}
		// The string is loaded as given, so the page must pass a full javascript: or page URL.
		mWebViewController.loadUrl(sendParamJs);
	}
	
	@JavascriptInterface
	public void jsTouchInAdSlider(String jsonParam) {
		LogUtils.debug(TAG, "jsTouchInAdSlider params:" + jsonParam);
		if(mIsDetoryed){
			return;
		}
		
		if(TextUtils.isEmpty(jsonParam)){
			return ;
		}
		
		try {
			JSONObject data = new JSONObject(jsonParam);
			String action = data.optString("action");
			// The action value ("" if absent) is forwarded unchecked to the controller's scroll
			// handling.
			mWebViewController.onScrollDirection(action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void jsFastPay(String jsonParam) {
		LogUtils.debug(TAG, "jsFastPay params:" + jsonParam);
		if(mIsDetoryed){
			return;
		}
		
		if(TextUtils.isEmpty(jsonParam)){
			return ;
		}
		
        // Nothing happens when the order cannot be parsed; otherwise mContext is cast to Activity,
        // so the host must be one, and the callback receives this bridge.
        PayOrder payOrder = ReaderResponseParser.parsePaymentOrder(jsonParam);
        if (payOrder != null) {
        	PayManager.pay((Activity)mContext, payOrder, true, new PayResultCallback(JsAndJava.this));
        }
	}
	
	@JavascriptInterface
	public void jsThirdLogin(String jsonParam) {
		LogUtils.debug(TAG, "jsThirdLogin params:" + jsonParam);
		if(mIsDetoryed){
			return;
		}
		
		if(TextUtils.isEmpty(jsonParam)){
			return ;
		}
		
		// Posted so the login flow starts from the main thread with the raw JSON.
		mMainHandler.post(new ThirdLoginTask(JsAndJava.this, jsonParam));    
	}
	
	@JavascriptInterface
	public boolean jsAppInstalled(String jsonParam) {
		LogUtils.debug(TAG, "jsThirdLogin params:" + jsonParam);
		// Returns false after destroy, for empty input, for malformed JSON, or when the package
		// named by "pn" is not installed.
		boolean installed = false;
		if(mIsDetoryed){
			return installed;
		}
		
		if(TextUtils.isEmpty(jsonParam)){
			return installed;
		}
		
		try {
			JSONObject data = new JSONObject(jsonParam);
			String packageName = data.optString("pn");
			installed = NetworkUtils.isAppInstalled(mContext, packageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return installed;
	}
	
	/**
	 * @category H5专区接口调用入口
	 * @param jsonParam
	 */
	@JavascriptInterface
	public void jsClientV4(String jsonParam){
		LogUtils.debug(TAG, "jsClientV4 params:" + jsonParam);
		if(mIsDetoryed){
			return;
		}
		
		if(TextUtils.isEmpty(jsonParam)){
			return;
		}
		
		try {
			JSONObject data = new JSONObject(jsonParam);
			// Dispatches on "fun": tellSigned and tellTaskCompleted both request an alert fetch,
			// while unknown values are ignored.
			String fun = data.optString("fun");
			if("tellSigned".equals(fun)) {
				ExitAlertThread.getInstance().requestAlertFetch();
			} else if("tellTaskCompleted".equals(fun)) {
				ExitAlertThread.getInstance().requestAlertFetch();
			} else if("finish".equals(fun)) {
				// The key is read as spelled, refreshtTag; the host is finished only when it is an
				// Activity, and the Boolean is sent afterwards only when true.
				boolean refreshTag = data.optBoolean("refreshtTag", false);
				if(mContext instanceof Activity) {
					((Activity)mContext).finish();
				}
				if(refreshTag) {
					Message msg = Message.obtain();
					msg.what = 4111;
					msg.obj = refreshTag;
					MessageCenter.sendMessage(msg);
				}
				return;
			} else if("notify".equals(fun)) {
				// A message is sent only when isCloseAd is true; a missing key reads as false.
				boolean isCloseAd = data.optBoolean("isCloseAd", false);
				if(isCloseAd) {
					Message msg = Message.obtain();
					msg.what = 4309;
					MessageCenter.sendMessage(msg);
				}
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	  
}

/*
 * Handles broadcasts from the com.igexin push SDK and branches on the bundle's int "action". A
 * "payload" byte array is parsed as JSON into PushExtraData and then either shown as a custom
 * notification or opened after a short delay through PushClickTask. A "clientid" string starts
 * tagging and PushHelper.postClientId. Both payload routes turn action_data into a URL the same
 * way: plain values go through PushUrlManager.getBookDetailUrl, and http/https values get
 * CommonParams appended. The main-looper Handler and the notification id counter are static, so
 * every receiver instance shares them. PushTokenUploader is the background thread PushHelper
 * starts to report the id.
 */
package com.cysanor.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.IntentUtils;
import com.cysanor.common.utils.NetworkUtils;
import com.cysanor.common.utils.PreferenceUtils;
import com.cysanor.common.utils.LogUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIGeTuiPushReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";
	private static final String CHANNEL_ID = "push";
	/**
	 * Created lazily on the first onReceive and kept for the process, so delayed click tasks
	 * always run on the main thread.
	 */
	private static Handler mHandler;

	public MyIGeTuiPushReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		Bundle bundle = intent.getExtras();
		LogUtils.debug(TAG, "推送成功！！");
		if (bundle == null) {
			LogUtils.debug(TAG, "bundle不为空");
		} else {
			// Any exception during dispatch is printed and swallowed, so a malformed broadcast
			// does not crash the receiver.
			try {
				switch (bundle.getInt("action")) {
				case 10001:
					byte[] payload = bundle.getByteArray("payload");
					if (payload != null) {
						// The bytes are decoded with the platform default charset before JSON
						// parsing.
						String data = new String(payload);
						doGetMsgData(context, data);
					}
					break;
				case 10002:
					String cId = bundle.getString("clientid");
					if (!TextUtils.isEmpty(cId)) {
						//设置tag
						setPushTag(context);
						//通知后台id
						PushHelper.postClientId(context);
					}
					break;
				default:
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tags the device with the channel id and the version name; if either is empty, no tag request
	 * is sent at all.
	 */
	private void setPushTag(Context context) {
		String cnId = CommonParams.getParamValue(CommonParams.ParamType.CNID);
		String versionName = CommonParams.getParamValue(CommonParams.ParamType.VERSION_NAME);
		if (TextUtils.isEmpty(cnId) || TextUtils.isEmpty(versionName)) {
			return;
		}
		String[] tagParam = new String[]{cnId, versionName};
		// new一个Tag数组，多个标签给数组中多个元素赋值即可
		Tag[] tags = new Tag[tagParam.length];
		for (int i = 0; i < tags.length; i++) {
			Tag tag = new Tag();
			tag.setName(tagParam[i]);
			tags[i] = tag;
			LogUtils.debug(TAG, "tagParam[i]==》" + tags[i].getName());

		}
		// The current time in milliseconds is passed as the serial string, and the returned code
		// is used only to choose the log text below.
		int setTagCode = PushManager.getInstance().setTag(context, tags, System.currentTimeMillis() + "");   //调用个推提供的API, 设置标签信息
		String resultString = "ERROR";
		// For example, code 20002 logs the "too frequent" message, while any code not listed here
		// leaves the text as "ERROR".
		switch (setTagCode) {
		case 0:
			resultString = "设置标签成功";
			break;
		case 20001:
			resultString = "设置标签失败, tag数量过大, 最大不能超过200个";
			break;
		case 20002:
			resultString = "设置标签失败, 频率过快, 两次间隔应大于1s";
			break;
		case 20003:
			resultString = "设置标签失败, 标签重复";
			break;
		case 20004:
			resultString = "设置标签失败, 服务未初始化成功";
			break;
		case 20005:
			resultString = "设置标签失败, 未知异常";
			break;
		case 20006:
			resultString = "设置标签失败, tag 为空";
			break;
		case 20008:
			resultString = "还未登陆成功";
			break;
		case 20009:
			resultString = "该应用已经在黑名单中,请联系售后支持!";
			break;
		case 20010:
			resultString = "已存 tag 超过限制";
			break;
		default:
			break;
		}
		LogUtils.debug(TAG, "setTag result:" + resultString);

	}

	/**
	 * Gson fills these fields by key name, e.g.
	 * {"type":"1","title":"t","content":"c","action_data":"123"}; any key that is missing stays
	 * null.
	 */
	private static class PushExtraData {
		String action_data;
		String content;
		String title;
		String type;
	}

	private void doGetMsgData(Context context, String data) {
		LogUtils.debug(TAG, "data:" + data);
		PushExtraData pushExtraData = null;
		try {
			Gson gson = new Gson();
			// If parsing throws, pushExtraData stays null and the method returns without doing
			// anything.
			pushExtraData = gson.fromJson(data.trim(), PushExtraData.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (pushExtraData == null) {
			return;
		}
		String type = pushExtraData.type;
		LogUtils.debug(TAG, "type:" + type);

		// Only a type of exactly "1" builds a notification; any other value, null included, opens
		// the URL directly.
		if (type != null && type.equals("1")) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			// From API 26 a notification must belong to a channel, so the channel is created
			// before the builder uses CHANNEL_ID; older versions fill the bare Notification field
			// by field.
			if (Build.VERSION.SDK_INT >= 26) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
				notification = new Notification.Builder(context, CHANNEL_ID).build();
			}
			notification.icon = PushResources.DrawableIds.push; //通知的图标
			notification.tickerText = pushExtraData.title;   //通知的标题
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;  //只提醒一次
			notification.flags |= Notification.FLAG_AUTO_CANCEL;   //点击通知消息后，通知自动消失
			notification.defaults = Notification.DEFAULT_SOUND;   //使用默认声音
			// The custom layout shows the push icon, puts the title in notification_title and puts
			// the content in notification_name.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), PushResources.LayoutIds.push_notification);
			remoteViews.setImageViewResource(PushResources.ViewIds.notification_icon, PushResources.DrawableIds.push);
			remoteViews.setTextViewText(PushResources.ViewIds.notification_title, pushExtraData.title);
			remoteViews.setTextViewText(PushResources.ViewIds.notification_name, pushExtraData.content);
			notification.contentView = remoteViews;
			String url = null;
			if (pushExtraData.action_data != null) {
				url = pushExtraData.action_data.trim();
			}
			// Without a non-blank action_data, the method returns here and no notification is
			// posted.
			if (url == null || url.equals("")) {
				return;
			}
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
				url = PushUrlManager.getBookDetailUrl(url);
			} else {
				url = CommonParams.appendCommonParams(url);
			}
			Intent intent = IntentUtils.getIntent(url, null);
			intent.putExtra("extra_is_push", true);
			// The counter is bumped before use, so the first notification gets 2. Each one then
			// has its own request code and notify id, which keeps FLAG_UPDATE_CURRENT from
			// overwriting an earlier notification's intent.
			id++;
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.contentIntent = pendingIntent;
			notificationManager.notify(id, notification);
		} else {
			String url = null;
			if (pushExtraData.action_data != null) {
				url = pushExtraData.action_data.trim();
			}
			if (url == null || url.equals("")) {
				return;
			}
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
				url = PushUrlManager.getBookDetailUrl(url);
			} else {
				url = CommonParams.appendCommonParams(url);
			}
			// After 300 ms on the main looper, PushClickTask reports the open and then launches
			// the URL.
			mHandler.postDelayed(new PushClickTask(this, url), 300);
		}
	}


	/**
	 * As an inner class, it is constructed through a receiver instance, which is how
	 * PushHelper.postClientId creates it.
	 */
	public class PushTokenUploader extends Thread {

		private String cId;
		private Context context;

		public PushTokenUploader(Context context, String cId) {
			this.cId = cId;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				// When the network is unavailable nothing is sent, and nothing retries.
				if (NetworkUtils.isNetworkAvailable(context)) {
					//先上报 token,然后缓存
					String data = HttpUtil.getText(PushUrlManager.getPushTokenUrl(cId));
					JSONObject jsonObject = new JSONObject(data);
					int error_code = jsonObject.optInt("error_code");
					// optInt returns 0 when error_code is missing, so a reply without that key
					// also counts as success. What gets cached is the server's "clientId" (or ""
					// if absent), not cId.
					if (error_code == 0) {
						String clientId = jsonObject.optString("clientId");
						//上传token之后,保存ID
						PreferenceUtils.getInstance().putString(PushHelper.PUSH_CLIENT_ID, clientId);
					}
				}
			} catch (NetErrorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	private static int id = 1;
}

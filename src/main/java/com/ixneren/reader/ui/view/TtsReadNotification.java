/*
 * Shows a persistent text-to-speech notification built from a custom RemoteViews layout with the
 * book title, the chapter, a play/pause button and a quit button. Button taps send package-scoped
 * broadcasts to an inner receiver, which stops, pauses or resumes SpeechHelper and reports some of
 * these taps as log events. show() posts the notification and registers the receiver once.
 * updateBook, onPlayStarted and onPlayPaused redraw the button from SpeechHelper's playing state
 * and repost. hide() cancels the notification and unregisters the receiver. The resource int
 * R.string.plugin_tts serves as the notification id for both notify and cancel.
 */
package com.ixneren.reader.ui.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.tts.jar.SpeechHelper;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.wuye.singlebook.R;

public class TtsReadNotification extends Notification {
	private static final String TAG = TtsReadNotification.class.getSimpleName();
	
	//notification的点击事件
	private static final String ACTION_STOP=GlobalApp.getApp().getPackageName()+".tts.ACTON_STOP";
	private static final String ACTION_OPT=GlobalApp.getApp().getPackageName()+".tts.ACTION_OPT";
	public static final String ACTION_VIEW=GlobalApp.getApp().getPackageName()+".tts.ACTION_VIEW";
	private static final String CHANNEL_ID="tts";

	private Context context;
	private NotificationManager notificationManager;
	private RemoteViews remoteViews; //Widget 控件
	private ShelfItemBook book;
	
	private boolean registered=false;
	private ActionReceiver receiver;
	private IntentFilter filter;
	
	/**
	 * Fills the legacy public Notification fields directly, which is why deprecation warnings are
	 * suppressed; FLAG_NO_CLEAR keeps the notification from being swept away by a clear-all.
	 */
	@SuppressWarnings("deprecation")
	public TtsReadNotification(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		remoteViews = new RemoteViews(this.context.getPackageName(),
				R.layout.wgt_tts_read_notifaction_layout);
		remoteViews.setImageViewResource(R.id.wgt_tts_notifi_opt_view,
				R.drawable.icon_tts_notifi_pause);
		this.contentView=remoteViews;
		this.icon=R.drawable.logo;
		this.when=System.currentTimeMillis();
		this.flags = Notification.FLAG_NO_CLEAR;
		this.tickerText = "";
		
		//广播接收器及其过滤条件
		receiver = new ActionReceiver();
        filter = new IntentFilter();
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_OPT);
        
        //添加监听点击action
		remoteViews.setOnClickPendingIntent(
				R.id.wgt_tts_notifi_quit_view,
				PendingIntent.getBroadcast(context, 0, new Intent(ACTION_STOP), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		remoteViews.setOnClickPendingIntent(
				R.id.wgt_tts_notifi_opt_view,
				PendingIntent.getBroadcast(context, 1, new Intent(ACTION_OPT), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		
		Intent intent=new Intent(context, ReadActivity.class);
		intent.setAction(ACTION_VIEW);
		this.contentIntent=PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Channels exist from API 26; low importance posts without sound, and creating a channel
		// with an existing id does not duplicate it.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.plugin_tts), NotificationManager.IMPORTANCE_LOW));
		}
	}
	
	/** Posts this notification, on its channel from Android 8. */
	private void post(){
		// On API 26+ this object carries no channel id, so it is rebuilt through recoverBuilder
		// with CHANNEL_ID; the same id is cancelled in hide().
		notificationManager.notify(R.string.plugin_tts, Build.VERSION.SDK_INT >= 26
				? Notification.Builder.recoverBuilder(context, this).setChannelId(CHANNEL_ID).build() : this);
	}
	
	public void show(){
		post();
		// The flag stops a second registration when show() is called again while shown;
		// RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
		if(!registered){
			if (Build.VERSION.SDK_INT >= 26) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
		
		registered=true;
	}
	
	/**
	 * Stores the book for reportLog; a null book or empty name, and likewise an empty chapter,
	 * falls back to the app name plus a fixed suffix.
	 */
	public void updateBook(ShelfItemBook book,String chapter){
		this.book=book;
		remoteViews.setTextViewText(R.id.wgt_tts_notifi_title_view,
         		(book==null || TextUtils.isEmpty(book.getName())?(context.getString(R.string.app_name)+"语音朗读"):book.getName()));
		remoteViews.setTextViewText(R.id.wgt_tts_notifi_chapter_view,
         		(TextUtils.isEmpty(chapter)?(context.getString(R.string.app_name)+"语音朗读"):chapter));
		updatePlayButton();
	}
	
	public void onPlayStarted(){
		updatePlayButton();
	}
	
	public void onPlayPaused(){
		updatePlayButton();
	}
	
	/**
	 * Shows the pause icon while speech plays and the play icon otherwise, then reposts, because
	 * RemoteViews edits reach the shade only on notify.
	 */
	private void updatePlayButton(){
		if(SpeechHelper.getInstance().isPlaying()){
			remoteViews.setImageViewResource(R.id.wgt_tts_notifi_opt_view,R.drawable.icon_tts_notifi_pause);	
		}else{
			remoteViews.setImageViewResource(R.id.wgt_tts_notifi_opt_view,R.drawable.icon_tts_notifi_play);	
		}
		
		post();	
	}
	
	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, for example
	 * hide() before show(), so the exception is caught and the flag still resets.
	 */
	public void hide(){
		notificationManager.cancel(R.string.plugin_tts);
		try{
			context.unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		registered=false;
	}
	
    /**
     * A stop tap reports code 4-7; the toggle reports 4-6 only when it pauses, and a resume sends
     * no report.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug(TAG,"action: "+action);
            if(ACTION_STOP.equals(action)){
            	reportLog("2008","4-7");
            	SpeechHelper.getInstance().stop(); //停止播放
            	
            }else if(ACTION_OPT.equals(action)){
            	if(SpeechHelper.getInstance().isPlaying()){
            		//暂停播放
            		reportLog("2008","4-6");
            		SpeechHelper.getInstance().pause();
            	}else{
            		SpeechHelper.getInstance().resume();
            	}
            }
        }
        
    }
    
    /**
     * 上报事件日志
     */
    private void reportLog(String logType,String code){
    	LogItem logItem = new LogItem(logType,code);
    	if(book!=null && book.getBookType() == IBookbase.BookType.Type_IxneRen){
    		logItem.setDid(book.getBookId());
    	}
		
		ReportManager.report(logItem);
    }
}

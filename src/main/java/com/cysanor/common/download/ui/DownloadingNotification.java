/*
 * Builds one status-bar notification with a custom layout and updates it in place. Progress,
 * finish and failure each rewrite the title text and the progress bar's visibility, then repost
 * under the same NOTIFICATION_ID so the earlier notice is replaced; cancel removes it. Tapping it
 * opens DownloadManagerActivity on a cleared task stack.
 */
package com.cysanor.common.download.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.cysanor.common.AppResources;
import com.cysanor.common.CommonApp;
import com.cysanor.common.activity.DownloadManagerActivity;

/**
 * 下载状态通知类
 */
public class DownloadingNotification extends Notification {
    /**
     * Every call posts under this one ID, so each update replaces the notice rather than adding
     * another.
     */
    public static final int NOTIFICATION_ID = AppResources.StringRes.download_notification;
    private Context context = CommonApp.getAppContext();
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;

    public DownloadingNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(context.getPackageName(), AppResources.LayoutRes.wgt_download_notification_layout);
        contentView = remoteViews;
        icon = AppResources.DrawableRes.logo;
        when = System.currentTimeMillis();
        // The notice is removed once the user taps it.
        flags = Notification.FLAG_AUTO_CANCEL;
        tickerText  = context.getString(AppResources.StringRes.download_notification);

        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a fixed request code and FLAG_UPDATE_CURRENT, each new instance reuses the same
        // pending intent instead of creating another.
        contentIntent = PendingIntent.getActivity(context, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    // 更新标题和进度
    public void updateProgress(String title, long totalSize, long downloadedSize){
        remoteViews.setTextViewText(AppResources.IdRes.wgt_downloading_title_view,
                context.getString(AppResources.StringRes.txt_downloading,title));
        int progress = 0;
        // 进度按千分比计算
        if (totalSize > 0) {
            // Progress is in thousandths, e.g. 500 of 2000 bytes gives 1000/2000*500 = 250, plus
            // 0.5 rounds to 251; a total of 0 or less leaves 0.
            progress = Math.round(1000f / totalSize * downloadedSize + 0.5f);
        }
        // Shown again because showFinish and showFailure hide the bar.
        remoteViews.setViewVisibility(AppResources.IdRes.wgt_downloading_progress, View.VISIBLE);
        remoteViews.setProgressBar(AppResources.IdRes.wgt_downloading_progress, 1000, progress, false);
        notificationManager.notify(NOTIFICATION_ID,this);
    }
    public void showFinish(String title){
        remoteViews.setTextViewText(AppResources.IdRes.wgt_downloading_title_view,
                context.getString(AppResources.StringRes.txt_download_finish,title));
        remoteViews.setViewVisibility(AppResources.IdRes.wgt_downloading_progress, View.GONE);
        notificationManager.notify(NOTIFICATION_ID,this);
    }
    public void showFailure(String title){
        remoteViews.setTextViewText(AppResources.IdRes.wgt_downloading_title_view,
                context.getString(AppResources.StringRes.txt_download_fail,title));
        remoteViews.setViewVisibility(AppResources.IdRes.wgt_downloading_progress, View.GONE);
        notificationManager.notify(NOTIFICATION_ID,this);
    }
    public void cancel(){
        notificationManager.cancel(NOTIFICATION_ID);
    }
}

/*
 * Finishes a stored ad click for one package on IntentService's worker thread, handling one intent
 * at a time. It looks up the saved click record, announces it, deletes it and reports the install.
 * It then asks the server for the earn URL and turns the reply into MessageCenter messages. The
 * codes are 4302 for record found, 4305 and 4307 for a success URL and text, 4304 for a status-2
 * URL, and 4303 for failure.
 */
package com.cysanor.ad.manager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.ad.bean.AdClickItem;
import com.cysanor.ad.network.AdUrlManager;
import com.cysanor.common.CommonApp;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;

public class AdIntentServer extends IntentService {

    private static final String TAG = AdIntentServer.class.getSimpleName();

    /**
     * The "packname" key must match the one onHandleIntent reads, so build intents only through
     * this method.
     */
    public static Intent createIntent(Context context, String pkgName) {
        Intent intent = new Intent(context, AdIntentServer.class);
        intent.putExtra("packname", pkgName);
        return intent;
    }

    public AdIntentServer() {
        // The argument names the worker thread.
        super("adintentserver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Acts only when a stored click record exists for the package. The record is deleted before
     * the request, so a second intent for the same package does nothing, unless the request
     * failed and the record was stored again.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Logs the worker thread id, which differs from the main thread's.
        LogUtils.debug(TAG, "IntentService 线程：" + Thread.currentThread().getId());
        int type = 0;
        int earnId = 0;
        String sdkinfo = null;
        int position = 0;
        String packname = intent.getStringExtra("packname");
        // A missing or empty package ends the call with no message and no database change.
        if (!TextUtils.isEmpty(packname)) {
            AdClickItem clickItem = AdManager.getInstance(CommonApp.getAppContext())
                    .queryClickItem(packname);
            // The record is looked up by package name as its id. The equality check also rejects a
            // record whose stored package differs.
            if (clickItem != null && !TextUtils.isEmpty(clickItem.getPackname())
                    && packname.equals(clickItem.getPackname())) {
                sdkinfo = clickItem.getSdkinfo();
                earnId = clickItem.getEarnId();
                type = clickItem.getType();
                packname = clickItem.getPackname();
                position = clickItem.getPostion();
                Message message = Message.obtain();
                // 4302 carries the record itself, sent before the record is deleted from the
                // database.
                message.what = 4302;
                message.obj = clickItem;
                MessageCenter.sendMessage(message);
                //删除该item数据
                AdManager.getInstance(CommonApp.getAppContext())
                        .deleteClickItem(packname);
                //应用安装成功的统计
                if (type == 2) {
                    ReportManager.report(new LogItem("2014", "4",
                            "" + earnId));
                } else if (type == 4) {
                    ReportManager.report(new LogItem("2015", "4",
                            "" + earnId));
                }
                // Type 0 skips the earn request, the same rule requestEarnUrl applies.
                if (type != 0 && !TextUtils.isEmpty(packname)) {
                    try {
                        // Synchronous on the worker thread. An ErrorMsgException (a server or
                        // network error) posts 4303 and stores the click record again.
                        AdManager.EarnUrlResult response = AdUrlManager.getEarnTongbiUrl(packname, type, earnId, sdkinfo, position);
                        if (response != null) {
                            Message resultMessage = Message.obtain();
                            int status = response.status;
                            String successUrl = response.url;
                            String txt = response.text;
                            // Status 0 is success, 1 is failure and 2 posts its URL as 4304. Any
                            // other status sends no message at all.
                            switch (status) {
                                case 0:
                                    // An empty URL on status 0 still lets the text message below
                                    // go out.
                                    if (!TextUtils.isEmpty(successUrl)) {
                                        resultMessage.what = 4305;
                                        resultMessage.obj = successUrl;
                                        MessageCenter.sendMessage(resultMessage);
                                    }
                                    if (!TextUtils.isEmpty(txt)) {
                                        Message textMessage = Message.obtain();
                                        textMessage.what = 4307;
                                        textMessage.obj = response.text;
                                        MessageCenter.sendMessage(textMessage);
                                    }
                                    break;
                                case 1:
                                    // Status 1 sends 4303 but does not store the record again, so
                                    // a later intent for this package finds nothing.
                                    resultMessage.what = 4303;
                                    MessageCenter.sendMessage(resultMessage);
                                    break;
                                case 2:
                                    if (!TextUtils.isEmpty(successUrl)) {
                                        resultMessage.what = 4304;
                                        resultMessage.obj = successUrl;
                                        MessageCenter.sendMessage(resultMessage);
                                    }
                                    break;
                            }
                        } else {
                            // A null reply is reported like a failure, but the deleted record is
                            // not restored here either.
                            Message failMessage = Message.obtain();
                            failMessage.what = 4303;
                            MessageCenter.sendMessage(failMessage);
                        }

                    } catch (ErrorMsgException e) {
                        e.printStackTrace();
                        // Storing the record again lets a later intent for the same package retry
                        // the request.
                        AdManager.getInstance(CommonApp.getAppContext()).saveClickItem(clickItem);
                        Message failMessage = Message.obtain();
                        failMessage.what = 4303;
                        MessageCenter.sendMessage(failMessage);
                    }

                }

            }
        }
    }
}

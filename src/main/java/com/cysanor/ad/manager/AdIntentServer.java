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

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time. The blocking
 * network call below therefore stays off the main thread.
 */
public class AdIntentServer extends IntentService {

    private static final String TAG = AdIntentServer.class.getSimpleName();

    /**
     * The extra key must match the one read in onHandleIntent.
     */
    public static Intent createIntent(Context context, String pkgName) {
        Intent intent = new Intent(context, AdIntentServer.class);
        intent.putExtra("packname", pkgName);
        return intent;
    }

    public AdIntentServer() {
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
        LogUtils.debug(TAG, "IntentService 线程：" + Thread.currentThread().getId());
        int type = 0;
        int earnId = 0;
        String packinfo = null;
        int position = 0;
        String packname = intent.getStringExtra("packname");
        if (!TextUtils.isEmpty(packname)) {
            AdClickItem clickItem = AdManager.getInstance(CommonApp.getAppContext())
                    .queryClickItem(packname);
            // Besides null, this rejects a record whose package name differs from the requested
            // one.
            if (clickItem != null && !TextUtils.isEmpty(clickItem.getPackname())
                    && packname.equals(clickItem.getPackname())) {
                packinfo = clickItem.getSdkinfo();
                earnId = clickItem.getEarnId();
                type = clickItem.getType();
                packname = clickItem.getPackname();
                position = clickItem.getPostion();
                Message message = Message.obtain();
                message.what = 4302;
                message.obj = clickItem;
                MessageCenter.sendMessage(message);
                //删除该item数据
                AdManager.getInstance(CommonApp.getAppContext())
                        .deleteClickItem(packname);
                //应用安装成功的统计
                if (type == 2) {
                    // Types 2 and 4 report installs under different event ids. Other types report
                    // nothing here.
                    ReportManager.getInstance();
                    ReportManager.report(new LogItem("2014", "4",
                            "" + earnId));
                } else if (type == 4) {
                    ReportManager.getInstance();
                    ReportManager.report(new LogItem("2015", "4",
                            "" + earnId));
                }
                // Type 0 never requests a reward, the same rule requestEarnUrl keeps.
                if (type != 0 && !TextUtils.isEmpty(packname)) {
                    try {
                        AdManager.EarnUrlResult response = null;
                        // Synchronous on the worker thread. An ErrorMsgException (a server or
                        // network error) posts 4303 and stores the click record again.
                        response = AdUrlManager.getEarnTongbiUrl(packname, type, earnId, packinfo, position);
                        if (response != null) {
                            Message message2 = Message.obtain();
                            int status = response.status;
                            String successUrl = response.url;
                            String txt = response.text;
                            // Status 0 posts the url and the text separately, each only if
                            // non-empty. Status 1 posts 4303 with no object. Status 2 posts only a
                            // non-empty url. Any other status, including the default 200, posts
                            // nothing.
                            switch (status) {
                                case 0:
                                    if (!TextUtils.isEmpty(successUrl)) {
                                        message2.what = 4305;
                                        message2.obj = successUrl;
                                        MessageCenter.sendMessage(message2);
                                    }
                                    if (!TextUtils.isEmpty(txt)) {
                                        Message message3 = Message.obtain();
                                        message3.what = 4307;
                                        message3.obj = response.text;
                                        MessageCenter.sendMessage(message3);
                                    }
                                    break;
                                case 1:
                                    message2.what = 4303;
                                    MessageCenter.sendMessage(message2);
                                    break;
                                case 2:
                                    if (!TextUtils.isEmpty(successUrl)) {
                                        message2.what = 4304;
                                        message2.obj = successUrl;
                                        MessageCenter.sendMessage(message2);
                                    }
                                    break;
                            }
                        } else {
                            // A null response is reported like status 1.
                            Message message1 = Message.obtain();
                            message1.what = 4303;
                            MessageCenter.sendMessage(message1);
                        }

                    } catch (ErrorMsgException e) {
                        e.printStackTrace();
                        AdManager.getInstance(CommonApp.getAppContext()).saveClickItem(clickItem);
                        Message message1 = Message.obtain();
                        message1.what = 4303;
                        MessageCenter.sendMessage(message1);
                    }

                }

            }
        }
    }
}

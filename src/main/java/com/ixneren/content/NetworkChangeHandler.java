/*
 * Handler on the given Looper that turns network messages into calls on the ServiceThread: 4104
 * starts downloading, 4105 and 4106 both stop it.
 */
package com.ixneren.content;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.common.utils.LogUtils;

class NetworkChangeHandler extends Handler{
    final ServiceThread thread;
    NetworkChangeHandler(ServiceThread thread, Looper looper){
        super(looper);
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message is logged in hex; codes without a case are only logged.
        LogUtils.info("DownloadService","msg :0x"+Integer.toHexString(msg.what));
        switch (msg.what){
            case 4104:
                LogUtils.info("DownloadService","change to 4g or wifi..");
                this.thread.startDownloading();
                break;
            case 4105:
                this.thread.stopDownloading();
                break;
            case 4106:
                this.thread.stopDownloading();
                break;
        }
    }
}

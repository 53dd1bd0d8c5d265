/*
 * Runs on the main thread with the URL the receiver resolved. It first reports a push-open event
 * that carries the URL's "pushid" query parameter, then asks the application object to open the
 * URL.
 */
package com.cysanor.push;

import android.net.Uri;

import com.cysanor.common.CommonApp;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;

class PushClickTask implements Runnable {
    final MyIGeTuiPushReceiver receiver;
    final String url;
    PushClickTask(MyIGeTuiPushReceiver receiver, String url) {
        this.receiver = receiver;
        this.url = url;
    }

    @Override
    public void run() {
        // Reporting runs first and cannot throw, so openUrl always runs.
        separateReport();
        ((CommonApp)CommonApp.getAppContext()).openUrl(url);
    }

    private void separateReport(){
        try{
            // If the URL has no pushid, getQueryParameter yields null, and that null is what gets
            // reported. Parse or report failures are only logged.
            Uri tempUri = Uri.parse(url);
            String pushid = tempUri.getQueryParameter("pushid");
            ReportManager.report("2008", "2-10", pushid);
        } catch(Exception ex){
            LogUtils.debug("JPush", "get push id error:" + ex.getMessage());
        }
    }
}

package com.cysanor.ad.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用安装完成后启动AdIntentServer，为点击下载过的推广应用领取奖励
 */
class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no data URI is ignored. The scheme-specific part of a package URI is
        // the package name.
        if (intent.getData() != null) {
            context.startService(AdIntentServer.createIntent(context, intent.getData().getSchemeSpecificPart()));
        }
    }
}

package com.ixneren.reader.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixneren.content.aidl.IDownloadService;

/**
 * 下载服务连接，连上后刷新书架以显示下载进度
 */
class ShelfServiceConnection implements ServiceConnection {
    final IndexActivity activity;

    ShelfServiceConnection(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The service is set before the redraw so that cells can read download progress from it.
        activity.downloadService = IDownloadService.DownloadStub.asInterface(service);
        if (activity.ready) {
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The field is null after a disconnect, so code reading downloadService must allow for
        // that.
        activity.downloadService = null;
    }
}

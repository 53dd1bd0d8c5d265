/*
 * Runs the chapter download work as an Android Service: onCreate creates and starts one
 * ServiceThread, onDestroy stops it and drops the reference, and getDownloadState forwards to that
 * thread while it exists. Each bind receives the same DownloadBinder, which holds a reference back
 * to this service.
 */
package com.ixneren.content;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.IDownloadService.DownloadStub;
import com.cysanor.common.utils.LogUtils;

import java.util.List;

public class ChapterDownloadManager extends Service {
    /**
     * Built once per service instance, so every onBind call returns this same object.
     */
    private final DownloadStub binder = new DownloadBinder(this);
    ServiceThread serviceThread;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns null before onCreate has run or after onDestroy has cleared the thread.
     */
    DownloadState getDownloadState(String bookId){
        if(serviceThread!=null){
            return serviceThread.getDownloadState(bookId);
        }else{
            return null;
        }

    }

    /**
     * Matches this process's pid against the running app processes and returns null when no entry
     * matches; only the log lines use it.
     */
    static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo info :processInfos){
            if (info.pid == pid){
                return info.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug("DownloadService","onCreate run on Process name:"+getProcessName(getApplicationContext()));
        serviceThread=new ServiceThread(getApplicationContext());
        serviceThread.startWork();
    }

    @Override
    public void onDestroy() {
        LogUtils.debug("DownloadService","onDestroy run on Process name:"+getProcessName(getApplicationContext()));
        if(serviceThread!=null){
            serviceThread.stopWork();
        }
        // Cleared so that getDownloadState answers null after the service is destroyed.
        serviceThread = null;
    }
}

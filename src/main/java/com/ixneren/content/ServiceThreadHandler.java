/*
 * Runs on the service thread's Looper and dispatches queued commands to ServiceThread, so the
 * commands run one at a time in the order they were posted. The start command loads stored
 * sessions. The add, pause, resume and delete commands pass msg.obj on, as a DownloadTask for add
 * and a bookId String for the others. The stop command saves sessions and tears the service
 * thread's state down.
 */
package com.ixneren.content;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixneren.content.aidl.DownloadTask;
import com.cysanor.common.utils.LogUtils;

class ServiceThreadHandler extends Handler {
    final ServiceThread thread;

    ServiceThreadHandler(ServiceThread thread, Looper looper) {
        super(looper);
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        // 根据消息类型进行处理
        switch (msg.what) {
            case ServiceThread.startMessage:
                // 加载已有的下载任务
                thread.loadAllSessions();
                break;
            case ServiceThread.addTaskMessage:
                // 添加任务
                thread.handleAddTask((DownloadTask) msg.obj);
                break;
            case ServiceThread.pauseMessage:
                // 暂停下载
                thread.pauseSession((String) msg.obj);
                break;
            case ServiceThread.resumeMessage:
                // 继续下载
                thread.resumeSession((String) msg.obj);
                break;
            case ServiceThread.deleteTaskMessage:
                // 删除任务
                thread.deleteSession((String) msg.obj);
                break;
            case ServiceThread.stopMessage:
                // 保存任务
                LogUtils.info("DownloadSerivce", "MSG_SAVE");
                // Holding the lock while saving and clearing keeps workers from taking or
                // requeuing a session halfway through; only active and paused sessions are saved
                // before all three maps are emptied.
                thread.lock.lock();
                for (String key : thread.activeSessions.keySet()) {
                    BookDownloadTask downloadTask = thread.activeSessions.get(key);
                    if (null != downloadTask) {
                        thread.saveSession(downloadTask);
                        LogUtils.info("DownloadService", "保存在正在下载任务..");
                    }
                }
                for (String key : thread.pausedSessions.keySet()) {
                    BookDownloadTask downloadTask = thread.pausedSessions.get(key);
                    if (null != downloadTask) {
                        thread.saveSession(downloadTask);
                        LogUtils.info("DownloadService", "保存在正在暂停任务..");
                    }
                }
                thread.stopDownloading();
                thread.pausedSessions.clear();
                thread.activeSessions.clear();
                thread.runningSessions.clear();
                // The handler reference on the thread is cleared only after the maps have been
                // emptied.
                thread.workHandler = null;
                thread.lock.unlock();
                break;
            default:
                break;
        }
    }
}

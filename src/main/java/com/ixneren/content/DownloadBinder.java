/*
 * Binder stub that lets other processes query and control downloads. Most calls forward to
 * manager.serviceThread and do nothing when that thread is null; getDownloadState goes through the
 * manager directly instead. removeTask and pauseTask return 0 once their request is posted and 1
 * when it cannot be. addTask, startDownload, stopAll, addBackgroundTask and resumeTask return 0
 * whether or not the thread exists, so a caller cannot tell from the result whether anything
 * happened. Requests are posted or queued to the thread rather than run here, so a return only
 * means the request was handed over.
 */
package com.ixneren.content;

import android.os.RemoteException;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.IDownloadService.DownloadStub;
import com.cysanor.common.utils.LogUtils;

class DownloadBinder extends DownloadStub {
    final ChapterDownloadManager manager;

    DownloadBinder(ChapterDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public int getDownloadStatus(String bookId) throws RemoteException {
        // Stays 0 when the thread, the bookId or its state is missing, or when the book is neither
        // complete nor downloading.
        int downloadStatus = 0;
        if (manager.serviceThread != null && bookId != null) {
            // 下载状态
            DownloadState ds = manager.serviceThread.getDownloadState(bookId);
            if (ds != null) {
                // Checked before isDownloading, so a book that is complete or finished reports 1
                // even while a download is still running.
                if (ds.isAllDownloaded() || ds.isBookFinished()) {//是否全本下载完成，或是完结
                    downloadStatus = 1;
                } else if (ds.isDownloading()) {
                    downloadStatus = 2;
                }
            }
        }
        return downloadStatus;
    }

    @Override
    public int removeTask(String bookId) throws RemoteException {// 删除下载任务
        int respCode = 1;
        if (manager.serviceThread != null && bookId != null) {
            // postDelete only queues the removal, so 0 means the request was posted, not that it
            // completed.
            manager.serviceThread.postDelete(bookId);
            respCode = 0;
        }
        return respCode;
    }

    @Override
    public int pauseTask(String bookId) throws RemoteException {// 暂停
        int respCode = 1;
        if (manager.serviceThread != null && bookId != null) {
            manager.serviceThread.postPause(bookId);
            respCode = 0;
        }
        return respCode;
    }

    @Override
    public int addTask(DownloadTask addTask) throws RemoteException {
        // With no thread the request is silently lost, yet 0 is still returned.
        if (null != manager.serviceThread) {
            manager.serviceThread.addDownloadTask(addTask);
        }
        return 0;
    }

    @Override
    public DownloadState getDownloadState(String bookId) throws RemoteException {
        return manager.getDownloadState(bookId);
    }

    @Override
    public int startDownload(String bookId, String bookName) throws RemoteException {
        // A whole-book request; setting downloadAllChapters is what lets BookDownloadTask.addTask
        // accept it.
        DownloadTask task = new DownloadTask(bookId, bookName);
        task.downloadAllChapters = true;//全本下载

        if (null != manager.serviceThread) {
            LogUtils.debug("DownloadService", "开始下载：" + bookName);
            manager.serviceThread.addDownloadTask(task);
        }

        return 0;
    }

    @Override
    public int stopAll() throws RemoteException {
        if (null != manager.serviceThread) {
            LogUtils.info("DownloadService", "stopWork0..");
            manager.serviceThread.stopWork();
        }
        return 0;
    }

    @Override
    public int stopTask(String bookId, String chapterId) throws RemoteException {
        // Returns 0 only when isChapterDownloading reports the chapter as in progress, and -1
        // otherwise, including when there is no thread.
        int status = -1;
        if (null != manager.serviceThread) {
            LogUtils.info("DownloadService", "stopWork..");
            if (manager.serviceThread.isChapterDownloading(bookId, chapterId)) {
                status = 0;
            }
        }
        return status;
    }

    @Override
    public int addBackgroundTask(String bookId, String bookName, int reserveCount) throws RemoteException {
        DownloadTask task = new DownloadTask(bookId, bookName);
        // reserveCount becomes the chapter position of a request that does not fetch the whole
        // book.
        task.gotoNextChapterByPosition = reserveCount;
        task.downloadAllChapters = false;
        if (null != manager.serviceThread) {
            manager.serviceThread.addDownloadTask(task);
        }
        return 0;
    }

    @Override
    public int resumeTask(String bookId) throws RemoteException {
        if (null != manager.serviceThread) {
            manager.serviceThread.postResume(bookId);
        }
        return 0;
    }
}

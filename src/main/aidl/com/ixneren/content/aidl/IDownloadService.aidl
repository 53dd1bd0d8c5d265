package com.ixneren.content.aidl;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;

/**
 * The chapter download service (ChapterDownloadManager), as its clients bind it.
 */
interface IDownloadService {
    int getDownloadStatus(String bookId);
    int removeTask(String bookId);
    int pauseTask(String bookId);
    int addTask(in DownloadTask addTask);
    DownloadState getDownloadState(String bookId);
    int startDownload(String bookId, String bookName);
    int stopAll();
    int stopTask(String bookId, String chapterId);
    int addBackgroundTask(String bookId, String bookName, int reserveCount);
    int resumeTask(String bookId);
}

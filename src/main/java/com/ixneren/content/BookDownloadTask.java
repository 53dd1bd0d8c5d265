/*
 * Tracks one book's download session: the accepted DownloadTask requests, the chapters to fetch
 * and one shared DownloadState for progress. addTask merges a request only when it asks for work,
 * and grows the progress maximum by its totalCount. updateProgress and updateRemaining then
 * rewrite progress as maximum minus chapters still remaining. The volatile status byte is written
 * by pause, cancel, markWaiting and markDownloading and read through isPaused and isCancelled, so
 * a flag set on one thread is seen by another. Equality and hashing use bookId alone, so two
 * sessions for the same book match as map keys.
 */
package com.ixneren.content;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class BookDownloadTask {
    public BookDownloadTask(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    /**
     * Every accepted request is kept here; the worker later reads the chapters list below as the
     * set of chapters to fetch.
     */
    List<DownloadTask> tasks = new LinkedList<DownloadTask>();
    List<Chapter> chapters = new LinkedList<Chapter>();
    int maxCount = 0;
    boolean started = false;
    private DownloadState state;
    String bookId;
    String bookName;
    /**
     * Starts at -1 before any mark; 0 waiting, 1 downloading, 2 paused and 3 cancelled are the
     * values the methods below write and test.
     */
    private volatile byte status = -1;

    public void addTask(DownloadTask task) {
        // A request is accepted only if it has a positive chapter position, asks for all chapters
        // or lists at least one chapter; anything else, including null, is dropped and started
        // stays unchanged.
        if (task != null && (task.gotoNextChapterByPosition > 0 || task.downloadAllChapters || (task.needDownloadChapters != null && task.needDownloadChapters.size() > 0))) {
            started = true;
            // 任务列表
            tasks.add(task);
            // The local shadows the field; getDownloadState creates the shared state on first use.
            DownloadState state = getDownloadState();
            if (state.bookId == null) {
                state.bookId = task.bookId;
            }
            // 任务进度最大总值
            if (task.totalCount > 0) {
                // Only positive totals are summed, so while the sum is 0 the maximum falls back to
                // 100.
                maxCount += task.totalCount;
            }
            state.max = maxCount > 0 ? maxCount : 100;
            // 任务进度当前值
            int progress = state.progress;
            if (task.needDownloadChapters != null && task.needDownloadChapters.size() > 0) {
                // Listed chapters still need fetching, so the rest count as done: totalCount 50
                // with 10 listed chapters raises progress by 40.
                progress += task.totalCount - task.needDownloadChapters.size();
            }

            state.progress = progress;
            LogUtils.info("DownloadService", "addTask后 max:" + state.getTotal() + " process:" + state.progress);
        }
    }

    public String getBookId() {
        return bookId;
    }

    public boolean isPaused() {
        return status == 2;
    }

    public void markDownloading() {
        status = 1;
    }

    public boolean pause() {
        status = 2;
        return true;
    }

    public boolean markWaiting() {
        status = 0;
        return true;
    }

    public boolean cancel() {
        status = 3;
        return true;
    }

    public boolean isCancelled() {
        return status == 3;
    }

    /**
     * The same object is returned on every call, so callers change it in place; each call also
     * lifts a non-positive max to 100 and a negative progress to 0.
     */
    public DownloadState getDownloadState() {
        if (null == state) {
            state = new DownloadState();
            state.bookId = getBookId();
            state.max = maxCount > 0 ? maxCount : 100;
            state.progress = 0;
        }
        if (state.max <= 0) {
            state.max = 100;
        }
        if (state.progress <= 0) {
            state.progress = 0;
        }
        return state;
    }

    /**
     * 更新进度百分比
     *
     * @param max      此次任务的总量
     * @param remained 当前剩余未下载总量
     */
    public void updateProgress(int max, int remained) {
        // Replacing maxCount means a later addTask adds onto this value. With max 120 and remained
        // 30, progress becomes 90.
        this.maxCount = max;
        DownloadState downloadState = getDownloadState();
        downloadState.max = max;
        downloadState.progress = max - remained;
    }

    /**
     * 更新剩余未下载总量
     *
     * @param remained 当前剩余未下载总量
     */
    public void updateRemaining(int remained) {
        DownloadState downloadState = getDownloadState();
        // Uses the state's current max: max 100 with remained 25 gives progress 75. A remained
        // above max leaves progress negative until the next getDownloadState clamps it to 0.
        downloadState.progress = downloadState.max - remained;
        LogUtils.info("DownloadService", "max:" + downloadState.getTotal() + " process:" + downloadState.progress);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof BookDownloadTask) {
            BookDownloadTask task = (BookDownloadTask) o;
            // When either bookId is null, two sessions are equal only if they are the same
            // instance.
            if (task != null && task.bookId != null && bookId != null) {
                return task.bookId.equals(bookId);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when bookId is null, consistent with equals.
        return bookId != null ? bookId.hashCode() : super.hashCode();
    }

}

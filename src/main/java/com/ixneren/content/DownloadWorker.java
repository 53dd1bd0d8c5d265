/*
 * Body of a download worker thread that loops while thread.downloading is set. Each pass takes the
 * first session from runningSessions under thread.lock, waiting on taskCondition when the queue is
 * empty, and moves it into activeSessions. A cancelled session has its stored records deleted, and
 * a paused one moves to pausedSessions. Otherwise the worker loads the charged-chapter ids and the
 * volume list, lets the thread build the chapter list, and fetches chapters in batches of up to
 * five. After each step it rewrites the session's progress with updateRemaining and posts message
 * 4101 carrying the bookId through MessageCenter; checkSessionFinished settles the session at the
 * end. Every change this worker makes to the shared session maps is done while holding the lock.
 */
package com.ixneren.content;

import android.os.Message;

import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.TaskRecord;
import com.ixneren.reader.ui.util.ChapterListLoader;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ChapterData;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChargeVolumeBean;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ChapterContentLoader;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class DownloadWorker implements Runnable {
    final ServiceThread thread;

    DownloadWorker(ServiceThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        LogUtils.info("DownloadService", "下载工作线程启动... " + Thread.currentThread().getName());

        // Read once per pass, so clearing it ends the thread only after the current session's
        // pass.
        while (thread.downloading) {
            BookDownloadTask downloadTask = null;

            thread.lock.lock();
            try {
                // A single check, not a loop: if the queue is still empty after waking, the code
                // below does nothing and the outer loop waits again.
                if (thread.runningSessions.isEmpty()) {
                    LogUtils.info("DownloadService", "下载工作线程(" + Thread.currentThread().getName() + ")进入等待状态...");
                    thread.taskCondition.await();
                }
                if (!thread.runningSessions.isEmpty()) {
                    LogUtils.debug("DownloadService", "下载工作线程(" + Thread.currentThread().getName() + ")进入等待状态... :" + thread.runningSessions.firstKey());
                    // Removing by firstKey takes sessions in the map's key order; the session is
                    // moved to activeSessions while still under the lock.
                    downloadTask = thread.runningSessions.remove(thread.runningSessions.firstKey());
                    if (downloadTask == null || downloadTask.bookId == null) {
                        // Skipping here still runs the finally block, so the lock is released.
                        continue;
                    }
                    thread.activeSessions.put(downloadTask.bookId, downloadTask);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                thread.lock.unlock();
            }

            if (null != downloadTask) {
                if (downloadTask.isCancelled()) {
                    thread.lock.lock();
                    try {
                        // Each request's TaskRecord gets beforeDelete before its row is removed by
                        // id, so no record of a cancelled book stays stored.
                        for (DownloadTask task : downloadTask.tasks) {
                            TaskRecord taskRecord = TaskRecord.fromTask(task);
                            taskRecord.beforeDelete();
                            GlobalApp.getApp().getDataHelper().getTaskDao().deleteById(taskRecord.getId());
                        }

                        thread.activeSessions.remove(downloadTask.bookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        thread.lock.unlock();
                    }

                    Message cancelledMsg = Message.obtain();
                    cancelledMsg.what = 4101;
                    cancelledMsg.obj = downloadTask.bookId;
                    MessageCenter.sendMessage(cancelledMsg);
                    continue;
                }
                // 放入暂停列表
                if (downloadTask.isPaused()) {
                    thread.lock.lock();
                    try {
                        // Moved from active to paused under one lock so the session is in neither
                        // map only while the lock is held.
                        thread.activeSessions.remove(downloadTask.bookId);
                        thread.pausedSessions.put(downloadTask.bookId, downloadTask);
                    } finally {
                        thread.lock.unlock();
                    }
                    // 全本下载暂停
                    Message pausedMsg = Message.obtain();
                    pausedMsg.what = 4101;
                    pausedMsg.obj = downloadTask.bookId;
                    MessageCenter.sendMessage(pausedMsg);
                    continue;
                }

                // 标记状态：下载中
                downloadTask.markDownloading();

                List<Volume> volumeList = null;
                Set<String> chargedChapterIdSet = null;

                try {
                    // 远程获取章节信息
                    ChargeVolumeBean chapterInfo = ReaderApiClient.getChargeVolumeList(downloadTask.bookId, -1, -1);
                    // Stays empty when the charge list comes back null, and is passed on to the
                    // volume loader.
                    String newTime = "";
                    if (chapterInfo != null) {
                        newTime = chapterInfo.getNtime();
                        // The set exists only when chapterInfo is non-null; otherwise null is
                        // passed to loadSessionChapters.
                        chargedChapterIdSet = new HashSet<>();
                        if (chapterInfo.getChapters() != null) {
                            Long[][] chargeChapters = chapterInfo.getChapters();
                            if (chargeChapters.length > 0) {
                                for (Long[] row : chargeChapters) {
                                    // The first value of each row is taken as the chapter id; null
                                    // rows and rows with a null first value are skipped.
                                    if (row != null && row[0] != null) {
                                        chargedChapterIdSet.add(row[0].toString());
                                    }
                                }
                            }
                        }
                    }
                    // 获取目录
                    volumeList = ChapterListLoader.getInstance().loadVolumeList(thread.context, downloadTask.bookId, newTime);
                } catch (NetErrorException e) {
                    e.printStackTrace();

                    thread.lock.lock();
                    try {
                        // On a network failure the session goes back to runningSessions as
                        // waiting, so it is picked up again later.
                        downloadTask.markWaiting();
                        thread.activeSessions.remove(downloadTask.bookId);
                        thread.runningSessions.put(downloadTask.bookId, downloadTask);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        thread.lock.unlock();
                    }
                    try {
                        // 网络异常，休息一下吧
                        Thread.sleep(1500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    Message fail = Message.obtain();
                    fail.what = 4101;
                    fail.obj = downloadTask.bookId;
                    MessageCenter.sendMessage(fail);
                    continue;
                }

                // A missing volume list is logged through the thrown exception and the pass
                // continues with whatever chapters the session already holds.
                try {
                    if (volumeList != null) {
                        thread.loadSessionChapters(volumeList, chargedChapterIdSet, downloadTask);
                    } else {
                        // 获取目录失败也继续
                        throw new ErrorMsgException("获取目录失败");
                    }

                } catch (ErrorMsgException e) {
                    e.printStackTrace();
                }
                LogUtils.info("DownloadService", "下载章节数****:" + downloadTask.chapters.size());

                List<Chapter> remainingChapters = new ArrayList<Chapter>();
                // A copy, so chapters can be removed as they finish without touching
                // downloadTask.chapters.
                remainingChapters.addAll(downloadTask.chapters);
                // 下载失败的数量
                int nFailed = 0;

                // Pause and cancel are checked only between batches, so a pause takes effect once
                // the current batch returns.
                while (thread.downloading && !remainingChapters.isEmpty() && !downloadTask.isPaused() && !downloadTask.isCancelled()) {
                    // 每次从章节集合中取出最多5个未下载的章节
                    LinkedHashMap<String, Chapter> cGroup = new LinkedHashMap<String, Chapter>(5);
                    int picked = 0;
                    int scanned = 0;
                    int remainingCount = remainingChapters.size();
                    List<Chapter> exist = new ArrayList<Chapter>();
                    // Scans from the head until five unsaved chapters are picked or the list ends;
                    // saved chapters are set aside. With seven chapters whose first two are saved,
                    // all seven are scanned, five picked and two set aside.
                    while (picked < 5) {
                        Chapter chapter = remainingChapters.get(scanned);
                        if (chapter != null) {//已经下载的过滤
                            if (!Chapter.hasDownload(downloadTask.getBookId(), chapter.getId())) {
                                cGroup.put(chapter.getId(), chapter);
                                picked++;
                            } else {
                                exist.add(chapter);
                            }
                        }

                        scanned++;
                        if (scanned == remainingCount) {// 已经是最后一个
                            break;
                        }
                    }
                    // 如果存在已经下载的，从剩余总列表删除，避免请求浪费
                    if (!exist.isEmpty()) {
                        for (Chapter saved : exist) {
                            // Saved chapters leave the list so they are not scanned or requested
                            // again.
                            remainingChapters.remove(saved);
                        }
                        // 更新任务信息
                        downloadTask.updateRemaining(remainingChapters.size());
                        // 将当前任务进度发回主界面
                        Message downloadMsg = Message.obtain();
                        downloadMsg.what = 4101;
                        downloadMsg.obj = downloadTask.bookId;
                        MessageCenter.sendMessage(downloadMsg);
                    }
                    exist.clear();

                    if (!cGroup.isEmpty()) {
                        // Ids keep the scan order because cGroup is a LinkedHashMap.
                        String[] cids = new String[cGroup.size()];
                        Iterator<String> iterator = cGroup.keySet().iterator();
                        int cidIndex = 0;
                        while (iterator.hasNext()) {
                            cids[cidIndex] = iterator.next();
                            cidIndex++;
                        }

                        // 下载此批cids对应的所有章节的内容, 注意，即使失败也要取得部分成功的数据
                        try {
                            List<ChapterData> chapterDatas = ChapterContentLoader.obtain(downloadTask.getBookId()).fetchChapterContents(cids);
                            if (chapterDatas != null) {
                                for (ChapterData chapterData : chapterDatas) {
                                    // 数据有效
                                    if (chapterData.getData() != null) {
                                        // A chapter counts as fetched only when its data is
                                        // non-null and its id belongs to this batch; it then
                                        // leaves both lists, so cGroup ends up holding only the
                                        // failures.
                                        if (cGroup.containsKey(chapterData.getChapterId())) {
                                            // 下载成功，更新任务
                                            remainingChapters.remove(cGroup.get(chapterData.getChapterId()));
                                            // 更新任务信息
                                            downloadTask.updateRemaining(remainingChapters.size());

                                            cGroup.remove(chapterData.getChapterId());
                                        }
                                    }
                                }
                            }
                        } catch (NetErrorException e) {
                            e.printStackTrace();
                            // Clearing keeps this batch out of the failure count below, while its
                            // chapters stay in remainingChapters.
                            cGroup.clear();
                            // The pass ends with this batch still remaining, so the session is saved and
                            // queued again; the next pass rests while the network is down.
                            break;
                        } catch (ErrorMsgException e) {
                            // On this error the batch falls through, and chapters without data are
                            // treated as failures below.
                            e.printStackTrace();
                        }

                        // 下载失败的章节从剩余列表移除
                        if (!cGroup.isEmpty()) {
                            Set<String> keys = cGroup.keySet();
                            int taskThisCount = cGroup.size();
                            StringBuffer dBuffer = new StringBuffer("本次失败的id:");
                            for (String key : keys) {
                                dBuffer.append(key).append(", ");
                                remainingChapters.remove(cGroup.get(key));
                                // 更新任务信息
                                downloadTask.updateRemaining(remainingChapters.size());
                            }
                            LogUtils.debug("DownloadService", dBuffer.toString());
                            // 累加此次任务失败的数量
                            nFailed += taskThisCount;
                        }

                        // 将当前任务进度发回主界面
                        Message downloadMsg = Message.obtain();
                        downloadMsg.what = 4101;
                        downloadMsg.obj = downloadTask.bookId;
                        MessageCenter.sendMessage(downloadMsg);
                    }
                    cGroup.clear();
                }

                // 通知下载完成
                if (thread.checkSessionFinished(downloadTask, true, nFailed, remainingChapters)) {
                    remainingChapters.clear();
                } else {
                    remainingChapters.clear();
                    continue;
                }
            }
        }

        LogUtils.info("DownloadService", "下载工作线程结束...");
    }
}

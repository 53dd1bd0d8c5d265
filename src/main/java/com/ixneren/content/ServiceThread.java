/*
 * Keeps per-book download sessions on its own HandlerThread and moves each session between three
 * maps keyed by book id: runningSessions waiting for work, activeSessions, and pausedSessions.
 * startWork starts the thread and creates a ServiceThreadHandler on its looper. The public add,
 * pause, resume and delete calls only queue messages to that handler, so their effects run in the
 * order they were sent. resumeSession, pauseSession, deleteSession, handleAddTask and the
 * finishing methods change the maps and the stored TaskRecords while holding the fair lock, and
 * taskCondition is signalled when new work appears. loadAllSessions rebuilds sessions from the
 * stored records and, on WIFI or 4G, startDownloading hands the DownloadWorker to a single-thread
 * pool.
 */
package com.ixneren.content;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.TaskRecord;
import com.ixneren.reader.ui.NetStateManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.google.gson.Gson;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ServiceThread extends HandlerThread{
    /**
     * Set by startDownloading and cleared by stopDownloading; checkSessionFinished reads it to
     * decide whether a session's old records are deleted before its unfinished chapters are saved.
     */
    boolean downloading=false;

    /**
     * Message codes queued to workHandler; the add message carries a DownloadTask in obj, and the
     * pause, delete and resume messages carry a book id.
     */
    static final int startMessage=-1;
    static final int stopMessage=-2;
    static final int resumeMessage=-3;
    static final int pauseMessage=-4;
    static final int addTaskMessage=-5;
    static final int deleteTaskMessage=-6;

    /**
     * Sessions waiting to be downloaded, iterated in book id order because it is a TreeMap;
     * loadAllSessions, handleAddTask, resumeSession and saveUnfinishedSession put into it.
     */
    TreeMap<String,BookDownloadTask> runningSessions=new TreeMap<String,BookDownloadTask>();

    /**
     * LinkedHashMap, so paused sessions keep the order in which they were paused.
     */
    Map<String,BookDownloadTask> pausedSessions=new LinkedHashMap<String, BookDownloadTask>();

    /**
     * Created once in the constructor; startDownloading submits this same Runnable workerCount
     * times.
     */
    private Runnable downloadWorker;
    private ExecutorService executor;
    /**
     * Makes startWork start the thread and queue startMessage only once; stopWork clears it, and
     * the post methods stop queueing while it is false.
     */
    private boolean started=false;
    Handler workHandler=null;
    private Handler netHandler=null;
    /**
     * Fair lock, so waiting threads take it in arrival order; it is reentrant, which lets
     * checkSessionFinished call deleteSession and saveUnfinishedSession while already holding it.
     */
    Lock lock=new ReentrantLock(true);
    Condition taskCondition = lock.newCondition();
    /**
     * Both the pool size and the number of times downloadWorker is submitted.
     */
    private  final byte workerCount=1;
    Context context;
    public ServiceThread(Context context) {
        super("t_download_server", Thread.NORM_PRIORITY);
        downloadWorker=new DownloadWorker(this);
        this.context=context;
    }

    /**
     * Turns each task's request into concrete chapters. A task with gotoNextChapterByPosition > 0
     * takes that many chapters, in volume order, whose ids are in set. A downloadAllChapters task
     * takes every chapter in set that is not already downloaded. Both kinds of task are then
     * removed from the session and from the store, and their chapters are merged into the
     * session's chapter list.
     */
    final void loadSessionChapters(List<Volume> vs,Set<String> set,BookDownloadTask bookDownloadTask) throws ErrorMsgException {
        // A null volume list returns before any task, progress or record is touched.
        if (vs == null) {
            LogUtils.debug("DownloadService","loadSessionDownloadChapters no vs!!");
            return;
        }

        List<Chapter> needDownloadChapters=null;
        List<DownloadTask> needDeleted = null;
        List<DownloadTask> ts = bookDownloadTask.tasks;
        List<Chapter> cs = bookDownloadTask.chapters;
        needDeleted = new LinkedList<DownloadTask>();
        int count=0;
        List<Volume> volumesList=new ArrayList<Volume>();
        volumesList.addAll(vs);
        for (DownloadTask task : ts) {
            LogUtils.debug("DownloadService","task.forceDownloadChapterCount="+task.gotoNextChapterByPosition+task.downloadAllChapters);

            // Example: gotoNextChapterByPosition 3 and set matching chapters c2, c5, c7, c9 in
            // that order appends c2, c5, c7, then sets totalCount 3 and resets the position to 0.
            // With only two matches, the loop ends without resetting either field.
            if(task.gotoNextChapterByPosition>0){
                int nextChapterByPositionCount=0;
                volumes:for(Volume v:volumesList){
                    for(Chapter c :v.getChapters()){
                        // A null set matches no chapter, so the task gains nothing but is still
                        // marked for deletion.
                        if(set!=null&&set.contains(c.getId())){
                            nextChapterByPositionCount++;
                            task.needDownloadChapters.add(c);
                            task.downloadAllChapters=false;
                            if(nextChapterByPositionCount>=task.gotoNextChapterByPosition){
                                task.totalCount=task.needDownloadChapters.size();
                                task.gotoNextChapterByPosition=0;
                                break volumes;
                            }
                        }
                    }

                }
                needDeleted.add(task);
            } else if(task.downloadAllChapters){
                 needDownloadChapters = new ArrayList<Chapter>();

                for(Volume v:volumesList){
                    if(v.getChapters()!=null) {
                        for (Chapter c : v.getChapters()) {
                            if(set!=null&&set.contains(c.getId())) {
                                if (!Chapter.hasDownload(task.bookId, c.getId())) {
                                    needDownloadChapters.add(c);
                                }
                            }
                        }
                    }
                }

                needDeleted.add(task);
                task.needDownloadChapters.clear();
                task.needDownloadChapters.addAll(needDownloadChapters);
                task.totalCount=task.needDownloadChapters.size();
            }
            // Adds totalCount from every task, including tasks neither branch handled, which keep
            // their existing chapters.
            count+=task.totalCount;
            LogUtils.debug("DownloadService", "needDownloadChapters is empty"+task.needDownloadChapters.size());
            task.isChecked = true;
            // Removing before adding keeps one copy of each chapter, as far as Chapter equality
            // goes, and moves this task's chapters to the end of the list.
            cs.removeAll(task.needDownloadChapters);
            cs.addAll(task.needDownloadChapters);
        }
        volumesList.clear();
        LogUtils.debug("DownloadService","needDownloadChapters is empty"+cs.size());
        // The total is never lower than the number of queued chapters: tasks totalling 2 + 3 = 5
        // with 7 chapters in cs give 7.
        if(count<cs.size()){
            count=cs.size();
        }
        // With no chapters counted, count 0 is replaced by 100 and the second argument is
        // cs.size(), which is 0.
        bookDownloadTask.updateProgress(count<1?100:count, cs.size());
        bookDownloadTask.tasks.removeAll(needDeleted);
        Message message=Message.obtain();
        message.what = 4101;
        message.obj = bookDownloadTask.bookId;
        MessageCenter.sendMessage(message);

        // Records for the handled tasks are deleted under the lock; an exception ends the loop at
        // the failing record and is only printed.
        lock.lock();
        try {
            TaskRecord record=null;
            for(DownloadTask dt:needDeleted){
                record=TaskRecord.fromTask(dt);
                record.beforeDelete();
                GlobalApp.getApp().getDataHelper().getTaskDao().deleteById(record.getId());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
    }

    /**
     * Deletes the stored record of every task that loadSessionChapters has checked, then writes
     * the session's remaining chapters as one merged record whose total is the session's maxCount.
     * Unchecked tasks keep their records. Any exception stops the remaining steps.
     */
    void saveSession(BookDownloadTask sessionInfo){
        lock.lock();
        try {
            TaskRecord record=null;
            for(DownloadTask dt:sessionInfo.tasks){
                if(dt.isChecked){
                    record=TaskRecord.fromTask(dt);
                    record.beforeDelete();
                    LogUtils.debug("DownloadService","删除任务1:"+record.getId());
                    GlobalApp.getApp().getDataHelper().getTaskDao().deleteById(record.getId());
                    LogUtils.debug("DownloadService","删除任务1:"+record.getId()+" "+dt.bookId+" "+dt.bookName);
                }
            }

            //需要保存新的
            if(sessionInfo.chapters.size()>0){
                // bookId and bookName are assigned again after the constructor; the task is a
                // plain chapter list with neither position nor all-chapters mode.
                DownloadTask downloadTask = new DownloadTask(sessionInfo.bookId, sessionInfo.bookName);
                downloadTask.bookId=sessionInfo.bookId;
                downloadTask.bookName = sessionInfo.bookName;
                downloadTask.downloadAllChapters=false;
                downloadTask.gotoNextChapterByPosition=0;
                downloadTask.totalCount=sessionInfo.maxCount;
                downloadTask.needDownloadChapters.addAll(sessionInfo.chapters);
                record=TaskRecord.fromTask(downloadTask);
                // createOrUpdate, not create, so writing a record with an existing id replaces it.
                GlobalApp.getApp().getDataHelper().getTaskDao().createOrUpdate(record);
                record.afterSave();
                LogUtils.debug("DownloadService","保存未完成任务:"+record.getId()+" "+downloadTask.bookName+" max:"+downloadTask.totalCount+" needDownload:"+downloadTask.needDownloadChapters.size());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
    }

    public void startWork() {
        LogUtils.debug("DownloadService","startWork ");
        if (!started) {
            started = true;
            // start() must come before getLooper(), which waits until the thread has prepared its
            // looper and returns null if the thread is not alive, in which case no handler is
            // made.
            start();
            Looper serviceLooper = getLooper();
            if (serviceLooper != null) {
                workHandler = new ServiceThreadHandler(this, serviceLooper);
                Message msg = workHandler.obtainMessage();
                msg.what = startMessage;
                // startMessage is the first message the handler receives.
                workHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Queues stopMessage for the handler thread and unregisters netHandler so network changes no
     * longer reach it. started is cleared at once, so add, pause, resume and delete calls made
     * before the stop message runs are dropped.
     */
    public void stopWork() {
        if (workHandler != null) {
            Message msg = workHandler.obtainMessage();
            msg.what = stopMessage;
            workHandler.sendMessage(msg);
        }
        if(netHandler!=null){
            MessageCenter.removeHandler(netHandler);
        }
        started = false;
    }

    /**
     * Looks in runningSessions, then activeSessions, then pausedSessions; the first map holding
     * the book wins. A null book id or an unknown book gives null, and lookup exceptions are
     * printed and also give null.
     */
    public DownloadState getDownloadState(String bookId) {
        DownloadState state=null;
        if(bookId!=null){

            BookDownloadTask info=null;
            try{
                info= runningSessions.get(bookId);
                if(info==null) {
                    info = activeSessions.get(bookId);
                }
                if(info==null) {
                    info = pausedSessions.get(bookId);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            state=info!=null?info.getDownloadState():null;

        }
        return state;
    }
    /**
     * 添加下载任务
     * @param downloadTask 下载任务
     */
    public void addDownloadTask(DownloadTask downloadTask) {
        // Before startWork, or after stopWork, the task is dropped without any error.
        if(started&&workHandler!=null) {
            Message message = Message.obtain(null, addTaskMessage, downloadTask);
            // Sent in order, so earlier queued pause or delete messages for the same book run
            // before the add, and later ones after it.
            workHandler.sendMessage(message);
        }
    }


    /**
     * Returns true whether or not the message was queued; postDelete and postResume do the same.
     */
    public boolean postPause(String bookId) {
        if(started&&workHandler!=null){
            Message msg = Message.obtain(null, pauseMessage, bookId);
            workHandler.sendMessage(msg);
        }
        return true;
    }
    
    public boolean postDelete(String bookId){
        if(started&&workHandler!=null){
            Message msg = Message.obtain(null, deleteTaskMessage, bookId);
            workHandler.sendMessage(msg);
        }
        return true;
    }

    public boolean postResume(String bookId) {
        if(started&&workHandler!=null){
            Message msg = Message.obtain(null, resumeMessage, bookId);
            workHandler.sendMessage(msg);
        }
        return true;
    }

    /**
     * Moves a paused session back to runningSessions and marks it waiting. A book that is not
     * paused is ignored.
     */
    final void resumeSession(String bookId){
        LogUtils.debug("DownloadSerivce","doResumeDownload:"+bookId);
        if(bookId==null){
            return;
        }
        lock.lock();
        try {
            List<BookDownloadTask> sessionInfos = new ArrayList<BookDownloadTask>();
            BookDownloadTask sessionInfo = pausedSessions.remove(bookId);
            if (sessionInfo != null) {
                sessionInfo.markWaiting();
                // taskCondition is signalled only on the change from an empty runningSessions to a
                // non-empty one.
                boolean isEmpty=runningSessions.isEmpty();
                runningSessions.put(sessionInfo.bookId,sessionInfo);
                if(isEmpty){
                    taskCondition.signalAll();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally{
            lock.unlock();
        }
    }

    /**
     * Takes the book out of activeSessions and runningSessions, pauses the session found in each,
     * and stores it in pausedSessions. If the book is in both maps, the running session is put
     * last and replaces the active one under the same key.
     */
    final void pauseSession(String bookId){
        if(bookId==null){
            return;
        }
        LogUtils.debug("DownloadSerivce","doPauseDownload:"+bookId);
        if(bookId==null){
            return;
        }
        lock.lock();
        try {
            BookDownloadTask sessionInfo = activeSessions.remove(bookId);
            if (sessionInfo != null) {
                sessionInfo.pause();
                pausedSessions.put(bookId,sessionInfo);
            }
            sessionInfo = runningSessions.remove(bookId);
            if (sessionInfo != null) {
                sessionInfo.pause();
                pausedSessions.put(bookId,sessionInfo);
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
    }

    /**
     * Rebuilds runningSessions from every stored TaskRecord and then starts downloading when the
     * network allows. A failed query leaves the list empty, so nothing is loaded, but the network
     * handler is still registered and 4101 is still sent.
     */
    final void loadAllSessions(){
        LogUtils.debug("DownloadService","dowLoad start...");

        List<TaskRecord> recordList=new ArrayList<TaskRecord>();
        try {
            recordList.addAll(GlobalApp.getApp().getDataHelper().getTaskDao().queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for(TaskRecord r:recordList){
            if(r.isValid()){
                LogUtils.debug("DownloadService","dowLoad start... task:"+r.totalNeedChapterCount+" "+r.getChapterList().size());
                DownloadTask downloadTask = TaskRecord.toTask(r);
                // && binds tighter than ||, so a record is deleted when its task is null, has no
                // book id, or has no chapters while isDownloadAllFreeChapters is false and
                // gotoNextChapterByPosition is 0 or less.
                if(downloadTask==null||downloadTask.bookId==null||(downloadTask.needDownloadChapters==null||downloadTask.needDownloadChapters.isEmpty())&&!r.isDownloadAllFreeChapters&&downloadTask.gotoNextChapterByPosition<=0){
                    try {
                        GlobalApp.getApp().getDataHelper().getTaskDao().delete(r);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Records for the same book are merged into one session through addTask.
                BookDownloadTask sessionInfo=runningSessions.get(downloadTask.bookId);
                if(sessionInfo==null){
                    sessionInfo=new BookDownloadTask(downloadTask.bookId, downloadTask.bookName);
                    runningSessions.put(downloadTask.bookId,sessionInfo);
                }
                LogUtils.debug("DownloadService","session max:"+sessionInfo.getDownloadState().getTotal()+" process"+sessionInfo.getDownloadState().getDownloaded());
                sessionInfo.addTask(downloadTask);
                LogUtils.debug("DownloadService","add task session max:"+sessionInfo.getDownloadState().getTotal()+" process"+sessionInfo.getDownloadState().getDownloaded());
            } else{
                try {
                    GlobalApp.getApp().getDataHelper().getTaskDao().delete(r);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }
        BookDownloadTask sessionInfo = null;
        // Removing through the iterator prunes sessions whose started flag is false without a
        // ConcurrentModificationException from the TreeMap.
        Iterator<String> keys = runningSessions.keySet().iterator();
        while(keys.hasNext()){
            String s = keys.next();
            if(s!=null){
                sessionInfo = runningSessions.get(s);
                if (sessionInfo != null&&!sessionInfo.started) {
                    keys.remove();
                }
            }
        }
        
        // The network handler runs on this thread's looper and is registered with MessageCenter;
        // stopWork removes it.
        netHandler=new NetworkChangeHandler(this,this.getLooper());
        MessageCenter.addHandler(netHandler);

        NetStateManager.NetState state = NetStateManager.getNetState(context);
        // Only WIFI and 4G start the pool; on any other state the sessions stay loaded but idle.
        if (state == NetStateManager.NetState.NetState_WIFI
                || state == NetStateManager.NetState.NetState_4G) {
            startDownloading();
        }
        Message message=Message.obtain();
        message.what = 4101;
        // 4101 is sent with a null obj here, not with a single book id.
        message.obj = null;
        MessageCenter.sendMessage(message);
    }

    /**
     * Has an effect only when not already downloading. Each start creates a new pool, and the same
     * downloadWorker is submitted workerCount times.
     */
    final void startDownloading() {
        LogUtils.debug("DownloadService", "doStartDownload");
        if (!downloading) {
            downloading = true;
            executor = Executors.newFixedThreadPool(workerCount);
            for (int i = 0; i < workerCount; i++) {
                executor.execute(downloadWorker);
            }
        }
    }

    /**
     * Cancels every session held for the book and deletes all their task records from the store in
     * one batch. The session is removed from runningSessions and pausedSessions, but in
     * activeSessions it is only cancelled and left in place; checkSessionFinished removes it when
     * it sees the cancel.
     */
    final void deleteSession(String bookId){
        if(bookId==null){
            return;
        }

        lock.lock();//防止添加任务时候重新将删除了的任务恢复
        try {
            List<TaskRecord> records=new LinkedList<TaskRecord>();
            BookDownloadTask sessionInfo = runningSessions.remove(bookId);
            if (sessionInfo != null) {
                sessionInfo.cancel();
                for(DownloadTask t:sessionInfo.tasks){
                    records.add(TaskRecord.fromTask(t));
                }
            }
            sessionInfo = activeSessions.get(bookId);
            if (sessionInfo != null) {
                sessionInfo.cancel();
                for(DownloadTask t:sessionInfo.tasks){
                    records.add(TaskRecord.fromTask(t));
                }
            }

            sessionInfo = pausedSessions.remove(bookId);
            if (sessionInfo != null) {
                sessionInfo.cancel();
                for(DownloadTask t:sessionInfo.tasks){
                    records.add(TaskRecord.fromTask(t));
                }
            }
            // beforeDelete runs on every record before the batch delete; a failure in the DAO is
            // printed and the lock is still released.
            for(TaskRecord record:records){
                record.beforeDelete();
            }
            GlobalApp.getApp().getDataHelper().getTaskDao().delete(records);
        }catch (SQLException e1){
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
    }

    /**
     * shutdown() stops new work but lets the worker finish its current run without interrupting
     * it. executor is cleared even when no download was running.
     */
    final void stopDownloading() {
        LogUtils.debug("DownloadService", "doStopDownload");
        if (downloading) {
            downloading = false;
            if (executor != null) {
                executor.shutdown();
            }
        }
        executor = null;
    }

    /**
     * Sessions a worker is processing. getDownloadState and isChapterDownloading read it, and
     * checkSessionFinished, saveUnfinishedSession and pauseSession remove entries from it.
     */
    Map<String, BookDownloadTask>  activeSessions=new LinkedHashMap<String, BookDownloadTask>();//下载列表找不到时候从这里面找
    /**
     * Adds a task to the book's running session, or to its paused session, which stays paused;
     * otherwise a new running session is created. A cancelled session drops the task, and no 4101
     * is sent. The record is built before the lock is taken, and a null record ends the call.
     */
    void handleAddTask(DownloadTask downloadTask) {
        if(downloadTask==null||downloadTask.bookId==null){
            return;
        }
        LogUtils.debug("DownloadService","添加任务1...");
        BookDownloadTask sessionInfo=null;
        TaskRecord record=TaskRecord.fromTask(downloadTask);
        if(record==null){
            return;
        }
        lock.lock();//防止删除任务时候重新将删除了的任务恢复
        try {
            sessionInfo = runningSessions.get(downloadTask.bookId);
            if(sessionInfo==null){
                sessionInfo = pausedSessions.get(downloadTask.bookId);
            }
            if(sessionInfo == null) {
                sessionInfo=new BookDownloadTask(downloadTask.bookId, downloadTask.bookName);
                runningSessions.put(downloadTask.bookId,sessionInfo);
            }
            if(!sessionInfo.isCancelled()){
                // A task marked unchecked keeps its record when saveSession runs until
                // loadSessionChapters processes it.
                downloadTask.isChecked=false;
                sessionInfo.addTask(downloadTask);
                Message message=Message.obtain();
                message.what = 4100;
                // 4100 goes out before the record is stored, so it is sent even if create then
                // fails.
                MessageCenter.sendMessage(message);
                GlobalApp.getApp().getDataHelper().getTaskDao().create(record);
                // The id that create assigns to the record is copied into the task, so later
                // deletes made through TaskRecord.fromTask can find it.
                downloadTask.id=record.getId();
                LogUtils.debug("DownloadService", "task:"+new Gson().toJson(record));
                record.afterSave();
                LogUtils.debug("DownloadService","添加任务成功...");
                // Wakes a single waiter, whereas resumeSession wakes all of them.
                taskCondition.signal();
            }else{
                sessionInfo = null;
            }
        }catch (Exception e){
            LogUtils.debug("DownloadService","添加任务异常...");
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
        // Sent after unlocking. An exception while storing leaves sessionInfo set, so 4101 is
        // still sent for a task that has already been added.
        if (sessionInfo != null) {
            Message message=Message.obtain();
            message.what = 4101;
            message.obj = sessionInfo.bookId;
            MessageCenter.sendMessage(message);
        }
    }

    /**
     * Builds a probe Chapter from the book and chapter ids and searches activeSessions, then
     * runningSessions, then pausedSessions, so a paused book also counts as downloading. Any task
     * in downloadAllChapters mode matches every chapter id. The contains check relies on Chapter
     * equality matching the probe.
     */
    public boolean isChapterDownloading(String bookId, String chapterId){
        if(bookId==null){
            return false;
        }
        LogUtils.debug("DownloadService","checkChapterDownloadState: "+bookId+" isDownloading:"+chapterId);
        boolean isDownloading = false;
        BookDownloadTask st = null;
        Chapter c=new Chapter();
        c.setBookId(bookId);
        c.setId(chapterId);
        try{
            st = activeSessions.get(bookId);
            if (st != null) {
                    for (DownloadTask task : st.tasks) {
                        if(task.downloadAllChapters){
                            isDownloading = true;
                            break;
                        }
                        if (task.needDownloadChapters.contains(c)) {
                            isDownloading = true;
                            break;
                        }
                    }
            }
            if (!isDownloading) {
                st = runningSessions.get(bookId);
                if (st != null) {
                        for (DownloadTask task : st.tasks) {
                            if(task.downloadAllChapters){
                                isDownloading = true;
                                break;
                            }
                            if (task.needDownloadChapters.contains(c)) {
                                isDownloading = true;
                                break;
                            }
                        }
                }
            }
            if (!isDownloading) {
                st = pausedSessions.get(bookId);
                if (st != null) {
                    for (DownloadTask task : st.tasks) {
                        if(task.downloadAllChapters){
                            isDownloading = true;
                            break;
                        }
                        if (task.needDownloadChapters.contains(c)) {
                            isDownloading = true;
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        LogUtils.debug("DownloadService","checkChapterDownloadState: "+chapterId+" isDownloading:"+isDownloading);
        return isDownloading;
    }

    /**
     * Called when a worker ends a pass over a session, with the number of chapters that failed.
     * Returns true only when the session is cancelled or paused. In every case except unfinished
     * work, the stored records are deleted.
     */
    final boolean checkSessionFinished(BookDownloadTask sessionInfo,boolean isShowNotify,int failedCount,List<Chapter> needDownloadChapters) {
        // Returns false for both finished and unfinished work; only the cancelled and paused
        // branches return true.
        boolean result=false;
        if (sessionInfo.isCancelled()) {//任务被删除了
            lock.lock();
            try {
                activeSessions.remove(sessionInfo.bookId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            List<DownloadTask> ts = sessionInfo.tasks;
            lock.lock();//防止删除任务时候重新将删除了的任务恢复
            try {
                TaskRecord record = null;
                for (DownloadTask dt : ts) {
                    record = TaskRecord.fromTask(dt);
                    record.beforeDelete();
                    GlobalApp.getApp().getDataHelper().getTaskDao().deleteById(record.getId());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            Message message = Message.obtain();
            message.what = 4101;
            message.obj = sessionInfo.bookId;
            MessageCenter.sendMessage(message);
            result = true;
        }else if (sessionInfo.isPaused()) {
            LogUtils.debug("DownloadService", "needDownloadChapters is isPausing");
            result = true;
        } else {
            // An empty remaining list means the pass is complete: the records are deleted, the
            // optional notice is sent, and the whole book is then cleared.
            if (needDownloadChapters.isEmpty()) {//下载完成
                LogUtils.debug("DownloadService", "needDownloadChapters is empty2");
                List<DownloadTask> ts = sessionInfo.tasks;
                lock.lock();//防止添加任务时候重新将删除了的任务恢复
                try {
                    TaskRecord record = null;
                    for (DownloadTask dt : ts) {
                        record = TaskRecord.fromTask(dt);
                        record.beforeDelete();
                        GlobalApp.getApp().getDataHelper().getTaskDao().deleteById(record.getId());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
                if (isShowNotify) {
                    // With no failure the 4102 notice is sent. When failures reach or exceed the
                    // session total, 4103 reports a data error; otherwise 4102 is sent too, its
                    // payload being the book id and name that 4102 takes.
                    if (failedCount == 0) {
                        LogUtils.debug("DownloadService", "needDownloadChapters is empty11");
                        Message m = Message.obtain();
                        m.what = 4102;
                        m.obj = new String[]{sessionInfo.bookId,sessionInfo.bookName};
                        MessageCenter.sendMessage(m);
                        LogUtils.debug("DownloadService", "needDownloadChapters is empty222");
                    } else if(failedCount>=sessionInfo.maxCount){
                        Message m= Message.obtain();
                        m.what = 4103;
                        m.obj = new String[]{sessionInfo.getBookId(),"《"+sessionInfo.bookName+"》下载数据异常"};
                        MessageCenter.sendMessage(m);
                    } else {
                        Message m = Message.obtain();
                        m.what = 4102;
                        m.obj = new String[]{sessionInfo.bookId,sessionInfo.bookName};
                        MessageCenter.sendMessage(m);
                    }
                    LogUtils.debug("DownloadService", "needDownloadChapters is empty5");
                }
                lock.lock();//防止添加任务时候重新将删除了的任务恢复
                try {
                    activeSessions.remove(sessionInfo.bookId);
                    //清理下载列表数据
                    deleteSession(sessionInfo.bookId);
                    // Deletes every record still stored under this book id that the per-task
                    // deletes above did not reach.
                    List<TaskRecord> recordList=GlobalApp.getApp().getDataHelper().getTaskDao().queryForEq("bookId",sessionInfo.bookId);
                    if(recordList!=null&&!recordList.isEmpty()) {
                        for (TaskRecord r: recordList) {
                            r.beforeDelete();
                        }
                        GlobalApp.getApp().getDataHelper().getTaskDao().delete(recordList);
                        recordList.clear();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
            } else {
                LogUtils.debug("DownloadService", "未下载完成 state: " + "(待: " + needDownloadChapters.size() + ",总:" + sessionInfo.maxCount + ",下载器下载状态:" + downloading + ",任务暂停状态:" + sessionInfo.isPaused());
                // While downloading, each task's record is deleted before the merged record is
                // written, all under one hold of the lock.
                if (downloading) {
                    lock.lock();//防止删除任务时候重新将删除了的任务恢复
                    try {
                        TaskRecord record = null;
                        for (DownloadTask dt : sessionInfo.tasks) {
                            record = TaskRecord.fromTask(dt);
                            record.beforeDelete();
                            GlobalApp.getApp().getDataHelper().getTaskDao().deleteById(record.getId());
                            LogUtils.debug("DownloadService", "删除任务1:" + dt.id+" "+dt.bookId+" "+dt.bookName);
                        }
                        saveUnfinishedSession(sessionInfo, needDownloadChapters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        lock.unlock();
                    }

                } else {
                    // When not downloading, the old task records stay and the merged record is
                    // written as well.
                    saveUnfinishedSession(sessionInfo, needDownloadChapters);
                }
                // 4101 with the book id is sent on the unfinished path whether or not downloading
                // is running.
                Message message=Message.obtain();
                message.what = 4101;
                message.obj = sessionInfo.bookId;
                MessageCenter.sendMessage(message);
            }
        }
        return result;
    }

    /**
     * Saves the remaining chapters as one record and moves the session back to running so it is
     * retried. The session leaves active even when nothing remains. The maps change under the lock.
     */
    private void saveUnfinishedSession(BookDownloadTask sessionInfo, List<Chapter> needDownloadChapters){
        lock.lock();
        try {
            if (needDownloadChapters.size() > 0) {
                DownloadTask downloadTask = new DownloadTask(sessionInfo.bookId, sessionInfo.bookName);
                downloadTask.bookId=sessionInfo.bookId;
                downloadTask.bookName = sessionInfo.bookName;
                downloadTask.downloadAllChapters=false;
                downloadTask.gotoNextChapterByPosition=0;
                // The total stays at the session's maxCount and is not the remaining count:
                // maxCount 20 with 5 chapters left stores totalCount 20 and 5 chapters.
                downloadTask.totalCount=sessionInfo.maxCount;
                downloadTask.needDownloadChapters.addAll(needDownloadChapters);

                TaskRecord record=TaskRecord.fromTask(downloadTask);
                GlobalApp.getApp().getDataHelper().getTaskDao().createOrUpdate(record);
                record.afterSave();
                LogUtils.debug("DownloadService","保存未完成任务:"+record.getId()+" "+downloadTask.bookName+" max:"+downloadTask.totalCount+" needDownload:"+downloadTask.needDownloadChapters.size());
                // The session goes back into runningSessions only when chapters remain; with none
                // left it is in neither map afterward.
                runningSessions.put(sessionInfo.bookId, sessionInfo);
            }
            activeSessions.remove(sessionInfo.bookId);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }
}

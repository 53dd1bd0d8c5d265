package com.ixneren.reader.ui.util;

import android.os.AsyncTask;
import android.os.Message;

import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.readerapi.beans.ReadingInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApiClient;

import java.util.List;

/**
 * 书架同步：把在线书提交给服务器，取回更新章节数、包月标记和版权时间；
 * 成功发送4210，失败发送4203
 */
public class ShelfRefresher {

    /**
     * Never reset, so start syncs only once per process. refresh can still sync at any time.
     */
    private static boolean started = false;
    private static boolean running = false;

    /**
     * 书架首次加载后同步一次
     */
    public static synchronized void start() {
        if (!started) {
            started = true;
            refresh();
        }
    }

    /**
     * 立即同步；正在同步时不重复发起
     */
    public static synchronized void refresh() {
        // A refresh while a sync is running is dropped, not queued.
        if (running) {
            return;
        }
        running = true;
        TaskExecutor.getInstance().execute(new SyncTask());
    }

    /**
     * Lets the next refresh start. It must run before the result message so a receiver can refresh
     * again at once.
     */
    static synchronized void finish() {
        running = false;
    }

    static class SyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                List<ShelfItemBook> books = BookshelfManager.getInstance().getOnlineBooks();
                List<ReadingInfo> infos = ReaderApiClient.syncBooks(books);
                BookshelfManager.getInstance().applySyncResult(infos);
                return true;
            } catch (ErrorMsgException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Called before the message is sent, so a refresh triggered by the message is not
            // dropped.
            finish();
            MessageCenter.sendMessage(Message.obtain(null, ok ? 4210 : 4203));
        }
    }
}

package com.cysanor.common.task;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用共用的后台任务线程池
 */
public class TaskExecutor {
    private static TaskExecutor instance;
    /**
     * At most four tasks run at once. The rest wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static synchronized void init() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
    }

    public static TaskExecutor getInstance() {
        // Creates the instance on first use if init was never called.
        init();
        return instance;
    }

    public <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(executor, params);
    }
}

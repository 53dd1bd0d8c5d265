package com.cysanor.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cysanor.common.network.ErrorMsgException;

/**
 * 后台任务：doInBackground在线程池中执行，成功回调onPostExecute，失败（返回false或抛出ErrorMsgException）回调onError
 */
public abstract class BaseTask {
    protected Context context;
    protected String message;

    public BaseTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void execute(Object... params) {
        // Each call creates a new Worker, so the same task object can be executed more than once.
        TaskExecutor.getInstance().execute(new Worker(), params);
    }

    protected void onPreExecute() {
    }

    protected void onFinish() {
    }

    /**
     * Runs on a pool thread, not the main thread. Return false to fail without a message.
     */
    protected abstract boolean doInBackground(Object... params) throws ErrorMsgException;

    protected abstract void onPostExecute();

    protected abstract void onError(String error);

    private class Worker extends AsyncTask<Object, Void, Boolean> {
        private String error;

        @Override
        protected void onPreExecute() {
            BaseTask.this.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                return BaseTask.this.doInBackground(params);
            } catch (ErrorMsgException e) {
                error = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // onFinish runs on the main thread before either callback, so the progress dialog is
            // closed first.
            onFinish();
            if (ok) {
                BaseTask.this.onPostExecute();
            } else {
                // error is null when doInBackground returned false without throwing.
                onError(error);
            }
        }
    }
}

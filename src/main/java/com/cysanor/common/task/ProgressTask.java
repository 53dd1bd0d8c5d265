package com.cysanor.common.task;

import android.app.Activity;
import android.app.ProgressDialog;

import com.cysanor.common.network.ErrorMsgException;

/**
 * 执行期间显示进度对话框的后台任务
 */
public abstract class ProgressTask extends BaseTask {
    private ProgressDialog dialog;

    /**
     * Takes an Activity because onFinish casts context back to Activity.
     */
    public ProgressTask(Activity activity, String message) {
        super(activity, message);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and cannot be cancelled, so it stays until onFinish.
        dialog = ProgressDialog.show(context, null, message, true, false);
    }

    @Override
    protected void onFinish() {
        // Skipped while the activity is finishing, so dismiss is not called on a window that is
        // going away.
        if (dialog != null && dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected final boolean doInBackground(Object... params) throws ErrorMsgException {
        return runInBackground(params);
    }

    @Override
    protected final void onPostExecute() {
        onSuccess();
    }

    protected abstract boolean runInBackground(Object... params) throws ErrorMsgException;

    protected abstract void onSuccess();
}

/*
 * Runs when an AutoBuyTask's loading dialog is cancelled. It flags the task so its result is
 * ignored and restores the auto-buy box from the book's flag, where 0 means checked. The updating
 * flag is raised during the restore so it starts no new task.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final ReaderSettingDialog.AutoBuyTask task;

    LoadingCancelListener(ReaderSettingDialog.AutoBuyTask parent) {
        this.task = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancelled = true;
        task.owner.updating = true;
        task.owner.autoBuyCheck.setChecked(task.owner.book.getAutoBuyNextFlag() == 0 ? true : false);
        task.owner.updating = false;
    }
}

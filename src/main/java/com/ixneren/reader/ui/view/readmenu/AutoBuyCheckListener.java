/*
 * Starts an AutoBuyTask when the user toggles the dialog's auto-buy box. This happens only for
 * Type_IxneRen books and not while the dialog fills its controls.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.widget.CompoundButton;

import com.ixneren.readerapi.beans.IBookbase;
import com.cysanor.common.task.TaskExecutor;

class AutoBuyCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ReaderSettingDialog owner;

    AutoBuyCheckListener(ReaderSettingDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!owner.updating && owner.book != null && owner.book.getBookType() == IBookbase.BookType.Type_IxneRen) {
            if (!isChecked) {
                owner.reportEvent("2004", "4-36", "");
            }
            // AutoBuyTask is an inner class, so it is created through the owner dialog.
            ReaderSettingDialog.AutoBuyTask task = owner.new AutoBuyTask();
            TaskExecutor.getInstance().execute(task, new Void[]{null});
        }
    }
}

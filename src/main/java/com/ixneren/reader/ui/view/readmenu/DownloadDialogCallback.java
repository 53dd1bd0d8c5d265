package com.ixneren.reader.ui.view.readmenu;

import com.cysanor.common.dialog.BaseAlertDialog;
import com.ixneren.readerapi.plugin.PluginManager;

/**
 * The download dialog: confirming starts downloading the speech plugin the widget holds.
 */
class DownloadDialogCallback implements BaseAlertDialog.AlertListener {
    final ReadTTSFloatWidget widget;

    DownloadDialogCallback(ReadTTSFloatWidget owner) {
        this.widget = owner;
    }

    @Override
    public void onConfirm() {
        // Reads widget.plugin on confirm, not when the dialog was built, so the plugin held at
        // that moment is queued.
        PluginManager.getInstance().enqueueDownload(widget.plugin);
    }

    @Override
    public void onCancel() {
    }
}

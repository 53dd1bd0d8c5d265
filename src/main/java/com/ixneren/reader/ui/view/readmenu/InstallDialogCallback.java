package com.ixneren.reader.ui.view.readmenu;

import com.cysanor.common.dialog.BaseAlertDialog;
import com.ixneren.readerapi.plugin.PluginManager;

/**
 * The failed-install dialog: confirming asks the server for the speech plugin again.
 */
class InstallDialogCallback implements BaseAlertDialog.AlertListener {
    final ReadTTSFloatWidget widget;

    InstallDialogCallback(ReadTTSFloatWidget owner) {
        this.widget = owner;
    }

    @Override
    public void onConfirm() {
        // Asks by type, not for the held plugin, so whatever speech plugin the server offers is
        // fetched.
        PluginManager.getInstance().downloadByType("tts");
    }

    @Override
    public void onCancel() {
    }
}

/*
 * Confirm action of the download dialog that GeneralizeManager.handleItemClick shows for a DM ad
 * with priority 1.
 */
package com.ixneren.generalize;

import com.ixneren.generalize.model.GeneralizeAd;
import com.cysanor.common.dialog.ActionDialog;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.download.DownloadingConstants;

/**
 * 点击广告后, 弹出下载apk动作
 */

class AdItemDownloadAction implements ActionDialog.ActionListener{

    final GeneralizeAd item;

    final GeneralizeManager manager;


    AdItemDownloadAction(GeneralizeManager manager, GeneralizeAd item){
        this.manager = manager;
        this.item = item;
    }


    @Override
    public void onAction() {
        // The first argument is the ad's extraData and the third carries its action url, a slot
        // AdInfoDownloadAction leaves null; the ad id is always 0.
        DownloadManager.getInstance().download(item.getExtraData(), null, item.getActionUrl(),
                item.getPackageName(), item.getTitle(), 0L, DownloadingConstants.DownloadTag.AD_APP);
    }
}

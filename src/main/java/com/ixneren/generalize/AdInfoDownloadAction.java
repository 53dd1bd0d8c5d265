/*
 * Runs when the user confirms an ActionDialog for a GeneralizeItem. It starts a DownloadManager
 * download of the item's download url, tagged as an ad app, with no image and ad id 0.
 */
package com.ixneren.generalize;

import com.ixneren.generalize.model.GeneralizeItem;
import com.cysanor.common.dialog.ActionDialog;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.download.DownloadingConstants;

class AdInfoDownloadAction implements ActionDialog.ActionListener{

    final GeneralizeItem adInfo;

    final GeneralizeManager manager ;


    AdInfoDownloadAction(GeneralizeManager manager, GeneralizeItem adInfo){
        this.manager = manager;
        this.adInfo = adInfo;
    }

    @Override
    public void onAction() {
        String imgUrl = null;
        String apkUrl = adInfo.getDownloadUrl();
        String appName = adInfo.getName();
        // The item's action url is what gets passed on as the package name.
        String packageName = adInfo.getActionUrl();
        long adId = 0L;
        DownloadManager.getInstance().download(apkUrl, imgUrl, null, packageName, appName, adId, DownloadingConstants.DownloadTag.AD_APP);
    }
}

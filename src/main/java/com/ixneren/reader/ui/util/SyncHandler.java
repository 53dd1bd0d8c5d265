package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.readerapi.beans.FragmentModuleBean;
import com.ixneren.readerapi.file.BookFileUtil;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.cysanor.common.AppPaths;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * AppDataSync的工作线程：检查侧边栏资源包版本，有新包时下载到TEMP_DIR并解压到LOCAL_ZIP_DIR，
 * 保存其中的侧边栏配置(sideset.json)和版本号，再发4098通知刷新
 */
class SyncHandler extends Handler {
    final AppDataSync dataSync;

    SyncHandler(AppDataSync dataSync, Looper looper) {
        super(looper);
        this.dataSync = dataSync;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 256 starts a check. Any other message is ignored.
        if (msg.what != 256) {
            return;
        }
        try {
            FragmentModuleBean bean = ReaderApiClient.getSlideFrameModule(AppSettings.getInstance().getConfigVersion());
            // Nothing is done unless error_code is 0, update is 1 and a zip URL is present.
            if (bean == null || bean.getError_code() != 0 || bean.getUpdate() != 1 || TextUtils.isEmpty(bean.getZipUrl())) {
                return;
            }
            // The download directory is created before the download.
            new File(AppPaths.TEMP_DIR).mkdirs();
            dataSync.downloadFile(bean.getZipUrl());
            // An unzip result of 0 or less stops here without saving the version, so the next
            // check asks with the old one.
            if (dataSync.unzipFile(AppPaths.TEMP_DIR + File.separator + bean.getZipName(), AppPaths.LOCAL_ZIP_DIR) <= 0) {
                return;
            }
            File sideSet = new File(AppPaths.LOCAL_ZIP_DIR, "sideset.json");
            // sideset.json is optional. Without it, the previously cached side-bar data stays.
            if (sideSet.exists()) {
                DataCache.put("slide_frame_module_item_data", BookFileUtil.readStream(new FileInputStream(sideSet)));
            }
            // The version and update time are saved only after a successful unzip.
            AppSettings.getInstance().setConfigVersion(bean.getZipVersion());
            AppSettings.getInstance().setConfigUpdateTime(System.currentTimeMillis());
            MessageCenter.sendMessage(Message.obtain(null, 4098));
        } catch (ErrorMsgException e) {
            LogUtils.debug("APPSYNC", "sync failed: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

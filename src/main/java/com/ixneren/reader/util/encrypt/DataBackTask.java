package com.ixneren.reader.util.encrypt;

import android.os.Looper;

import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.network.ErrorMsgException;

import java.util.ArrayList;
import java.util.List;

class DataBackTask implements Runnable {
    final ClientDataBackUtil dataBackUtil;
    final Looper looper;
    DataBackTask(ClientDataBackUtil dataBackUtil,Looper looper){
        this.dataBackUtil = dataBackUtil;
        this.looper = looper;

    }
    @Override
    public void run() {
        dataBackUtil.running = false;
        try {
            dataBackUtil.uploadDeviceInfo(UrlManager.getDeviceInfo());
        } catch (ErrorMsgException e) {
            e.printStackTrace();
        }
        try {
            ClientEncryptUtil.saveDeviceInfo(UrlManager.getDeviceInfo());
        } catch (ClientEncryptUtil.CertificationInconformityException e) {
            e.printStackTrace();
            List<DeviceInfo> list = new ArrayList<>();
            DeviceInfo deviceInfo = e.getNewDeviceInfo();
            deviceInfo.setDirtyFlag();
            list.add(deviceInfo);
            deviceInfo = e.getStoreDeviceInfo();
            deviceInfo.setDirtyFlag();
            list.add(deviceInfo);
            try {
                dataBackUtil.uploadDeviceInfos(list);
            } catch (ErrorMsgException e1) {
                e1.printStackTrace();
            }
        }
        looper.quit();
        dataBackUtil.workThread = null;
        dataBackUtil.workHandler = null;
    }
}

package com.ixneren.reader.util.encrypt;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ixneren.readerapi.network.UrlManager;
import com.google.gson.Gson;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;

public class ClientDataBackUtil {
    boolean running = false;
    HandlerThread workThread;
    Handler workHandler = null;
    private Context appContext;

    public ClientDataBackUtil(Context context) {
        appContext = context;
    }

    public void start() {
        LogUtils.debug("ClientDataBackUtil", "startWork ");
        if (!running) {
            running = true;
            workThread = new HandlerThread("t_client_data_back_util_thread", 5);
            workThread.start();
            Looper looper = workThread.getLooper();
            if (looper != null) {
                workHandler = new Handler(looper);
                workHandler.post(new DataBackTask(this, looper));
            }
        }

    }

    public void uploadDeviceInfos(List<DeviceInfo> infos) throws ErrorMsgException {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        final String url = UrlManager.getClientDataUrl();
        try {
            EncryptPackData encryptPackData = new EncryptPackData();
            encryptPackData.addData(infos);

            // packet: key id, timestamp, length, encrypted json
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bos);
            byte[] content = RsaCipher.encryptWithPublicKey(new Gson().toJson(encryptPackData).getBytes("utf-8"), encryptPackData.getEncryptKey());
            output.writeByte(encryptPackData.getEncryptId());
            output.writeLong(encryptPackData.getTimeStamp());
            output.writeInt(content.length);
            output.write(content);

            content = bos.toByteArray();
            bos.reset();
            ChunkedStreamCodec.writeChunked(content, new DataOutputStream(bos));

            HttpUtil.postBytes(url, bos.toByteArray());
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void uploadDeviceInfo(DeviceInfo info) throws ErrorMsgException {
        final String url = UrlManager.getClientDataUrl();
        try {
            EncryptPackData encryptPackData = new EncryptPackData();
            encryptPackData.addData(info);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bos);
            byte[] content = RsaCipher.encryptWithPublicKey(new Gson().toJson(encryptPackData).getBytes("utf-8"), encryptPackData.getEncryptKey());
            output.writeByte(encryptPackData.getEncryptId());
            output.writeLong(encryptPackData.getTimeStamp());
            output.writeInt(content.length);
            output.write(content);

            content = bos.toByteArray();
            bos.reset();
            ChunkedStreamCodec.writeChunked(content, new DataOutputStream(bos));

            HttpUtil.postBytes(url, bos.toByteArray());
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.ixneren.reader.util.encrypt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class EncryptPackData implements Serializable {
    private static final long serialVersionUID = -1L;
    private long timeStamp;
    private byte encryptId;
    private List<DeviceInfo> deviceInfos;

    public EncryptPackData() {
        timeStamp = System.currentTimeMillis();
        encryptId = (byte) new Random(System.currentTimeMillis()).nextInt(RsaCipher.publicKeys.length);
        deviceInfos = new ArrayList<>();
    }

    public static String getPrivateKey(byte value) {
        return RsaCipher.privateKeys[value];
    }

    public byte getEncryptId() {
        return encryptId;
    }

    public String getEncryptKey() {
        return getEncryptKey(encryptId);
    }

    public static String getEncryptKey(byte value) {
        return RsaCipher.publicKeys[value];
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public List<DeviceInfo> getDeviceInfos() {
        return deviceInfos;
    }

    public synchronized void addData(DeviceInfo deviceInfo) {
        if (deviceInfo != null)
            deviceInfos.add(deviceInfo);
    }

    public synchronized void addData(List<DeviceInfo> deviceInfo) {
        if (deviceInfo != null)
            deviceInfos.addAll(deviceInfo);
    }
}

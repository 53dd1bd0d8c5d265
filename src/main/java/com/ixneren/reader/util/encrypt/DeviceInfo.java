package com.ixneren.reader.util.encrypt;

import java.io.Serializable;

/**
 * 上报的设备与账号信息（以Gson序列化后加密上传，并保存在本地证书文件中）
 */
public class DeviceInfo implements Serializable {
    /**
     * Kept fixed so copies written by Java serialization still read after fields are added.
     */
    private static final long serialVersionUID = 1L;
    private String uid;
    private String cnId;
    private String appname;
    private String brand;
    private String platform;
    private String mac;
    private String cnName;
    private String verCode;
    private String oscode;
    private String version;
    private String model;
    private String pkgName;
    private String imei;
    private String imsi;
    /**
     * 1: 与本地保存的设备信息不一致时上报的记录
     */
    private int dirty;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCnId(String cnId) {
        this.cnId = cnId;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public void setOscode(String oscode) {
        this.oscode = oscode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * The flag is only ever set to 1 here and never cleared. A record that was never flagged keeps
     * 0.
     */
    public void setDirtyFlag() {
        dirty = 1;
    }

    /**
     * Every field except dirty is compared. A flagged record still equals the local copy it was
     * compared against, and flagging does not make two records differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo d = (DeviceInfo) o;
        return same(uid, d.uid) && same(cnId, d.cnId) && same(appname, d.appname) && same(brand, d.brand)
                && same(platform, d.platform) && same(mac, d.mac) && same(cnName, d.cnName)
                && same(verCode, d.verCode) && same(oscode, d.oscode) && same(version, d.version)
                && same(model, d.model) && same(pkgName, d.pkgName) && same(imei, d.imei) && same(imsi, d.imsi);
    }

    /**
     * Two nulls count as equal, and null never equals a set value.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

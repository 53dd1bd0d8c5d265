/*
 * Records a click whose earn request succeeded. EarnUrlTask sets position, type, package name, id
 * and sdkinfo, then posts it with message 4301. The remaining fields keep their defaults there.
 * toString leaves out isinstall.
 */
package com.cysanor.ad.bean;

import java.io.Serializable;

/**
 * 上传的实体类
 */
public class EarnLogBean implements Serializable {

    public String createTime;

    public String earnApkName;

    public int earnId;

    public int etype;

    public int id;

    public int uid;

    public int postion;

    public int type;

    public boolean isinstall = false;

    public String sdkinfo;


    @Override
    public String toString() {
        return "EarnLogBean{" +
                "createTime='" + createTime + '\'' +
                ", earnApkName='" + earnApkName + '\'' +
                ", earnId=" + earnId +
                ", etype=" + etype +
                ", id=" + id +
                ", uid=" + uid +
                ", postion=" + postion +
                ", type=" + type +
                ", sdkinfo='" + sdkinfo + '\'' +
                '}';
    }
}

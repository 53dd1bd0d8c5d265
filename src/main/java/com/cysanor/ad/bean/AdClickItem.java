package com.cysanor.ad.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 点击下载的推广应用，安装后据此领取奖励；以包名为主键
 */
@DatabaseTable(tableName = "t_ad_click")
public class AdClickItem {

    /**
     * The package name is the primary key, so the table holds at most one row per package.
     */
    @DatabaseField(id = true)
    private String packname;

    @DatabaseField
    private int earnId;

    @DatabaseField
    private int type;

    /**
     * ORMLite names a column after its field by default, so renaming a field here changes the
     * column the table expects.
     */
    @DatabaseField
    private int postion;

    @DatabaseField
    private String sdkinfo;

    /**
     * This field has a setter but no getter.
     */
    @DatabaseField
    private boolean isinstall;

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public int getEarnId() {
        return earnId;
    }

    public void setEarnId(int earnId) {
        this.earnId = earnId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public String getSdkinfo() {
        return sdkinfo;
    }

    public void setSdkinfo(String sdkinfo) {
        this.sdkinfo = sdkinfo;
    }

    public void setIsinstall(boolean isinstall) {
        this.isinstall = isinstall;
    }
}

package com.cysanor.ad.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 积分墙中的一条任务（应用下载或点击领奖），由服务器的data数组解析
 */
public class EarnBalanceData implements Serializable {

    /**
     * Implements Serializable, so adding or changing fields changes the serialized form.
     */
    public int id;

    /**
     * 奖励数额
     */
    public int money;

    /**
     * 奖励类型：1通币，2代金券
     */
    public int repayType;

    /**
     * 1表示已领过奖励
     */
    public int clickFlag;

    public String img;

    /**
     * 应用的下载地址，或点击后打开的网页
     */
    public String url;

    public String appName;

    /**
     * Package name is the key for the install reward.
     */
    public String packname;

    /**
     * 非空（如"BAIDU"）时，这一条是SDK广告的占位
     */
    public String sdkInfo;

    /**
     * SDK广告中已领过奖励的标记
     */
    public List<String> sdkFlags;
}

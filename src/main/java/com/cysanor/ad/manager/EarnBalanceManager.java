package com.cysanor.ad.manager;

import com.cysanor.common.CommonApp;
import com.cysanor.common.report.OnlineStatInfo;

/**
 * 每日福利页的点击领奖：未领过的任务或广告，点击后向服务器领取奖励
 */
public class EarnBalanceManager {
    private static EarnBalanceManager instance;

    public static synchronized EarnBalanceManager getInstance() {
        if (instance == null) {
            instance = new EarnBalanceManager();
        }
        return instance;
    }

    /**
     * @param clicked 已领过奖励时不再领取
     * @param dsp     OnlineStatInfo.DSP_QD为任务（类型1），DSP_BAIDU为百度广告（类型3）
     */
    public void reportClickEarnAppData(int earnId, boolean clicked, int position, String dsp) {
        // Type 0 means already rewarded. Any dsp other than DSP_QD, null included, is sent as type
        // 3.
        int type = clicked ? 0 : (OnlineStatInfo.DSP_QD.equals(dsp) ? 1 : 3);
        // No package name here; the call passes an empty string.
        AdManager.getInstance(CommonApp.getAppContext()).requestEarnUrl("", type, earnId, dsp, position);
    }
}

package com.cysanor.ad.network;

import android.net.Uri;

import com.cysanor.ad.bean.EarnBalacneBean;
import com.cysanor.ad.manager.AdManager;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.JsonUtils;

import java.io.IOException;

/**
 * 积分墙的接口：任务列表与领取奖励
 */
public class AdUrlManager extends CommUrlManager {

    /**
     * 获取积分墙某一页（position）的任务
     */
    public static EarnBalacneBean getEarnBalanceUrl(String position) throws ErrorMsgException {
        // Uri.encode escapes the value, so an '&' or '=' in it can't split the query.
        String url = CommonParams.buildQueryString(mZwyhRootUrl + "/earn!getEarnBalance.xhtml?position="
                + Uri.encode(position));
        return JsonUtils.fromJson(getText(url), EarnBalacneBean.class);
    }

    /**
     * 领取任务的奖励：status 0领取成功，1失败，2已领过
     */
    public static AdManager.EarnUrlResult getEarnTongbiUrl(String packname, int type, int earnId, String sdkinfo,
                                                           int position) throws ErrorMsgException {
        // A null packname or sdkinfo goes out as an empty parameter, never the text "null".
        String url = CommonParams.buildQueryString(mZwyhRootUrl + "/earn!getEarnTongbi.xhtml?packname="
                + Uri.encode(packname == null ? "" : packname) + "&type=" + type + "&earnId=" + earnId
                + "&sdkinfo=" + Uri.encode(sdkinfo == null ? "" : sdkinfo) + "&position=" + position);
        return JsonUtils.fromJson(getText(url), AdManager.EarnUrlResult.class);
    }

    /**
     * I/O failures come out as NetErrorException. JSON parsing of the text happens in the caller.
     */
    private static String getText(String url) throws ErrorMsgException {
        try {
            return HttpUtil.getText(url);
        } catch (IOException e) {
            throw new NetErrorException(e.getMessage());
        }
    }
}

package com.cysanor.common.report;

/**
 * 在线统计中的广告来源（DSP）标识
 */
public class OnlineStatInfo {
    /**
     * The string values themselves identify the source. Compare with equals.
     */
    public static final String DSP_BAIDU = "baidu";
    public static final String DSP_QD = "qd";
}

/*
 * Holds the reply to a balance request: a result code, an error message, a list of entries, day
 * strings and display texts. BalanceHandler treats code 0 as success, writes the requested
 * position into position, and stores the bean under a key that it posts with message 4306.
 */
package com.cysanor.ad.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告数据的实体类
 */
public class EarnBalacneBean implements Serializable {

    public String error_msg;
    /**
     * Boxed, so a missing code stays null, and BalanceHandler counts null as failure.
     */
    public Integer code;
    public List<EarnBalanceData> data;
    public List<String> daysList;
    public String today;
    public String Head_content;
    public String Foot_content;
    public String position;
    public String tip_content;

    @Override
    public String toString() {
        return "EarnBalacneBean{" +
                "error_msg='" + error_msg + '\'' +
                ", code=" + code +
                ", Head_content='" + Head_content + '\'' +
                ", Foot_content='" + Foot_content + '\'' +
                ", data=" + data +
                ", position='" + position + '\'' +
                ", tip_content='" + tip_content + '\'' +
                ", daysList=" + daysList +
                ", today='" + today + '\'' +
                '}';
    }
}

package com.cysanor.common.report;

/**
 * 一条上报日志：pft事件类型，code事件编号，did关联数据（如书籍id），msg附加信息
 */
public class LogItem {
    /**
     * Fields default to empty strings, so every form parameter has a value.
     */
    private String pft = "";
    private String code = "";
    private String did = "";
    private String msg = "";

    public LogItem() {
    }

    public LogItem(String pft, String code) {
        this.pft = pft;
        this.code = code;
    }

    public LogItem(String pft, String code, String did) {
        this(pft, code);
        // A null did passed here stays null. ReportManager.report turns null into an empty string
        // before calling this.
        this.did = did;
    }

    public void setPft(String pft) {
        this.pft = pft;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    String getPft() {
        return pft;
    }

    String getCode() {
        return code;
    }

    String getDid() {
        return did;
    }

    String getMsg() {
        return msg;
    }
}

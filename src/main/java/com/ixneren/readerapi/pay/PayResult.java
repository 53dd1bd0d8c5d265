/*
 * Holds the outcome of a payment: a status code from the constants below, the result and memo
 * texts parsed from the SDK reply, the raw reply, and the order number and return URL copied from
 * the order.
 */
package com.ixneren.readerapi.pay;

public class PayResult {

    public String rawData;
    /**
     * 支付成功
     */
    public static final int PAY_RESULT_SUCCESS = 1;
    /**
     * 支付结果确认中
     */
    public static final int PAY_RESULT_SUCCESS_INT = 2;
    /**
     * 取消支付
     */
    public static final int PAY_RESULT_CANCEL = 3;
    /**
     * 支付失败
     */
    public static final int PAY_RESULT_ERROR = 4;
    /**
     * 订单参数错误
     */
    public static final int PAY_RESULT_PARAMS_ERROR = 5;
    /**
     * 未知错误
     */
    public static final int PAY_RESULT_UNKNOWN = 6;

    /**
     * Stays 0 unless set, and 0 is none of the PAY_RESULT codes.
     */
    private int status;
    private String result;
    private String memo;
    private String orderNo; //订单号
    private String returnUrl;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setResult(String result) {
        this.result = result;
    }


    public void setMemo(String memo) {
        this.memo = memo;
    }


    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public String toString() {
        // Gives query-style text such as "status=1&result=...&memo=null".
        StringBuffer sb = new StringBuffer();
        sb.append("status=").append(status);
        sb.append("&result=").append(result);
        sb.append("&memo=").append(memo);
        return sb.toString();
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}

/*
 * Carries the data of one payment order. The payment path in PayManager and AlipayTask reads the
 * sign key, which selects the provider, and the extra string, which is sent to Alipay as the order
 * info. It also reads the order number and return URL, which are copied into the PayResult.
 */
package com.ixneren.readerapi.pay;

public class PayOrder {
    private String subject; //商品名称
    private String orderNo;//订单号
    private double amount; //订单价格
    private String productName; //商品详情
    private String body;
    private String signKey;
    private String notifyUrl;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    private String returnUrl;

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /**
     * Must be non-empty for AlipayTask to start a payment.
     */
    private String extra; //拓展信息

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

package com.ixneren.reader.ui.util;

import com.ixneren.readerapi.pay.PayManager;
import com.ixneren.readerapi.pay.PayResult;

/**
 * 快捷支付的结果交给网页：jsFastPayResultByClient({status, orderNo})
 */
class PayResultCallback implements PayManager.PayCallback {
    final JsAndJava js;

    PayResultCallback(JsAndJava js) {
        this.js = js;
    }

    @Override
    public void onPayResult(PayResult result) {
        if (js.mIsDetoryed) {
            return;
        }
        // A null result reaches the page as PAY_RESULT_PARAMS_ERROR. Its orderNo is then the text
        // "null", because a null is concatenated as that text.
        int status = result == null ? PayResult.PAY_RESULT_PARAMS_ERROR : result.getStatus();
        String orderNo = result == null ? null : result.getOrderNo();
        js.mWebViewController.loadUrl("javascript:jsFastPayResultByClient({'status':\"" + status
                + "\",'orderNo':\"" + orderNo + "\"})");
    }
}

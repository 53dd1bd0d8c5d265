/*
 * Entry point for payments. pay checks the order and starts an AlipayTask only for orders whose
 * sign key is "alipay"; a null order or any other key gets a parameter error right away on the
 * caller's thread. parseResult turns the SDK's reply string into a PayResult for the task.
 */
package com.ixneren.readerapi.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.cysanor.common.task.TaskExecutor;

public class PayManager {
    static PayResult parseResult(String result, PayOrder order, boolean isOrder) {
        PayResult ret = new PayResult();
        ret.setOrderNo(order.getOrderNo());
        ret.setReturnUrl(order.getReturnUrl());
        ret.setRawData(result);
        // When isOrder is false, only the order number, return URL and raw data are filled, and
        // status stays 0, which matches no PAY_RESULT constant.
        if (isOrder) {
            if (TextUtils.isEmpty(result)) {
                ret.setStatus(PayResult.PAY_RESULT_PARAMS_ERROR);
            } else {
                // The reply is a list of key={value} segments split on ";"; each segment is
                // matched by the key it starts with.
                String[] strings = result.split(";");
                String resultStatus = null;
                for (int i = 0; i < strings.length; ++i) {
                    String kv = strings[i];
                    if (kv.startsWith("resultStatus")) {
                        resultStatus = extractValue(kv, "resultStatus");
                    }
                    if (kv.startsWith("result")) {
                        ret.setResult(extractValue(kv, "result"));
                    }
                    if (kv.startsWith("memo")) {
                        ret.setMemo(extractValue(kv, "memo"));
                    }
                }
                // A segment resultStatus={9000} gives PAY_RESULT_SUCCESS; 8000 gives
                // PAY_RESULT_SUCCESS_INT, 4000 or 6002 an error, and 6001 a cancel; any other or
                // missing status gives PAY_RESULT_UNKNOWN.
                if ("9000".equals(resultStatus)) {
                    ret.setStatus(PayResult.PAY_RESULT_SUCCESS);
                } else if ("8000".equals(resultStatus)) {
                    ret.setStatus(PayResult.PAY_RESULT_SUCCESS_INT);
                } else if ("4000".equals(resultStatus) || "6002".equals(resultStatus)) {
                    ret.setStatus(PayResult.PAY_RESULT_ERROR);
                } else if ("6001".equals(resultStatus)) {
                    ret.setStatus(PayResult.PAY_RESULT_CANCEL);
                } else {
                    ret.setStatus(PayResult.PAY_RESULT_UNKNOWN);
                }
            }
        }
        return ret;
    }

    private static String extractValue(String kv, String key) {
        String pre = key + "={";
        int index = kv.indexOf(pre);
        // Takes the text between "key={" and the last "}", so "memo={ok}" yields "ok".
        return kv.substring(index + pre.length(), kv.lastIndexOf("}"));
    }

    public static void pay(Activity activity, PayOrder order, boolean isOrder, PayCallback callback) {
        if (order == null) {
            PayResult payResult = new PayResult();
            payResult.setStatus(PayResult.PAY_RESULT_PARAMS_ERROR);
            callback.onPayResult(payResult);
            return;
        }
        if ("alipay".equals(order.getSignKey())) {
            TaskExecutor.getInstance().execute(new AlipayTask(activity, isOrder, callback), new PayOrder[]{order});
        } else {
            PayResult payResult = new PayResult();
            payResult.setStatus(PayResult.PAY_RESULT_PARAMS_ERROR);
            callback.onPayResult(payResult);
        }
    }

    public interface PayCallback {
        void onPayResult(PayResult result);
    }

}

/*
 * Runs one Alipay payment as an AsyncTask. doInBackground hands the order's extra string to the
 * Alipay SDK and turns the reply into a PayResult through PayManager.parseResult. onPostExecute
 * then passes that result to the callback on the main thread.
 */
package com.ixneren.readerapi.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cysanor.common.utils.LogUtils;

final class AlipayTask extends AsyncTask<PayOrder, Void, PayResult> {
    final boolean parseResult;
    final PayManager.PayCallback callback;
    final Activity activity;
    String orderInfo;

    AlipayTask(Activity activity, boolean needParseResult, PayManager.PayCallback payCallback) {
        this.activity = activity;
        this.parseResult = needParseResult;
        this.callback = payCallback;
    }

    @Override
    protected PayResult doInBackground(PayOrder... params) {
        return pay(params);
    }

    @Override
    protected void onPostExecute(PayResult result) {
        deliverResult(result);
    }

    protected PayResult pay(PayOrder... params) {
        PayTask aliPay = new PayTask(activity);
        PayOrder payParams = params[0];
        LogUtils.debug("PayManager", "order info:" + aliPay);
        if (payParams != null) {
            orderInfo = payParams.getExtra();
        }
        // With no order or an empty extra string, no payment starts and the callback receives
        // null.
        if (!TextUtils.isEmpty(orderInfo)) {
            String result = aliPay.pay(orderInfo);
            return PayManager.parseResult(result, payParams, parseResult);
        } else {
            return null;
        }
    }

    protected void deliverResult(PayResult result) {
        super.onPostExecute(result);
        callback.onPayResult(result);
    }
}

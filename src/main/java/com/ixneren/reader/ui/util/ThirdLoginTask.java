package com.ixneren.reader.ui.util;

import android.text.TextUtils;

import com.ixneren.readerapi.account.AccountWorker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页完成第三方登录后带回的token：用它登录
 */
class ThirdLoginTask implements Runnable {
    final JsAndJava js;
    final String data;

    ThirdLoginTask(JsAndJava js, String data) {
        this.js = js;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            // Data that is not JSON is only logged. Only a non-empty token leads to a login
            // request.
            String token = new JSONObject(data).optString("token");
            if (!TextUtils.isEmpty(token)) {
                AccountWorker.getInstance().requestLogin(token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

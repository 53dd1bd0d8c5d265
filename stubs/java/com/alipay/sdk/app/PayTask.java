package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (com.ixneren.readerapi.pay.AlipayTask calls it off the
 * main thread). No payment can be made here: every order is answered as cancelled by the user, in
 * the "key={value};..." form that PayManager.parseResult reads. Only a test's own call to
 * setPaidForTest may make it answer paid.
 */
public class PayTask {

    private static boolean paid;

    /**
     * The activity is ignored, while the real PayTask opens its payment page from it.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the real call and returns the result string; the result pair comes last.
     */
    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={payment cancelled};result={}";
    }

    /**
     * For tests only: makes the following pay calls answer paid (true) or cancelled (false).
     */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }
}

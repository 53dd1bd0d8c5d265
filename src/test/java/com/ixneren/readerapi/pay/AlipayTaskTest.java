package com.ixneren.readerapi.pay;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlipayTaskTest {

    @After
    public void backToUnpaid() {
        // The paid flag on PayTask is static, so it is reset after each test; otherwise a later
        // test would see a paid answer.
        PayTask.setPaidForTest(false);
    }

    @Test
    public void alipayOrderIsCancelledUnlessTheTestPays() {
        PayOrder order = new PayOrder();
        order.setSignKey("alipay");
        order.setOrderNo("42");
        order.setExtra("out_trade_no=\"42\"&total_fee=\"1.00\"");

        // With the paid flag unset, the answer maps to cancel. The order number in the result is
        // the one on the order.
        PayResult result = new AlipayTask(null, true, null).pay(order);
        assertEquals(PayResult.PAY_RESULT_CANCEL, result.getStatus());
        assertEquals("42", result.getOrderNo());

        // The same order paid again with the flag set must now succeed.
        PayTask.setPaidForTest(true);
        assertEquals(PayResult.PAY_RESULT_SUCCESS, new AlipayTask(null, true, null).pay(order).getStatus());
    }
}

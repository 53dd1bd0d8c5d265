package com.ixneren.readerapi.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayManagerTest {

	/**
	 * Holds the last result passed to the callback; it is null until an answer arrives.
	 */
	private PayResult result;

	private final PayManager.PayCallback callback = new PayManager.PayCallback() {
		@Override
		public void onPayResult(PayResult payResult) {
			result = payResult;
		}
	};

	@Test
	public void alipayOrderReportsTheUnpaidAnswerAndOtherPaymentsAParamsError() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		PayOrder order = new PayOrder();
		order.setSignKey("alipay");
		order.setOrderNo("A100");
		order.setExtra("partner=\"1\"&out_trade_no=\"A100\"");
		// The Alipay answer reaches the callback through the main looper, so the loop below drains
		// it for up to 5 s.
		PayManager.pay(activity, order, true, callback);
		long end = System.currentTimeMillis() + 5000;
		while (result == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(PayResult.PAY_RESULT_CANCEL, result.getStatus());
		assertEquals("A100", result.getOrderNo());

		// Cleared so the next assertion can only see the answer for the second sign key.
		result = null;
		order.setSignKey("wxpay");
		PayManager.pay(activity, order, true, callback);
		// An unsupported sign key is answered at once with a params error, without the looper
		// being idled.
		assertEquals(PayResult.PAY_RESULT_PARAMS_ERROR, result.getStatus());
	}
}

package com.ixneren.reader.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixneren.reader.ui.CommonWebActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.entity.IxnerenBookReadStartData;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.pay.PayResult;
import com.wuye.singlebook.R;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReaderStubServer;

/** The bridge called as a store page calls it; the page's answers are the scripts the web view loads. */
@RunWith(RobolectricTestRunner.class)
public class JsAndJavaTest {


	private CommonWebActivity page;
	private WebViewController controller;
	private JsAndJava bridge;

	@BeforeClass
	public static void startServer() throws Exception {
		ReaderStubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		ReaderStubServer.stop();
	}

	@Before
	public void openStorePage() {
		Intent intent = CommonWebActivity.createIntent(RuntimeEnvironment.getApplication(),
				UrlManager.getBookStoreIndexUrl(), null);
		page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
		controller = (WebViewController) page.findViewById(R.id.web_view);
		bridge = new JsAndJava(page, controller);
	}

	private String lastLoaded() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(controller.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void readOpensTheReaderOnThatBookAndChapter() {
		bridge.jsReader("38401", "38401002", "青石巷", "林晚舟", "0", "");
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), started.getComponent().getClassName());
		IxnerenBookReadStartData data = (IxnerenBookReadStartData) started
				.getSerializableExtra(ReadActivity.KEY_START_READ_DATA);
		assertEquals("38401", data.getShelfBook().getBookId());
		assertEquals("38401002", data.getChapterId());
	}

	@Test
	public void addToShelfAddsTheBookAndThePageSeesItOnTheShelf() {
		bridge.jsBookInShelf("52766");
		assertTrue(lastLoaded().contains("'bookId':\"52766\",'state':\"1\""));

		bridge.jsAddShelf("52766", "夜航灯塔", "http://imgs.reader.example/211/images/52766.jpg");
		assertTrue(BookshelfManager.getInstance().hasBook("52766"));
		bridge.jsBookInShelf("52766");
		assertTrue(lastLoaded().contains("'bookId':\"52766\",'state':\"0\""));
	}

	@Test
	public void fastPayTellsThePageTheOrderIsUnpaid() throws Exception {
		bridge.jsFastPay("{\"payment\":\"alipay\",\"orderNo\":\"P20001-38401-38401005-2\",\"price\":\"0.20\","
				+ "\"orderParam\":\"out_trade_no=P20001-38401-38401005-2&subject=38401&total_fee=0.20\"}");
		String answer = "";
		long end = System.currentTimeMillis() + 5000;
		while (!answer.contains("jsFastPayResultByClient") && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			answer = String.valueOf(lastLoaded());
		}
		assertTrue(answer, answer.contains("'status':\"" + PayResult.PAY_RESULT_CANCEL + "\""));
	}
}

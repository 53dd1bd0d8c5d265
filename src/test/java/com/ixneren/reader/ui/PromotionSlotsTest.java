package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.cysanor.ad.EarnBalanceActivityTest;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.generalize.model.GeneralizeItem;
import com.ixneren.generalize.views.GeneralizeView;
import com.ixneren.reader.ui.widget.AutoTextView;
import com.wuye.singlebook.R;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ReaderStubServer;

/** The app's own promotions where the user meets them: the splash (slot 0), the shelf's ticker (slot 4) and its app (slot 6). */
@RunWith(RobolectricTestRunner.class)
public class PromotionSlotsTest {

    @BeforeClass
    public static void startServer() throws IOException {
        ReaderStubServer.start();
    }

    /**
     * Robolectric resets shadow state between tests, so this is set before each test rather than
     * once per class.
     */
    @org.junit.Before
    public void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @AfterClass
    public static void stopServer() {
        ReaderStubServer.stop();
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so results
     * posted from other threads run. The final assert fails the test if the condition never held.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    // the splash's own clock (System.currentTimeMillis) is the looper's, which only the test moves on
    @Test
    @Config(instrumentedPackages = "com.ixneren.reader.ui.FlashActivity")
    public void splashShowsItsAdAndStillMovesOn() throws Exception {
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
        final GeneralizeView ad = (GeneralizeView) activity.findViewById(R.id.flash_ad_layout_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ad.getChildCount() > 0 && ad.getVisibility() == View.VISIBLE;
            }
        });
        // Moves the looper clock on 10 seconds so the splash's timers can elapse after the ad has
        // shown.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // the shelf, after the guide on a first run
        assertTrue(Arrays.asList(IndexActivity.class.getName(), FirstGuideActivity.class.getName())
                .contains(next.getComponent().getClassName()));
    }

    @Test
    public void shelfTickerShowsTheServersText() throws Exception {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        final View notice = activity.findViewById(R.id.index_v_notice);
        AutoTextView ticker = (AutoTextView) activity.findViewById(R.id.at_notice);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notice.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("新书《夜航灯塔》每晚八点更新", ((TextView) ticker.getCurrentView()).getText().toString());
    }

    @Test
    public void bookPushedDuringTheSplashOpensWhenItMovesOn() throws Exception {
        final FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // setPackage keeps this broadcast to the app's own receivers.
        Intent push = new Intent("com.igexin.sdk.action.PUSH").setPackage(activity.getPackageName());
        push.putExtra("action", 10001);
        push.putExtra("payload", "{\"type\":\"2\",\"action_data\":\"38401\"}".getBytes());
        activity.sendBroadcast(push);
        // the splash moves on once its ad slot has answered, however long the server takes
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the looper clock on by 1 second, so the splash's timers keep
                // running while the server answers.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return activity.isFinishing();
            }
        });
        String opened = "";
        // Drains every started activity and joins their URLs, since the book page need not be the
        // first started. A missing extra is appended as "null".
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened += next.getStringExtra(BaseWebActivity.EXTRA_URL);
        }
        assertTrue(opened, opened.contains("/bookv3/bookdetail?bookid=38401"));
    }

    @Test
    public void downloadLinkThatStartsTheAppQueuesItsBookOnceTheServiceConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses a real service instance. setComponentNameAndServiceForBindService makes the app's
        // bind to this component receive that binder.
        final IDownloadService service = IDownloadService.DownloadStub.asInterface(
                Robolectric.setupService(ChapterDownloadManager.class).onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChapterDownloadManager.class),
                service.asBinder());
        final CountDownLatch queued = new CountDownLatch(1);
        Handler listener = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                try {
                    // Counts down only once 4100 has been sent and the service already has a state
                    // for book 60912.
                    if (msg.what == 4100 && service.getDownloadState("60912") != null) {
                        queued.countDown();
                    }
                } catch (RemoteException e) {
                    // A failed remote call fails the test instead of passing silently.
                    throw new AssertionError(e);
                }
                return true;
            }
        };
        MessageCenter.addHandler(listener);
        Robolectric.buildActivity(FlashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("androidchineseall://h5?bookid=60912&downloadchapterCount=2&bookName=山中茶事"))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the service connects, then its delayed add
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        // Removed so this handler no longer swallows messages sent in later tests.
        MessageCenter.removeHandler(listener);
    }

    @Test
    public void shelfPromotedAppDownloadsUnderItsName() throws Exception {
        final IndexActivity shelf = ShelfTest.openShelf();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the first shelf cell is a promotion item, not a book.
                return shelf.adapter.getCount() > 0 && shelf.adapter.getShelfItem(0) instanceof GeneralizeItem;
            }
        });
        // Lets the grid lay out, so the cell below can be found and clicked.
        ShelfTest.pump(500);
        View cell = ShelfTest.cellOf(shelf, "茶事小记");
        shelf.gridView.performItemClick(cell, shelf.gridView.getPositionForView(cell), 0);
        // The right button confirms the download dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EarnBalanceActivityTest.teabox() != null && EarnBalanceActivityTest.teabox().isFinished();
            }
        });
        DownloadInfo app = EarnBalanceActivityTest.teabox();
        assertEquals("茶事小记", app.getName());
        // Complete means something was downloaded and the downloaded size equals the total size.
        assertTrue(app.getDownloadedSize() > 0 && app.getDownloadedSize() == app.getTotalSize());
    }
}

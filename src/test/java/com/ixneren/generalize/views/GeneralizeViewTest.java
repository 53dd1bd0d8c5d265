package com.ixneren.generalize.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.model.GeneralizeAd;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wuye.singlebook.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReaderStubServer;

@RunWith(RobolectricTestRunner.class)
public class GeneralizeViewTest {

    @BeforeClass
    public static void startServer() throws IOException {
        ReaderStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReaderStubServer.stop();
    }

    /**
     * Polls up to 200 × 50 ms = 10 s, idling the main looper each round so posted callbacks run;
     * the final assert fails the test on timeout.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** A hidden slot view as a layout declares it. */
    /** Loads the slot's ad and waits until the slot shows it. */
    private static void loadUntilShown(final GeneralizeView view) throws Exception {
        view.loadAd();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getChildCount() > 0;
            }
        });
    }

    private static GeneralizeView slot(Activity activity, int position) {
        GeneralizeView view = unsized(activity, position);
        // The sized variant; 200 × 100 is the size every slot test except the unsized one uses.
        view.setSize(200, 100);
        return view;
    }

    /**
     * Built from attributes as inflation would set them: an adPosition and visibility "gone", with
     * no size given.
     */
    private static GeneralizeView unsized(Activity activity, int position) {
        GeneralizeView view = new GeneralizeView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adPosition, String.valueOf(position))
                .addAttribute(android.R.attr.visibility, "gone").build());
        activity.setContentView(view);
        return view;
    }

    @Test
    public void splashSlotShowsTheServersImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GeneralizeView view = slot(activity, 0);
        loadUntilShown(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(((ImageView) view.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void slotTheServerLeavesEmptyShowsNothing() throws Exception {
        final List<Integer> answered = new ArrayList<Integer>();
        final List<List<GeneralizeAd>> ads = new ArrayList<List<GeneralizeAd>>();
        GeneralizeManager.GeneralizeListener listener = new GeneralizeManager.GeneralizeListener() {
            public void onAdsLoaded(String path, int position, List<GeneralizeAd> list) {
                answered.add(position);
                ads.add(list);
            }

            public void onImageLoaded(String url, Bitmap bitmap) {
            }
        };
        GeneralizeManager.getInstance().addListener(listener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub server lists no ads for position 9.
        GeneralizeView view = slot(activity, 9);
        view.loadAd();
        // the "no ads" answer arrives for the slot
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answered.contains(9);
            }
        });
        // The listener receives null for the slot, not an empty list, and the view stays empty and
        // gone.
        assertNull(ads.get(answered.indexOf(9)));
        assertEquals(0, view.getChildCount());
        assertEquals(View.GONE, view.getVisibility());
        GeneralizeManager.getInstance().removeListener(listener);
    }

    @Test
    public void slotAttachedAgainShowsTheServersImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GeneralizeView view = slot(activity, 0);
        // Replacing the content detaches the slot and setting it back reattaches it; loading
        // afterwards must still show the image.
        activity.setContentView(new View(activity));
        activity.setContentView(view);
        loadUntilShown(view);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void unsizedSlotWhoseImageIsNotOnDiskKeepsWhatItShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GeneralizeView view = unsized(activity, 0);
        loadUntilShown(view);
        // an image that the disk cache doesn't hold
        view.adData.setAppName("http://cdn.reader.example/211/images/none.png");
        view.onImageLoaded(view.adData.getAppName(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void splashOfANetworkWithoutASlotIdIsNotTakenAsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Only BAIDU is reported as shown; JUXIAO and an unknown name both return false.
        assertTrue(AdSdkManager.getInstance().loadSplashAd(activity, "BAIDU", container, 0));
        assertFalse(AdSdkManager.getInstance().loadSplashAd(activity, "JUXIAO", container, 0));
        assertFalse(AdSdkManager.getInstance().loadSplashAd(activity, "OTHER", container, 0));
    }

    @Test
    public void slotTheServerListsTwiceLeavesLaterRequestsAnswered() throws Exception {
        final List<Integer> answered = new ArrayList<Integer>();
        GeneralizeManager.GeneralizeListener listener = new GeneralizeManager.GeneralizeListener() {
            public void onAdsLoaded(String path, int position, List<GeneralizeAd> list) {
                answered.add(position);
            }

            public void onImageLoaded(String url, Bitmap bitmap) {
            }
        };
        GeneralizeManager.getInstance().addListener(listener);
        // The running stub server is shared through a system property, so handlers can be added to
        // it.
        HttpServer server = (HttpServer) System.getProperties().get("stubs.server.running");
        server.createContext("/interface!getAdInfo.xhtml", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Position 7 appears twice in one answer; the request for 9 afterwards must still
                // be answered.
                String slot = "{\"position\":7,\"ads\":[{\"adid\":\"9007\",\"adtype\":\"GDT\"}]}";
                byte[] body = ("{\"error_code\":0,\"active_time\":0,\"data\":[" + slot + "," + slot + "]}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        try {
            GeneralizeManager.getInstance().requestGeneralize(7);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return answered.contains(7);
                }
            });
        } finally {
            // Removed in finally so later requests, and later tests, get the stub server's usual
            // answer.
            server.removeContext("/interface!getAdInfo.xhtml");
        }
        GeneralizeManager.getInstance().requestGeneralize(9);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answered.contains(9);
            }
        });
        GeneralizeManager.getInstance().removeListener(listener);
    }
}

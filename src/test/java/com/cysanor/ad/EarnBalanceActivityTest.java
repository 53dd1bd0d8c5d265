package com.cysanor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.cysanor.ad.adapter.EarnNormalAdsAdapter;
import com.cysanor.ad.bean.EarnBalacneBean;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.ad.view.DailyWelfarePage;
import com.cysanor.common.network.HttpUtilTest;
import com.cysanor.common.activity.DownloadManagerActivity;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.ReaderStubServer;

/**
 * ReaderStubServer is started once for the class, so tests share its state, such as rewards
 * already claimed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EarnBalanceActivityTest.App.class)
public class EarnBalanceActivityTest {

    public static class App extends HttpUtilTest.App {
        /**
         * A fixed uid, so every test runs as the same one.
         */
        public String getUid() { return "tk-20001-qingshi"; }

        @Override
        public void onCreate() {
            super.onCreate();
            // The wall's rows load images with ImageLoader, which has to be initialized before its
            // first use.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        ReaderStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReaderStubServer.stop();
    }

    /**
     * Tries up to 200 times, 50 ms apart (about 10 seconds), running the main looper between tries
     * so posted results arrive. Fails if the condition is still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Each page's list, in page order. */
    private static List<ListView> lists(View root) {
        List<ListView> found = new ArrayList<ListView>();
        // A matching list is not searched inside; lists are collected in view-tree order.
        if (root.getId() == AdResourceIds.ViewIds.earn_base_listview) {
            found.add((ListView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(lists(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The rows' task views: the given text view of each task row the list's adapter makes. */
    private static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Header and footer rows are skipped, and only EarnBalanceData items count, so ad rows are
        // left out.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            if (adapter.getItem(i) instanceof EarnBalanceData) {
                // A fresh row view for each item (no convertView), so the text is what the adapter
                // sets now.
                texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void wallListsServerTasksOnBothPages() throws Exception {
        ActivityController<EarnBalanceActivity> controller = Robolectric.buildActivity(EarnBalanceActivity.class).setup();
        try {
            final List<ListView> lists = lists(controller.get().getWindow().getDecorView());
            // Both pages are in the view tree at once, not only the one shown.
            assertEquals(2, lists.size());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // More than two items on each list is taken here as the server's data having
                    // arrived.
                    return lists.get(0).getAdapter() != null && lists.get(0).getAdapter().getCount() > 2
                            && lists.get(1).getAdapter() != null && lists.get(1).getAdapter().getCount() > 2;
                }
            });
            // one-key award: the two app tasks; the BAIDU placeholder gave way to ads (none from the stand-in)
            List<String> apps = rowTexts(lists.get(0), AdResourceIds.ViewIds.tv_appname);
            assertEquals(2, apps.size());
            assertEquals("茶事小记", apps.get(0));
            assertEquals("灯塔天气", apps.get(1));
            assertEquals(View.VISIBLE, lists.get(0).getVisibility());
            // daily welfare: the one click task with its reward (claimed or not, as the server remembers)
            List<String> rewards = rowTexts(lists.get(1), AdResourceIds.ViewIds.tv_earn_feeds_desc);
            assertEquals(1, rewards.size());
            assertTrue(rewards.get(0).endsWith("得2通币"));
            assertEquals(View.VISIBLE, lists.get(1).getVisibility());
        } finally {
            controller.destroy();
        }
    }

    public static DownloadInfo teabox() {
        for (DownloadInfo info : DownloadManager.getInstance().getDownloadList()) {
            // Found by its address among all downloads; null while no such task is listed.
            if (info.getUrl().equals("http://res.reader.example/apk/teabox.apk")) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void earnIntentOpensThePageItsIndexNames() {
        // Index 1 opens the second page.
        Intent intent = new Intent("com.wuye.singlebook.ad.EARN_BALANCE").putExtra("index", 1);
        ActivityController<EarnBalanceActivity> controller = Robolectric.buildActivity(EarnBalanceActivity.class, intent).setup();
        try {
            assertTrue(controller.get().getPageView() instanceof DailyWelfarePage);
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void promotedAppDownloadsToItsFileAndIsListed() throws Exception {
        ActivityController<EarnBalanceActivity> controller = Robolectric.buildActivity(EarnBalanceActivity.class).setup();
        try {
            final ListView list = lists(controller.get().getWindow().getDecorView()).get(0);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter() != null && list.getAdapter().getCount() > 2;
                }
            });
            // The first row after the headers is the first app task.
            View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
            row.findViewById(AdResourceIds.ViewIds.wgt_download_button).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return teabox() != null && teabox().isFinished();
                }
            });
            DownloadInfo info = teabox();
            File file = new File(info.getFilePath());
            assertTrue(file.isFile());
            // The whole file is on disk: its length equals the size the task reports.
            assertEquals(info.getTotalSize(), file.length());

            // the title bar's download button opens the list, where the app is among the finished
            controller.get().findViewById(AdResourceIds.ViewIds.ib_down).performClick();
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, next).setup().get();
            ExpandableListView downloads = (ExpandableListView) manager.findViewById(AdResourceIds.ViewIds.act_download_listview);
            ExpandableListAdapter adapter = downloads.getExpandableListAdapter();
            List<String> finished = new ArrayList<String>();
            // Group 1 is the one read for finished downloads.
            for (int i = 0; i < adapter.getChildrenCount(1); i++) {
                View child = adapter.getChildView(1, i, false, null, downloads);
                finished.add(((TextView) child.findViewById(AdResourceIds.ViewIds.item_download_name_view)).getText().toString());
            }
            assertTrue(finished.contains("茶事小记"));
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void welfareClickClaimsItsReward() throws Exception {
        ActivityController<EarnBalanceActivity> controller = Robolectric.buildActivity(EarnBalanceActivity.class).setup();
        try {
            final ListView list = lists(controller.get().getWindow().getDecorView()).get(1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter() != null && list.getAdapter().getCount() > 2;
                }
            });
            list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
            // the server pays the task, and the row turns to its "clicked" text
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The whole list is compared, so exactly one task row must be shown.
                    return rowTexts(list, AdResourceIds.ViewIds.tv_earn_feeds_desc).equals(Arrays.asList("已点击，得2通币"));
                }
            });
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void welfareEntryWithoutAUsableLinkOpensNothing() {
        ActivityController<EarnBalanceActivity> controller = Robolectric.buildActivity(EarnBalanceActivity.class).setup();
        try {
            // An adapter of its own, holding only these two items.
            EarnNormalAdsAdapter adapter = new EarnNormalAdsAdapter(controller.get());
            EarnBalanceData noLink = new EarnBalanceData();
            EarnBalanceData noApp = new EarnBalanceData();
            noApp.url = "market://details?id=com.example.teabox";
            adapter.updateItems(Arrays.asList(noLink, noApp));
            // With checkActivities on, starting an intent that nothing resolves throws instead of
            // being recorded; neither entry may start one.
            shadowOf(controller.get().getApplication()).checkActivities(true);
            ListView list = new ListView(controller.get());
            adapter.getView(0, null, list).performClick();
            adapter.getView(1, null, list).performClick();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            controller.destroy();
        }
    }

    /**
     * Each sdkInfo gives one task, with ids counting up from 500 and no flags.
     */
    private static EarnBalacneBean welfare(String... sdkInfos) {
        EarnBalacneBean bean = new EarnBalacneBean();
        bean.position = "2";
        bean.data = new ArrayList<EarnBalanceData>();
        for (int i = 0; i < sdkInfos.length; i++) {
            EarnBalanceData data = new EarnBalanceData();
            data.id = 500 + i;
            data.sdkInfo = sdkInfos[i];
            data.sdkFlags = new ArrayList<String>();
            bean.data.add(data);
        }
        return bean;
    }

    @Test
    public void shorterWelfareListKeepsItsAds() throws Exception {
        Intent intent = new Intent("com.wuye.singlebook.ad.EARN_BALANCE").putExtra("index", 1);
        ActivityController<EarnBalanceActivity> controller = Robolectric.buildActivity(EarnBalanceActivity.class, intent).setup();
        try {
            DailyWelfarePage page = (DailyWelfarePage) controller.get().getPageView();
            final ListView list = lists(page).get(0);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter() != null && list.getAdapter().getCount() > 2;
                }
            });
            // two tasks before the ads' place, then a list of one task
            page.onBeanLoaded(welfare("", "", "BAIDU"));
            // Lets the first bean reach the list before the ad is loaded.
            shadowOf(Looper.getMainLooper()).idle();
            NativeResponse ad = new NativeResponse() {
                public void recordImpression(View view) {}
                public String getImageUrl() { return null; }
                public void handleClick(View view) {}
                public boolean isDownloadApp() { return false; }
                public String getAppPackage() { return null; }
            };
            page.onAdLoaded(Arrays.asList(ad), 1);
            page.onBeanLoaded(welfare(""));
            // The one task and the ad are kept: two items between headers and footers, with the ad
            // second.
            assertEquals(2 + list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
            assertTrue(list.getAdapter().getItem(list.getHeaderViewsCount() + 1) == ad);
        } finally {
            controller.destroy();
        }
    }

    private static Set<Thread> loadThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only live threads named load_ad_thread count.
            if (thread.getName().equals("load_ad_thread") && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void closedWallEndsItsLoadThreads() throws Exception {
        Set<Thread> before = loadThreads();
        ActivityController<EarnBalanceActivity> controller = Robolectric.buildActivity(EarnBalanceActivity.class).setup();
        final List<ListView> lists = lists(controller.get().getWindow().getDecorView());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lists.get(0).getAdapter().getCount() > 2 && lists.get(1).getAdapter().getCount() > 2;
            }
        });
        final Set<Thread> started = loadThreads();
        // Threads left from earlier tests are taken out, so only this wall's two loaders are
        // counted.
        started.removeAll(before);
        assertEquals(2, started.size());
        // After destroy, both loaders must end within waitFor's time.
        controller.destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Thread thread : started) {
                    if (thread.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}

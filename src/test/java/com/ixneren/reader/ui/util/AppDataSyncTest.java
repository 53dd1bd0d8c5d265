package com.ixneren.reader.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysanor.common.AppPaths;
import com.ixneren.reader.ui.IndexActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReaderStubServer;

/**
 * Side-package sync against the local server, checked through the stored config version.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataSyncTest {

    @After
    public void stopSync() {
        // Releases the sync after each test, so its work does not run on into the next one.
        AppDataSync.release();
    }

    @Test
    public void sidePackageFromServerIsUnpackedToItsFolder() throws Exception {
        ReaderStubServer.start();
        // Version 0 means nothing has synced yet; the wait below ends when it changes.
        AppSettings.getInstance().setConfigVersion(0);
        AppDataSync.startSync();
        // Waits at most 200 × 50 ms = 10 s of real time, since the sync runs off the main looper.
        for (int i = 0; i < 200 && AppSettings.getInstance().getConfigVersion() == 0; i++) {
            Thread.sleep(50);
        }
        // 3 is the version that the local server serves.
        assertEquals(3, AppSettings.getInstance().getConfigVersion());
        assertTrue(new File(AppPaths.LOCAL_ZIP_DIR, "sideset.json").isFile());
        assertTrue(new File(AppPaths.LOCAL_ZIP_DIR, "icon_store.png").isFile());
        assertTrue(DataCache.get("slide_frame_module_item_data").contains("smodename"));
    }

    @Test
    public void shelfStartsTheSideSync() throws Exception {
        ReaderStubServer.start();
        AppSettings.getInstance().setConfigVersion(0);
        Robolectric.buildActivity(IndexActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle(); // InitRunnable
        // The same 10 s wait, now with the shelf starting the sync.
        for (int i = 0; i < 200 && AppSettings.getInstance().getConfigVersion() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, AppSettings.getInstance().getConfigVersion());
    }
}

/*
 * Runs a background sync of app resource files on a dedicated looper thread, and provides download
 * and unzip helpers for it. The static startSync and release calls go through one lazily created
 * instance. startSync replaces any running worker thread, binds syncHandler to its looper and
 * posts the sync request message. release quits the thread and drops the instance, so the next
 * startSync builds a new one. downloadFile and unzipFile both stream their bytes through
 * copyStream.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.cysanor.common.AppPaths;
import com.cysanor.common.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 启动App资源文件同步更新
 */

public class AppDataSync {
    /**
     * The single instance is set both by the constructor and by getInstance, and release resets it
     * to null.
     */
    private static AppDataSync instance;
    private HandlerThread syncThread;
    private AppDataSync() {
        instance = this;
    }

    /**
     * Quitting a thread that is still alive first leaves a single worker looper. The Handler must
     * be created after start(), because getLooper() waits for the started thread to prepare its
     * looper and returns null for a thread that was never started.
     */
    private void startSyncThread() {
        if (syncThread != null && syncThread.isAlive()) {
            syncThread.quit();
        }
        syncThread = null;
        syncThread = new HandlerThread("sync_app_config_data_work", 1);
        syncThread.start();
        syncHandler = new SyncHandler(this,syncThread.getLooper());
        LogUtils.debug("APPSYNC","AppConfigData Sync MSG_SYNC_DATA 0000!" + GlobalApp.getApp().isTestMode());
        Message message = Message.obtain();
        // sync data request
        message.what = 256;
        syncHandler.sendMessage(message);
    }

    /**
     * quit() ends the looper, so messages still queued on syncHandler are dropped rather than
     * handled.
     */
    private void quitSyncThread() {
        if (syncThread != null) {
            syncThread.quit();
        }
        syncThread = null;
    }


    private static AppDataSync getInstance() {
        if (instance == null) {
            instance = new AppDataSync();
        }
        return instance;
    }

    /**
     * Calling release before any startSync still creates an instance through getInstance, then
     * discards it.
     */
    public static void release() {
        getInstance().quitSyncThread();
        instance = null;
    }

    public static void startSync() {
        getInstance().startSyncThread();
    }

    Handler syncHandler;

    /**
     * Saves the resource at fileUrl into the temp directory, named after the last segment of
     * URL.getFile(), which keeps any query string, so res.zip?v=2 is stored under that full name.
     * Returns 0 when a file of that name already exists with exactly the server's Content-Length,
     * and otherwise the bytes copied. A length of -1 (unknown) never matches an existing file, so
     * such downloads always repeat, and it also skips the incomplete-download log.
     */
    final long downloadFile(String fileUrl) {
        String tempDir = AppPaths.TEMP_DIR + File.separator;
        URL myFileUrl = null;
        File myFile = null;
        try {
            myFileUrl = new URL(fileUrl);
            String fileName = new File(myFileUrl.getFile()).getName();
            myFile = new File(tempDir, fileName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        int bytesCopied = 0;
        try {
            URLConnection conn = myFileUrl.openConnection();
            int length = conn.getContentLength();
            if (myFile.exists() && length == myFile.length()) {
                Log.d("jdoe at sign >", "file " + myFile.getName() + " already exits!!");
                return 0L;
            } else {
                FileOutputStream fos = new FileOutputStream(myFile);
                // copyStream closes fos itself, so the close below runs on an already closed
                // stream, which FileOutputStream allows.
                bytesCopied = copyStream(conn.getInputStream(), fos);
                if (bytesCopied != length && length != -1)
                    Log.e("jdoe at sign >", "Download incomplete bytesCopied=" + bytesCopied + ", length" + length);
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytesCopied;
    }

    /**
     * Copies input to output in 8192-byte chunks and returns the byte total. Both buffered
     * wrappers, and with them the given streams, are closed whether or not the copy fails. A read
     * or write error is logged and ends the copy early, returning the count reached so far.
     */
    private int copyStream(InputStream input, OutputStream output) {
        final int length = 8192;
        byte[] buffer = new byte[length];
        BufferedInputStream in = new BufferedInputStream(input, length);
        BufferedOutputStream out = new BufferedOutputStream(output, length);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, length)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Extracts each file entry of zipFile under outPut, creating missing parent folders, and
     * returns the total bytes written. Directory entries are skipped because folders are made as
     * files need them. A ZIP or I/O error is logged, and the count reached so far is returned.
     */
    long unzipFile(String zipFile, String outPut) {
        ZipFile zFile = null;
        long bytesWritten = 0;
        try {
            zFile = new ZipFile(zipFile);
            // entries must stay inside the output directory
            String outputRoot = new File(outPut).getCanonicalPath() + File.separator;
            Enumeration<?> en = zFile.entries();
            ZipEntry ze = null;
            while (en.hasMoreElements()) {
                ze = (ZipEntry) en.nextElement();
                if (!ze.isDirectory()) {
                    File dest = new File(outPut, ze.getName());
                    // The trailing separator in outputRoot matters. With root /data/res/, an entry
                    // ../res2/a.txt resolves to /data/res2/a.txt and is skipped, while a bare
                    // /data/res prefix would have let it pass.
                    if (!dest.getCanonicalPath().startsWith(outputRoot)) {
                        continue;
                    }
                    if (!dest.getParentFile().exists()) {
                        Log.e("jdoe at sign >", "make=" + dest.getParentFile().getAbsolutePath());
                        dest.getParentFile().mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(dest);
                    bytesWritten += copyStream(zFile.getInputStream(ze), fos);
                    fos.close();
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zFile != null) {
                try {
                    zFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesWritten;
    }
}

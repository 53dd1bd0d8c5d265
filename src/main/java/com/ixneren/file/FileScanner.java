/*
 * Lists book folders on a background HandlerThread and hands the results to a listener on the main
 * thread. requestListing and requestDeepScan start the thread lazily and queue messages, and
 * ScanHandler routes them to listFolder or scanDeep. Those methods filter entries through
 * ExtensionFilter, wrap them as FileItems and post each batch through a ScanDeliveryTask. A shared
 * ScanState gates every step. stopScanning sets STOPPED, clears both queues and quits the looper,
 * so pending work and undelivered results are dropped, and later requests yield nothing.
 */
package com.ixneren.file;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileScanner extends HandlerThread {
    ScanListener listener;
    private ScanHandler handler;
    private Handler mainHandler;
    /**
     * Written on the caller's thread and read on both the scan thread and the main thread; only
     * RUNNING lets scanning and delivery go ahead.
     */
    ScanState state = ScanState.NOT_START;

    public FileScanner(ScanListener listener) {
        super("FileScanHelper_Thread", 5);
        this.listener = listener;
    }

    private void ensureStarted() {
        if (ScanState.NOT_START.equals(state)) {
            state = ScanState.RUNNING;
            start();
            // getLooper blocks until the started thread has prepared its looper, so the handler is
            // bound to a live looper.
            handler = new ScanHandler(this, getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_FOLDER: {
                if (msg.obj != null) {
                    listFolder((FileItem) msg.obj);
                }
            }
            break;
            case MSG_REQUEST_DEEP: {
                if (msg.obj != null) {
                    scanDeep((FileItem) msg.obj);
                }
            }
            break;
        }
    }

    //更新文件夹
    private void listFolder(FileItem fileItem) {
        if (ScanState.RUNNING.equals(state)) {
            //存放文件
            List<FileItem> result = new ArrayList<FileItem>();
            //过滤枚举文件
            File[] listFiles = fileItem.getFile().listFiles(new ExtensionFilter(this));
            if (ScanState.RUNNING.equals(state)) {
                if (listFiles != null) {
                    List<FileItem> subFolders = new ArrayList<FileItem>();
                    List<FileItem> leaveFiles = new ArrayList<FileItem>();
                    for (int i = 0; i < listFiles.length; i++) {
                        FileItem subFileItem = new FileItem(fileItem, listFiles[i]);
                        if (listFiles[i].isDirectory()) {
                            subFolders.add(subFileItem);
                        } else {
                            // .zb files are kept only when BookshelfManager can read them as a
                            // book. Their name, path and author are then replaced by the book's
                            // metadata, so path holds the book id. Only these files get an initial
                            // in a plain listing.
                            if (FileType.CHINESE_ALL.equals(subFileItem.getType())) {
                                ShelfItemBook shelfItemBook = BookshelfManager.getInstance().readBookFile(subFileItem.getFile());
                                if (shelfItemBook != null) {
                                    subFileItem.setName(shelfItemBook.getName());
                                    subFileItem.setPath(shelfItemBook.getBookId());
                                    subFileItem.setAuthor(shelfItemBook.getAuthorName());
                                    subFileItem.computeInitial();
                                    leaveFiles.add(subFileItem);
                                }
                            } else {
                                leaveFiles.add(subFileItem);
                            }

                        }
                    }
                    if (!ScanState.RUNNING.equals(state)) {
                        return;
                    }
                    // The result puts all folders first, then files, each group in the order
                    // listFiles returned.
                    if (!subFolders.isEmpty()) {
                        result.addAll(subFolders);
                    }
                    subFolders.clear();
                    if (!leaveFiles.isEmpty()) {
                        result.addAll(leaveFiles);
                    }
                    leaveFiles.clear();
                }
                if (ScanState.RUNNING.equals(state)) {
                    deliverResults(result, fileItem);
                }
            }
        }
    }

    private void scanDeep(FileItem fileItem) {
        if (ScanState.RUNNING.equals(state)) {
            List<FileItem> result = new ArrayList<FileItem>();
            File[] listFiles = fileItem.getFile().listFiles(new ExtensionFilter(this));
            if (ScanState.RUNNING.equals(state)) {
                if (listFiles != null) {
                    for (int i = 0; i < listFiles.length; i++) {
                        // Checked for each entry, so a stop takes effect partway through a folder.
                        if (!ScanState.RUNNING.equals(state)) {
                            return;
                        }
                        FileItem subFileItem = new FileItem(fileItem, listFiles[i]);
                        // Subdirectories are queued as new deep-scan messages behind the current
                        // queue rather than descended here, so the tree is walked breadth-first.
                        // Each folder's files arrive as a separate batch with that folder as
                        // parent.
                        if (subFileItem.isDirectory()) {
                            requestDeepScan(subFileItem);
                        } else {
                            if (FileType.CHINESE_ALL.equals(subFileItem.getType())) {
                                ShelfItemBook shelfItemBook = BookshelfManager.getInstance().readBookFile(subFileItem.getFile());
                                if (shelfItemBook != null) {
                                    subFileItem.setName(shelfItemBook.getName());
                                    subFileItem.setPath(shelfItemBook.getBookId());
                                    subFileItem.setAuthor(shelfItemBook.getAuthorName());
                                    subFileItem.computeInitial();
                                    result.add(subFileItem);
                                }
                            } else {
                                // Unlike listFolder, a deep scan gives every kept file an initial.
                                subFileItem.computeInitial();
                                result.add(subFileItem);
                            }
                        }
                    }
                }
                if (ScanState.RUNNING.equals(state)) {
                    // A folder with no matching files produces no callback here, whereas
                    // listFolder delivers even an empty list.
                    if (!result.isEmpty()) {
                        deliverResults(result, fileItem);
                    }
                }
            }
        }
    }

    private void deliverResults(List<FileItem> results, FileItem parent) {
        if (mainHandler != null) {
            mainHandler.post(new ScanDeliveryTask(this, results, parent));
        }
    }

    public void stopScanning() {
        state = ScanState.STOPPED;
        handler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        quit();
    }

    public void requestListing(FileItem folder) {
        if (ScanState.NOT_START.equals(state)) {
            ensureStarted();
        }
        // A new listing discards all queued listings, deep scans and undelivered results from
        // earlier requests.
        handler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        Message msg = Message.obtain(handler);
        msg.what = MSG_REQUEST_FOLDER;
        msg.obj = folder;
        handler.sendMessage(msg);
    }

    /**
     * Leaves the queues alone so that scanDeep can enqueue subfolders recursively; a later
     * requestListing cancels them.
     */
    public void requestDeepScan(FileItem folder) {
        if (ScanState.NOT_START.equals(state)) {
            ensureStarted();
        }
        Message msg = Message.obtain(handler);
        msg.what = MSG_REQUEST_DEEP;
        msg.obj = folder;
        handler.sendMessage(msg);
    }


    private final static int MSG_REQUEST_FOLDER = 0x1001;
    private final static int MSG_REQUEST_DEEP = 0x1002;

    enum ScanState {
        NOT_START,
        RUNNING,
        STOPPED,
    }

    static class ScanHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the scanner reachable; once it is collected,
         * messages are ignored.
         */
        private WeakReference<FileScanner> scannerRef;

        public ScanHandler(FileScanner scanner, Looper looper) {
            super(looper);
            this.scannerRef = new WeakReference<FileScanner>(scanner);
        }

        @Override
        public void handleMessage(Message msg) {
            FileScanner scanner = scannerRef.get();
            if (scanner != null) {
                scanner.dispatchMessage(msg);
            }
        }
    }

    public interface ScanListener {
        void onScanned(List<FileItem> result, FileItem parent);
    }
}

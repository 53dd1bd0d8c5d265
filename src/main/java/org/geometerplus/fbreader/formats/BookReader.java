/*
 * Loads a book's text models on a dedicated background HandlerThread and hands each finished model
 * to the animation manager. createReader picks a subclass by file type. start() launches the
 * worker and queues a start message that builds the plugin and BookModel, then calls doStartRead,
 * which registers a callback and asks the plugin to read the model. The plugin reports back
 * through onCreateTextModelSuccess or onCreateTextModelFailed, which check the pending list and
 * callback map (guarded by this) and post the callback onto the worker thread. destroy() empties
 * the queue and posts a close message, and doClose then releases all state.
 */
package org.geometerplus.fbreader.formats;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.m17k.MTxtNovelReader;
import org.geometerplus.fbreader.formats.oeb.MEPubReader;
import org.geometerplus.fbreader.formats.txt.MTxtReader;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.ui.android.view.animation.AnimationManager;

public class BookReader {

    protected BuiltinFormatPlugin myFormatPlugin;
    protected ZLFile myReadingFile;
    protected ShelfItemBook myReadingBook;
    /**
     * Holds up to three most recently loaded models keyed by file; a model is added on each
     * successful load and all are evicted in doClose.
     */
    protected LruCache<ZLFile, ZLTextModel> myCachedModelData = new LruCache<>(3);
    /**
     * One waiting callback per file; an entry is removed when its load succeeds or fails, or when
     * the file turns out to be no longer pending.
     */
    protected HashMap<ZLFile, OnModelDataLoaded> myCallBacks = new HashMap<>();
    /**
     * Files whose model load is in flight; a success for a file not listed here is dropped, and
     * runOnBackground clears the list when it cancels queued tasks.
     */
    protected List<ZLFile> myLoadingModels = new ArrayList<>();
    /**
     * Bound to the worker thread's looper; null before start() has built it and after doClose.
     */
    private Handler myWorkingHandler;
    private HandlerThread myWorkingThread = null;
    private final int MSG_START = 1;
    private final int MSG_CLOSE = 2;

    public BookModel myBookModel;
    protected FBReaderApp myApplication;

    public void setAnimationManager(AnimationManager animationManager) {
        myAnimationManager = animationManager;
    }

    public AnimationManager getAnimationManager() {
        return myAnimationManager;
    }

    protected AnimationManager myAnimationManager;

    /**
     * init(file) is called from this constructor, so a subclass override runs before the
     * subclass's own field initializers and constructor body.
     */
    protected BookReader(FBReaderApp application, ZLFile file) {
        myReadingFile = file;
        myReadingBook = file.getShelfBook();
        myApplication = application;
        init(file);
    }

    /**
     * The file's class is checked before its extension: ZLTxtFile gives MTxtReader,
     * ZL17KPlainTxtFile gives MTxtNovelReader, an "epub" extension in any letter case (e.g.
     * "EPUB") gives MEPubReader, and anything else gives a plain BookReader.
     */
    public static BookReader createReader(FBReaderApp app, ZLFile file) {
        if (file instanceof ZLTxtFile) {
            return new MTxtReader(app, file);
        } else if (file instanceof ZL17KPlainTxtFile) {
            return new MTxtNovelReader(app, file);
        } else {
            if ("epub".equalsIgnoreCase(file.getExtension())) {
                return new MEPubReader(app, file);
            } else {
                return new BookReader(app, file);
            }
        }
    }

    protected void init(ZLFile file) {
    }

    public ZLFile getStartFile() {
        return myReadingFile;
    }

    /**
     * The file is rebuilt from the model's id. If it is no longer pending (cancelled or already
     * failed), its callback is discarded and the model is not cached. Otherwise it leaves the
     * pending list, the model enters the cache, and the callback is posted to the worker thread
     * after the lock is released.
     */
    public void onCreateTextModelSuccess(final ZLTextModel model) {
        if (model != null) {
            ZLFile file = ZLFile.createFileByUri(model.getId());
            final ZLFile readingFile;
            OnModelDataLoaded callBack = null;
            synchronized (this) {
                if (!myLoadingModels.contains(file)) {
                    myCallBacks.remove(file);
                    return;
                }
                if (file != null) {
                    int index = myLoadingModels.indexOf(file);
                    // The instance stored in the pending list, found by equality, is the one
                    // handed to the callback rather than the one rebuilt from the id.
                    readingFile = myLoadingModels.remove(index);
                    if (myCachedModelData != null) {
                        myCachedModelData.put(file, model);
                    }
                    callBack = myCallBacks.remove(readingFile);
                } else {
                    readingFile = file;
                }
            }
            if (callBack != null) {
                final OnModelDataLoaded callBack_ = callBack;
                myWorkingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack_.onLoadedSuccess(readingFile, model);
                    }
                });
            }
        }
    }

    /**
     * Clears the pending state before notifying, so a late success for the same file is ignored.
     * The user sees the message as a toast on the main thread, and the registered callback's
     * onLoadedFailed runs on the working thread.
     */
    public void onCreateTextModelFailed(final ZLFile file, final String errMsg) {
        LogUtils.debug("ZLLogger", "onCreateTextModelFailed started..");
        final OnModelDataLoaded callBack;
        synchronized (this) {
            callBack = myCallBacks.remove(file);
            myLoadingModels.remove(file);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(errMsg);
            }
        });
        if (callBack != null) {
            myWorkingHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoadedFailed(file, errMsg);
                }
            });
        }
        LogUtils.debug("ZLLogger", "onCreateTextModelFailed started..");
    }

    /**
     * A null file throws at once; a file that does not exist is only logged and reading still
     * proceeds. The callback is registered and the file marked pending before the plugin reads, so
     * a result reported while readModel runs finds its entry. A BookReadingException from the
     * plugin is routed into the failure path instead of propagating.
     */
    protected void readModelData(ZLFile file, OnModelDataLoaded callBack) throws BookReadingException {
        if (file == null)
            throw new BookReadingException("参数不正确");
        else {
            if (!file.exists()) {
                LogUtils.debug("BookReader", "path:" + file.getPath());
            }
        }
        try {
            synchronized (this) {
                // A null callback leaves any callback already registered for the same file in
                // place.
                if (callBack != null)
                    myCallBacks.put(file, callBack);
                // Repeated requests for one file keep a single pending entry.
                if (!myLoadingModels.contains(file)) {
                    myLoadingModels.add(file);
                }
            }
            LogUtils.debug("BookReader", "myFormatPlugin:" + myFormatPlugin + " file path:" + file.getPath());
            myFormatPlugin.readModel(file, myBookModel);
        } catch (BookReadingException e) {
            onCreateTextModelFailed(file, e.getLocalizedMessage());
        }
    }

    /**
     * Replaces any previous worker: the old looper is quit, a fresh HandlerThread is started, and
     * MSG_START is queued so plugin setup and the first read run off the caller's thread.
     */
    public synchronized void start() {
        if (myWorkingHandler != null && myWorkingThread.isAlive()) {
            myWorkingThread.quit();
        }
        myWorkingThread = null;
        myWorkingHandler = null;
        HandlerThread handlerThread = new HandlerThread("t_read_work_thread");
        // Anything thrown on the worker is only printed, wrapped in a RuntimeException.
        handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                RuntimeException runtimeException = new RuntimeException(throwable);
                runtimeException.printStackTrace();

            }
        });
        myWorkingThread = handlerThread;
        myWorkingThread.start();

        // HandlerThread.getLooper waits until the new thread has prepared its looper, and returns
        // null only if the thread is not alive.
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            myWorkingHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    // Setup runs in a fixed order. The plugin is chosen for the file, then the
                    // ReadBook and BookModel are built and published to the app. The plugin is
                    // initialised with this reader before the first read uses any of them.
                    if (msg.what == MSG_START) {
                        PluginCollection pluginCollection = PluginCollection.Instance(myApplication.SystemInfo);
                        myFormatPlugin = pluginCollection.getPlugin(myReadingFile);
                        ReadBook book = ReadBook.getByFile(myReadingFile, myFormatPlugin);
                        myBookModel = new BookModel(book);
                        myApplication.setBookModel(myBookModel);
                        myFormatPlugin.init(BookReader.this, myBookModel);
                        LogUtils.debug("LOYY", "doStartRead:" + myReadingFile.exists() + " path:" + myReadingFile.getPath());
                        doStartRead(myReadingFile);
                    } else if (msg.what == MSG_CLOSE) {
                        doClose();
                    }
                }
            };
        }
        myWorkingHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * On success, a ZL17KPlainTxtFile that does not exist on disk but carries a chapter id is
     * passed to the app's current novel reader to open that chapter. Any other file goes to
     * onModelDataLoadedSuccess. On failure, the animation manager is told with the error message.
     */
    protected void doStartRead(final ZLFile file) {
        LogUtils.debug("LOYY", "doStartRead:" + file.getPath());
        readModelData(file, new OnModelDataLoaded() {
            @Override
            public void onLoadedSuccess(final ZLFile file, ZLTextModel model) {
                LogUtils.debug("LOYY", "doStartRead onLoadedSuccess:" + file.exists());
                if (file instanceof ZL17KPlainTxtFile && !file.exists()) {
                    ZL17KPlainTxtFile chapterFile = (ZL17KPlainTxtFile) file;
                    String tag = chapterFile.getChapterId();
                    if (!TextUtils.isEmpty(tag)) {
                        FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
                        if (app != null) {
                            if (app.Model != null) {
                                if (app.Model.Book != null) {
                                    if (app.Model.Book.getReader() != null) {
                                        MTxtNovelReader reader = (MTxtNovelReader) app.Model.Book.getReader();
                                        reader.gotoChapter(file, null);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    onModelDataLoadedSuccess(file, model);
                }
            }

            @Override
            public void onLoadedFailed(ZLFile file, String errMsg) {
                LogUtils.debug("LOYY", "doStartRead onLoadedFailed:" + file.exists());
                myAnimationManager.loadFailed(file, errMsg);
            }
        });
    }

    /**
     * Subclass hook; by default the model goes to the animation manager for display.
     */
    protected void onModelDataLoadedSuccess(ZLFile file, ZLTextModel model) {
        myAnimationManager.setModel(file, model);
    }

    /**
     * Runs on the worker thread through MSG_CLOSE. It releases the shared plugin collection, quits
     * the looper and drops the cached, pending and book state. The BookModel is destroyed before
     * its reference is cleared.
     */
    final synchronized void doClose() {
        PluginCollection.deleteInstance();
        if (myWorkingThread != null && myWorkingThread.isAlive()) {
            myWorkingThread.quit();
        }
        myFormatPlugin = null;
        myCachedModelData.evictAll();
        myCachedModelData = null;
        myCallBacks.clear();
        myCallBacks = null;
        myLoadingModels.clear();
        myLoadingModels = null;
        myReadingBook = null;
        myApplication = null;
        myReadingBook = null;
        myReadingFile = null;
        if (myBookModel != null) {
            myBookModel.destroy();
            myBookModel = null;
        }
        myWorkingHandler = null;
        myWorkingThread = null;
    }

    /**
     * With canCancelPreviousTask, pending loads are forgotten and every queued message is removed,
     * so a late success for a dropped file is ignored and the new task runs next. Before start()
     * or after doClose the task is not queued.
     */
    protected synchronized void runOnBackground(Runnable task, boolean canCancelPreviousTask) {
        if (myWorkingHandler != null) {
            if (canCancelPreviousTask) {
                myLoadingModels.clear();
                myWorkingHandler.removeCallbacksAndMessages(null);
                myWorkingHandler.postAtFrontOfQueue(task);
            } else {
                myWorkingHandler.post(task);
            }
        }
    }

    /**
     * Queued work is discarded so MSG_CLOSE is the next message; the teardown itself happens on
     * the worker in doClose.
     */
    public synchronized void destroy() {
        if (myWorkingHandler != null) {
            myWorkingHandler.removeCallbacksAndMessages(null);
            myWorkingHandler.sendEmptyMessage(MSG_CLOSE);
        }
    }

    /**
     * Result of one model load; BookReader invokes both methods on the worker thread.
     */
    public interface OnModelDataLoaded {

        public void onLoadedSuccess(ZLFile file, ZLTextModel model);

        public void onLoadedFailed(ZLFile file, String errMsg);
    }

    /**
     * A non-static inner class, so creating one needs an enclosing BookReader; the message
     * includes the missing chapter file's path.
     */
    public class BookFileNotFoundException extends BookReadingException {
        public BookFileNotFoundException(ZLFile file) {
            super("章节文件不存在！路径：" + file.getPath());
        }
    }

}

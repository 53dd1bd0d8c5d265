/*
 * Hosts the reading screen for local TXT, EPUB and online chapter books on top of the FBReaderApp
 * engine. An intent's start data goes through fileFromIntent into a ZLFile. For online books a
 * one-shot HandlerThread then fetches the auto-buy option, the chapter ad setup and user
 * permissions, and may shelve the book. FBHandler receives MessageCenter messages on the main
 * thread about chapter changes, notes and ads. The banner and inset ad follow the chapter ad
 * setup, and a visible banner shrinks the page area through getReadSize. Pulling the header
 * toggles bookmarks; static factories build the intents that open books here.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.views.GeneralizeView;
import com.ixneren.reader.ui.util.SharePanel;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.reader.ui.util.ChapterListLoader;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.ReadTimeTracker;
import com.ixneren.reader.ui.util.ScreenTimeoutUtil;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.NoteDialogFactory;
import com.ixneren.reader.ui.view.TtsReadNotification;
import com.ixneren.reader.ui.view.readmenu.ReadMenuWidget;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.reader.ui.widget.ReadChapterInsetView;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.IxnerenBookReadStartData;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.tts.jar.SpeechHelper;
import com.cysanor.common.dialog.BaseAlertDialog;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.task.ProgressTask;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.LogUtils;
import com.markmao.pullscrollview.ui.widget.ReadPullScrollView;
import com.wuye.singlebook.R;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.PopupPanel;
import org.geometerplus.android.fbreader.ProcessHyperlinkAction;
import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.android.fbreader.SelectionCopyAction;
import org.geometerplus.android.fbreader.SelectionHidePanelAction;
import org.geometerplus.android.fbreader.SelectionNoteAction;
import org.geometerplus.android.fbreader.SelectionPopup;
import org.geometerplus.android.fbreader.SelectionShareAction;
import org.geometerplus.android.fbreader.SelectionShowPanelAction;
import org.geometerplus.android.fbreader.SetScreenOrientationAction;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.M17kPlainTxtBook;
import org.geometerplus.fbreader.book.MTxtBook;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.fbreader.formats.m17k.MTxtNovelReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.util.ZLAndroidColorUtil;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The activity is also the pull view's turn listener: onTurn, onScrollStart, onScrollEnd and
 * onMoved2Max are its callbacks for the bookmark pull-down header wired in initLayout.
 */
public final class ReadActivity extends ZLAndroidActivity
        implements ReadPullScrollView.OnTurnListener {
    /**
     * Extra key for an IxnerenBookReadStartData. All four create*Intent factories put it, and
     * fileFromIntent and onNewIntent only act on intents that contain it.
     */
    public static final String KEY_START_READ_DATA = "StartReadDataKey";

    /**
     * Cleared on every fileFromIntent call and filled by BookLoadHandler on the worker thread for
     * online books, so it stays null until that server call succeeds.
     */
    protected ReaderApiClient.UserPermit userPermit;

    protected boolean fromStartData = false;
    /**
     * Starts at 2 and keeps that value until BookLoadHandler reads it from the shelf copy or from
     * the server; getCurrentShelfBook writes it into the shelf book on each call.
     */
    protected int autoBuyNextFlag = 2;

    /**
     * Set when a catalogue of the open book came in with more or fewer chapters; the menu then
     * marks its directory entry.
     */
    protected volatile boolean isBackgroundLoading = false;

    protected boolean fileLoadedFlag = false;

    protected volatile boolean taskRunning = false;

    /**
     * The single dialog slot. showAddShelfDialog and showNoteDialog dismiss whatever it holds
     * before replacing it, and dismissDialog closes it before pay pages, new intents and note
     * lists.
     */
    Dialog dialog;

    /**
     * Runs on the main looper. onCreate registers it with MessageCenter and onDestroy removes it.
     * The activity is held through a SoftReference, so once that reference is cleared every
     * message is dropped unread.
     */
    static class FBHandler extends Handler {
        private SoftReference<ReadActivity> activityRef;

        public FBHandler(ReadActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new SoftReference<ReadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ReadActivity activity = activityRef == null ? null : activityRef.get();
            if (activity != null) {
                // The engine and its current view are fetched for every message, and the note
                // cases use bookTextView directly, so the current view must be an FBView.
                final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
                final FBView bookTextView = (FBView) fbReader.getCurrentView();

                switch (msg.what) {
                    // chapter changed: update banner and inset ad
                    case 4110:
                        // arg1 picks the payload shape. With 1, obj is a Pair of previous and next
                        // chapter: the inset is offered for that transition and the banner follows
                        // the next chapter. With -1, obj is a single Chapter. With 0 the banner
                        // and inset are hidden. Any other arg1 does nothing.
                        if (msg.arg1 == 1) {
                            Pair<Chapter, Chapter> chapters = (Pair<Chapter, Chapter>) msg.obj;
                            activity.showInsetView(chapters.first, chapters.second);
                            activity.updateBannerForChapter(chapters.second);
                        } else if (msg.arg1 == -1) {
                            activity.updateBannerForChapter((Chapter) msg.obj);
                        } else if (msg.arg1 == 0) {
                            activity.hideBanner();
                        }
                        break;
                    case 4205:
                        // obj must be a Boolean; it is stored as the auto-brightness setting
                        // without further checks.
                        ReadSettings.setAutoLight((Boolean) msg.obj);
                        break;
                    // note added
                    case 4212:
                        bookTextView.doAddNewNote((BookReadNote) msg.obj);
                        break;
                    // note deleted
                    case 4213:
                        LogUtils.info("ReadNote", "\u5220\u9664\u7b14\u8bb0:" + ((BookReadNote) msg.obj).bookContent + " " + ((BookReadNote) msg.obj).note_Id);
                        // The note leaves the model's list through List.remove, which matches by
                        // equals against msg.obj, before the view is told to drop it.
                        fbReader.Model.getAllNotes().remove(msg.obj);
                        bookTextView.doDeleteNewNote((BookReadNote) msg.obj);
                        break;
                    // note updated
                    case 4214:
                        // Any exception from the view update is printed and swallowed, so one bad
                        // note cannot break the handler.
                        try {
                            bookTextView.doUpdateNewNote((BookReadNote) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // ads disabled for this reading session
                    case 4309:
                        // From here on isAdForChapter and isChapterAdVisible return false for this
                        // activity instance; only onCreate sets adAllowed back to true.
                        activity.adAllowed = false;
                        activity.hideBanner();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Master switch for ads, true from onCreate and false after message 4309. isAdForChapter and
     * isChapterAdVisible both check it before anything else.
     */
    boolean adAllowed;

    /**
     * Builds the file to open from the KEY_START_READ_DATA extra. Without that extra it returns
     * null. userPermit and the load flags are reset on every call, so a reused activity starts
     * clean.
     */
    @Override
    protected ZLFile fileFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        ZLFile file = null;
        userPermit = null;

        fileLoadedFlag = false;
        fromStartData = false;

        // Without the extra, or when it holds null, no file is built: userPermit and the flags are
        // still reset, no loader starts and nothing is broadcast.
        if (bundle != null && bundle.containsKey(KEY_START_READ_DATA)) {
            IxnerenBookReadStartData startData = (IxnerenBookReadStartData) bundle.get(KEY_START_READ_DATA);
            if (startData != null) {
                // Local TXT branch. The file is built from book id, book name, chapter id and
                // chapter name, and the chapter name and shelf book are then set on it as well.
                if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_TXT ||
                        startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_TXT_DIRECTORY) {
                    file = new ZLTxtFile(startData.getBookId(), startData.getBookName(),
                            startData.getChapterId(), startData.getChapterName());
                    ((ZLTxtFile) file).setChapterName(startData.getChapterName());
                    ((ZLTxtFile) file).setShelfBook(startData.getShelfBook());
                    ZLTextPosition position = startData.getStartPosition();
                    // A start position in the start data wins, and its tag becomes the chapter id.
                    // A directory open without a position starts at the fixed position 0,0,0, so
                    // the chosen chapter opens at its top. A plain TXT open leaves the start
                    // position unset.
                    if (position != null) {
                        ((ZLTxtFile) file).setStartPositioin(position);
                        ((ZLTxtFile) file).setChapterId(position.getTag());
                    }
                    else if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_TXT_DIRECTORY) {
                        ((ZLTxtFile) file).setStartPositioin(new ZLTextFixedPosition(0, 0, 0));
                    }
                }
                else if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_EPUB ||
                        startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_EPUB_DIRECTORY) {
                    // For EPUB the book id is used as a file path. A plain open clears the start
                    // position; a directory open takes the start data's position, which may itself
                    // be null.
                    file = ZLFile.createFileByPath(startData.getBookId());
                    if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_EPUB) {
                        file.setStartPositioin(null);
                    }
                    else if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_EPUB_DIRECTORY) {
                        file.setStartPositioin(startData.getStartPosition());
                    }
                }
                else {
                    // Every source type not matched above is handled as an online chapter book.
                    // Only ST_BOOKDIRECTORY gets the fixed 0,0,0 start when no position is given.
                    file = new ZL17KPlainTxtFile(startData.getBookId(), startData.getBookName(),
                            startData.getChapterId(), startData.getChapterName());
                    ((ZL17KPlainTxtFile) file).setChapterName(startData.getChapterName());
                    ((ZL17KPlainTxtFile) file).setShelfBook(startData.getShelfBook());
                    ZLTextPosition position = startData.getStartPosition();
                    if (position != null) {
                        ((ZL17KPlainTxtFile) file).setStartPositioin(position);
                        ((ZL17KPlainTxtFile) file).setChapterId(position.getTag());
                    }
                    else if (startData.sourceType == SOURCE_TYPE.ST_BOOKDIRECTORY) {
                        ((ZL17KPlainTxtFile) file).setStartPositioin(new ZLTextFixedPosition(0, 0, 0));
                    }
                    // When the start data has no shelf entry, a minimal one is built from the id
                    // and name. It becomes the start data's shelf book, so the loader, the file
                    // and this activity all get it.
                    ShelfItemBook book = startData.getShelfBook();
                    if (book == null) {
                        book = new ShelfItemBook();
                        book.setBookId(startData.getBookId());
                        book.setBookType(IBookbase.BookType.Type_IxneRen);
                        book.setName(startData.getBookName());
                        startData.setShelfBook(book);
                    }
                    // restart the background loader for this book
                    if (backUtilThread != null) {
                        backUtilThread.stopWorker();
                    }
                    backUtilThread = null;
                    backUtilThread = new BackUtilThread();
                    backUtilThread.startLoad(book);
                }
                // The shelf book from the start data is attached to the file. It is also
                // broadcast under message 4216 for other handlers.
                shelfBook = startData.getShelfBook();
                // For the local branches shelfBook may be null here when the start data carried
                // none, and it is attached to the file as it is.
                file.setShelfBook(shelfBook);
                Message message = Message.obtain();
                message.what = 4216;
                message.obj = startData.getShelfBook();
                MessageCenter.sendMessage(message);
            }
        }
        // Null when there is no usable start data; onNewIntent checks for null before using the
        // file.
        return file;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adAllowed = true;
        // Registered on the decor view here and removed in onPause only when the activity is
        // finishing.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Auto page flipping is always switched off when the screen is created.
        ReadSettings.setAutoFlip(false);
        // Read once here; finish uses it to decide whether to override the exit transition.
        openAnimation = getIntent().getBooleanExtra("key_open_animation", false);
        openTime = System.currentTimeMillis();

        // The handler must exist before the controller, which receives it, and before
        // MessageCenter can deliver messages to it.
        uiHandler = new FBHandler(this);
        MessageCenter.addHandler(uiHandler);
        // readMenu is assigned only in initLayout, so the controller gets a non-null menu only if
        // that has run by this point.
        readController = new ReadTtsController(this, readMenu, uiHandler);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

        // The theme is applied before the night-mode brightness below, so the brightness of 30 set
        // for night styles comes after the theme change.
        readController.onThemeChanged();

        if (ReadStyle.isNight(ReadSettings.getCurrentStyle())) {
            setScreenBrightness(30);
        }

        // Only a stored sleep time of exactly 180000 is rewritten, to 300000, with a stat report.
        // Any other value is left alone, so once rewritten the check never matches again for that
        // setting.
        if (ReadSettings.getSleepTime() == 180000) {
            ReadSettings.setSleepTime(300000);
            reportStat("2004", "4-33", "");
        }

        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();

        // Actions are registered on the engine under string ids; doAction in onNewIntent and the
        // key bindings dispatch by such ids.
        fbReader.addAction("screenOrientationPortrait", new SetScreenOrientationAction(this, fbReader, "portrait"));
        fbReader.addAction("screenOrientationLandscape", new SetScreenOrientationAction(this, fbReader, "landscape"));
        fbReader.addAction("processHyperlink", new ProcessHyperlinkAction(this, fbReader));

        fbReader.addAction("selectionShowPanel", new SelectionShowPanelAction(this, fbReader));
        fbReader.addAction("selectionHidePanel", new SelectionHidePanelAction(this, fbReader));
        fbReader.addAction("selectionCopyToClipboard", new SelectionCopyAction(this, fbReader));
        fbReader.addAction("selectionNote", new SelectionNoteAction(this, fbReader));
        fbReader.addAction("selectionShare", new SelectionShareAction(this, fbReader));

        ZLApplication.PopupPanel selectionPopup = fbReader.getPopupById(SelectionPopup.ID);
        if (selectionPopup == null) {
            // The new popup is not kept here. onStart and showSelectionPopup later look it up by
            // SelectionPopup.ID and cast it, so it has to be registered by then.
            new SelectionPopup(fbReader);
        }

        // Volume keys turn pages only when key flip is on; stopSpeechAndAutoFlip and
        // restoreVolumeKeys later unbind and rebind them.
        bindVolumeKeys(ReadSettings.isKeyFlip());

        // Added here and removed in exitReader; onDestroy does not remove it.
        ChapterListLoader.getInstance().addVolumeChangeListener(volumeChangeListener);

        // Runs last because it needs the guide view from the content layout.
        initGuideMask();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The controller adapts first; the engine is repainted 500 ms later on the main-looper
        // handler, with a null check because the app instance is read only when the runnable runs.
        readController.onOrientationChanged(newConfig);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
                if (fbReader != null) {
                    fbReader.getViewWidget().repaintForcely();
                }
            }
        }, 500);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu pMenu) {

        // With the status bar option off, the window is forced out of full screen while the
        // options menu is up; onOptionsMenuClosed and onOptionsItemSelected clear the flag again.
        if (!((ZLAndroidLibrary) ZLibrary.Instance()).ShowStatusBarOption.getValue()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        return super.onPrepareOptionsMenu(pMenu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);

        if (!((ZLAndroidLibrary) ZLibrary.Instance()).ShowStatusBarOption.getValue()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {

        if (!((ZLAndroidLibrary) ZLibrary.Instance()).ShowStatusBarOption.getValue()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.debug("FBPaint", "onNewIntent..");
        final Uri data = intent.getData();
        Bundle extras = intent.getExtras();
        // Any open dialog is closed before the new intent is handled.
        dismissDialog();

        if (extras != null && extras.containsKey(KEY_START_READ_DATA)) {
            ZLFile bookFile = null;
            try {
                // fileFromIntent resets userPermit and the flags and, for online books, restarts
                // the loader. Exceptions are printed and swallowed, so the action dispatch further
                // down still runs.
                bookFile = fileFromIntent(intent);
                if (bookFile instanceof ZL17KPlainTxtFile) {
                    String chapterId = ((ZL17KPlainTxtFile) bookFile).getChapterId();
                    // A Chapter holding only an id is enough here, because isAdForChapter reads
                    // nothing but the id.
                    if (!TextUtils.isEmpty(chapterId)) {
                        Chapter c = new Chapter();
                        c.setId(chapterId);
                        updateBannerForChapter(c);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bookFile != null) {
                final FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
                if (app != null &&
                        app.Model != null &&
                        app.Model.Book != null &&
                        app.Model.Book.File != null) {
                    app.getTextView().destroyTips();

                    ShelfItemBook bookFromModel = app.Model.Book.File.getShelfBook();
                    // Ids are compared as strings, the model's through String.valueOf. Only when
                    // the new intent names the book already open does the reader jump to the
                    // chapter through gotoChapter, with the read-time clock restarted; a different
                    // book is not opened in this block.
                    if (bookFromModel != null && TextUtils.equals(bookFile.getShelfBook().getBookId(), String.valueOf(bookFromModel.getBookId()))) {
                        BookReader reader = app.getBookReader();
                        if (reader instanceof BasicChapterReader) {
                            ReadTimeTracker.setStartTime(System.currentTimeMillis());
                            ((BasicChapterReader) reader).gotoChapter(bookFile, null);
                        }
                    }
                }
            }
        }
        final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        // History launches go to super. A VIEW intent with the fbreader-action scheme runs an
        // engine action, using the scheme-specific part as the action id and the fragment as its
        // argument. Search and TTS-notification intents are consumed here, and everything else
        // goes to super.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            super.onNewIntent(intent);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null && "fbreader-action".equals(data.getScheme())) {
            fbReader.doAction(data.getEncodedSchemeSpecificPart(), data.getFragment());
        } else if (!Intent.ACTION_SEARCH.equals(intent.getAction()) && !TtsReadNotification.ACTION_VIEW.equals(intent.getAction())) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored orientation is applied on every start, not just on creation.
        final String orientation = ((ZLAndroidLibrary) ZLibrary.Instance()).OrientationOption.getValue();
        SetScreenOrientationAction.setOrientation(this, orientation);

        final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        // The selection popup gets the root frame as its container; the cast relies on the popup
        // made in onCreate.
        final FrameLayout root = (FrameLayout) findViewById(R.id.root_view);
        ((PopupPanel) fbReader.getPopupById(SelectionPopup.ID)).setPanelInfo(this, root);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with setReady(true) in onPause.
        ReadSettings.setReady(false);
        // Full screen is entered again on every resume because leaveFullScreen is called before
        // opening other screens.
        enterFullScreen();
        PopupPanel.restoreVisibilities(FBReaderApp.Instance());

        ScreenTimeoutUtil.onResume(this);
        // The clock started here is reported per book in onPause.
        ReadTimeTracker.setStartTime(System.currentTimeMillis());
        final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        if (fbReader != null) {
            if (fbReader.Model != null) {
                fbReader.Model.loadBookmarks(null);
            }
            // The page size is recomputed on resume because banner visibility may have changed
            // while away.
            if (myAnimationManager != null) {
                Pair<Integer, Integer> size = getReadSize();
                myAnimationManager.setSize(size.first, size.second);
            }

            fbReader.getViewWidget().reset();
            fbReader.getViewWidget().repaintForcely();
            fbReader.getCurrentView().stopPendingLoadPageData();
        }

        readController.resumeReading();
    }

    @Override
    public void onStop() {
        // Popup windows are removed before the activity stops; onStart hands the root frame to the
        // selection popup again.
        PopupPanel.removeAllWindows(FBReaderApp.Instance(), this);
        super.onStop();
    }

    @Override
    protected boolean isNightMode() {
        return ReadStyle.isNight(ReadSettings.getCurrentStyle());
    }

    @Override
    protected boolean isScreenBrightnessAuto() {
        return ReadSettings.isAutoLight();
    }

    @Override
    public boolean onSearchRequested() {
        final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        // The active popup is remembered so that cancelling the search shows it again. The cancel
        // listener clears itself, so it fires for this search only. The last pattern is offered
        // with the text selected and without a global search.
        final ZLApplication.PopupPanel activePopup = fbReader.getActivePopup();
        fbReader.hideActivePopup();
        final SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
        manager.setOnCancelListener(new SearchManager.OnCancelListener() {
            public void onCancel() {
                if (activePopup != null) {
                    fbReader.showPopup(activePopup.getId());
                }
                manager.setOnCancelListener(null);
            }
        });
        startSearch(fbReader.TextSearchPatternOption.getValue(), true, null, false);
        return true;
    }

    public void showSelectionPopup() {
        final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        final ZLTextView view = fbReader.getTextView();
        // The popup is placed next to the current selection, using its start and end y, before it
        // is shown.
        final ZLApplication.PopupPanel popup =
                fbReader.getPopupById(SelectionPopup.ID);
        ((SelectionPopup) popup).move(
                view.getEditSelection(), view.getSelectionStartY(), view.getSelectionEndY()
        );
        fbReader.showPopup(SelectionPopup.ID);
    }

    public void hideSelectionPopup() {
        final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        final ZLApplication.PopupPanel activePopup = fbReader.getActivePopup();
        // Only the selection popup is hidden; any other active popup stays.
        if (activePopup != null && activePopup.getId() == SelectionPopup.ID) {
            fbReader.hideActivePopup();
        }
    }


    private ZLAndroidWidget zlWidget;

    @Override
    public ZLAndroidWidget getZLWidget() {
        return zlWidget;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.read_main);

        // The header view is what the reader pulls down to add or delete bookmarks; this activity
        // receives the pull callbacks.
        ReadPullScrollView pullView = (ReadPullScrollView) findViewById(R.id.scroll_view);
        pullView.setHeader(findViewById(R.id.header_view));
        pullView.setOnTurnListener(this);
        headerTipsView = (TextView) findViewById(R.id.header_tips_view);

        zlWidget = (ZLAndroidWidget) findViewById(R.id.main_view);
        zlWidget.setParentContainer(pullView);
        bookmarkIcon = (ImageView) findViewById(R.id.iv_book_mark);
        readMenu = (ReadMenuWidget) findViewById(R.id.read_main_menu);

        bannerView = (GeneralizeView) findViewById(R.id.read_banner_view);
        bannerView.setGeneralizeViewListener(new BannerViewListener(this));
        // The banner is sized to the screen width and a fixed height from resources; getReadSize
        // subtracts its measured height while it is visible.
        int bannerHeight = getResources().getDimensionPixelSize(
                R.dimen.read_banner_dm_height);
        bannerView.setSize(GlobalApp.getApp().getScreenWidth(), bannerHeight);
        updateBannerBackground();

        insetView = (ReadChapterInsetView) findViewById(R.id.read_main_inset_layout);
        insetView.setGeneralizeViewListener(new InsetViewListener(this));
    }

    /**
     * Binding to "none" turns off volume-key page turning. With key flip on, VOLUME_DOWN turns
     * forward and VOLUME_UP back.
     */
    public void bindVolumeKeys(boolean isBind) {
        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        if (fbReader != null) {
            if (isBind) {
                fbReader.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "volumeKeyScrollForward");
                fbReader.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "volumeKeyScrollBackward");
            } else {
                fbReader.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "none");
                fbReader.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "none");
            }
        }
    }

    SharePanel sharePanel;

    public void addBookToShelf(ShelfItemBook book) {
        // The share panel is created once and reused. getSharePanel creates the same instance, and
        // onKeyDown lets it take keys first.
        if (sharePanel == null) {
            sharePanel = new SharePanel(this);
        }
        sharePanel.open(book, null, new AddToShelfCallback(this));
    }

    public void updateBannerBackground() {
        // The background is detached before its bitmap is recycled, so the view never draws a
        // recycled bitmap. Each call makes a new bitmap through createColorBackground, and this
        // recycle releases the one before it.
        Drawable oldDrawable = bannerView.getBackground();
        bannerView.setBackgroundDrawable(null);
        if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
            ((BitmapDrawable) oldDrawable).getBitmap().recycle();
        }

        // A ZLColor background setting is used as is. Otherwise the classical and parchment styles
        // get fixed colors, and other styles get no color, which leaves the banner without a
        // background.
        ZLColor bgColor = null;
        Object background = ReadSettings.getBackground();
        if (background instanceof ZLColor) {
            bgColor = (ZLColor) background;
        } else {
            final ReadStyle style = ReadSettings.getCurrentStyle();
            if (style.equals(ReadStyle.CLASSICAL)) {
                bgColor = new ZLColor(15395044);
            } else if (style.equals(ReadStyle.PARCHMENT)) {
                bgColor = new ZLColor(13747878);
            }
        }
        BitmapDrawable bgDrawable = null;
        if (bgColor != null) {
            bgDrawable = createColorBackground(ZLAndroidColorUtil.rgb(bgColor));
        }
        bannerView.setBackgroundDrawable(bgDrawable);
    }

    private BitmapDrawable createColorBackground(int color) {
        // The 1×1 bitmap is filled with the colour and BitmapDrawable stretches it over the view.
        // ARGB_4444 stores 4 bits per channel, so the drawn shade can differ slightly from the
        // colour given.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        colorDrawable.setBounds(0, 0, 1, 1);
        colorDrawable.draw(canvas);
        return new BitmapDrawable(bitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean performed = true;
        // The menu key toggles the menu unless the guide mask is showing. Other keys go to the
        // share panel first.
        if (KeyEvent.KEYCODE_MENU == keyCode && !isGuideShowing()) {
            toggleMenu();
        } else if (sharePanel == null || !sharePanel.handleKeyDown(keyCode, event)) {
            // Back releases one layer per press, in this order: guide mask, menu, speech, auto
            // flip. With the menu open and speech running, the first press closes the menu, the
            // second stops speech and the third goes on to super.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isGuideShowing()) {
                    dismissGuideMask();
                    return performed;
                }
                if (readController.isMenuShowing()) {
                    readController.dismissMenus();
                    return performed;
                }
                if (SpeechHelper.getInstance().isWorking()) {
                    SpeechHelper.getInstance().stop();
                    return performed;
                }
                if (ReadSettings.isAutoFlip()) {
                    ReadSettings.setAutoFlip(false);
                    readController.onAutoReadToggled();
                    return performed;
                }
            }
            performed = super.onKeyDown(keyCode, event);
        }
        return performed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with setReady(false) in onResume. Reading time is reported on every pause, but
        // only when a shelf book is known.
        ReadSettings.setReady(true);
        readController.pauseReading();
        ScreenTimeoutUtil.onPause(this);
        if (shelfBook != null) {
            ReadTimeTracker.reportReadTime(shelfBook.getBookId());
        }

        // The layout listener is removed only when the activity is finishing.
        // removeOnGlobalLayoutListener exists from API 16; older devices use the older method
        // name.
        if (isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        final View view = findViewById(R.id.main_view);
        // The reading view gets key-up first; super runs only when the view is missing or does not
        // consume the key.
        return view != null && view.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    private Bookmark createBookmark() {
        final FBReaderApp fb = (FBReaderApp) FBReaderApp.Instance();
        // Null when no book, file or shelf entry is loaded.
        if (fb.Model != null && fb.Model.Book != null && fb.Model.Book.File != null && fb.Model.Book.File.getShelfBook() != null) {
            final ShelfItemBook book = fb.Model.Book.File.getShelfBook();
            // The book model is cast by the shelf entry's type: online books to M17kPlainTxtBook
            // and TXT books to MTxtBook.
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                final M17kPlainTxtBook mBook = (M17kPlainTxtBook) fb.Model.Book;
                if (mBook.getReader() == null) {
                    return null;
                }
                final Chapter chapter = mBook.getReader().getReadingChapter();
                // No bookmark is made when no chapter is being read or when needPainTips is true
                // for the chapter.
                if (fb.BookTextView.needPainTips(chapter) || chapter == null) {
                    return null;
                }
                return fb.addBookmark(chapter.getId(), chapter.getName());
            } else if (book.getBookType() == IBookbase.BookType.Type_Txt) {
                final MTxtBook mBook = (MTxtBook) fb.Model.Book;
                if (mBook.getReader() == null || mBook.getReader().getReadingChapter() == null) {
                    return null;
                }
                return fb.addBookmark(mBook.getReader().getReadingChapter().getId(),
                        mBook.getReader().getReadingChapter().getName());
            } else {
                // For EPUB and every other type the engine's position-only addBookmark is used.
                return fb.addBookmark();
            }
        }
        return null;
    }

    private void reportStat(String value1, String value2, String category) {
        ReportManager.report(value1, value2, category);
    }

    public void toggleMenu() {
        if (readController.isMenuShowing()) {
            readController.dismissMenus();
        } else {
            readController.showMenu();
        }
    }

    /**
     * Raw AsyncTask; the String params are cast but unused. Cancelling the loading dialog only
     * sets cancelled, which later stops the repaint and toast; the deletion itself still runs.
     */
    public class DeleteBookmarkTask extends AsyncTask {
        boolean cancelled = false;

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("\u6b63\u5728\u5220\u9664\u4e66\u7b7e...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelled = true;
                }
            });
        }

        protected Object doInBackground(Object[] params) {
            return deleteBookmarks((String[]) params);
        }

        protected void onPostExecute(Object result) {
            onDeleteResult((Boolean) result);
        }

        protected Boolean deleteBookmarks(String... vals) {
            // Deletes the current page's bookmarks from the database and then removes them from
            // the model's in-memory list; the result is always true.
            final List<Bookmark> bookmarks = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();
            for (Bookmark b : bookmarks) {
                SQLiteBooksDatabase.Instance().deleteBookmark(b);
            }
            final List<Bookmark> allBookmarks = ((FBReaderApp) FBReaderApp.Instance()).Model.getAllBookmarks();
            if (allBookmarks != null) {
                allBookmarks.removeAll(bookmarks);
            }
            return true;
        }

        protected void onDeleteResult(Boolean deleted) {
            dismissLoading();
            if (!cancelled) {
                getZLWidget().repaintForcely();
                ToastUtil.show(ReadActivity.this, deleted ? "\u4e66\u7b7e\u5220\u9664\u6210\u529f\uff01" : "\u5220\u9664\u5931\u8d25\uff01");
            }
        }
    }

    public ShelfItemBook getCurrentShelfBook() {
        final FBReaderApp fb = (FBReaderApp) FBReaderApp.Instance();
        ShelfItemBook book = null;
        if (fb.Model != null && fb.Model.Book != null && fb.Model.Book.File != null && fb.Model.Book.File.getShelfBook() != null) {
            book = fb.Model.Book.File.getShelfBook();
            // Each call writes the current autoBuyNextFlag into the shelf book held by the open
            // file.
            book.setAutoBuyNextFlag(autoBuyNextFlag);
        }
        return book;
    }

    public void openBookCategory() {
        final FBReaderApp fb = (FBReaderApp) FBReaderApp.Instance();
        if (fb == null || fb.Model == null || fb.Model.Book == null || fb.Model.Book.File == null || fb.Model.Book.File.getShelfBook() == null)
            return;

        final ShelfItemBook book = fb.Model.Book.File.getShelfBook();
        // Online chapter books and TXT books open the list at the reading chapter, and EPUB at the
        // reading TOC node. Any other book opens nothing.
        if (fb.Model.Book instanceof M17kPlainTxtBook) {
            final M17kPlainTxtBook mBook = (M17kPlainTxtBook) fb.Model.Book;
            if (mBook != null) {
                final MTxtNovelReader reader = mBook.getReader();
                if (reader != null) {
                    openCategoryWith(book, reader.getReadingChapter());
                }
            }
        } else if (fb.Model.Book instanceof MTxtBook) {
            openCategoryWith(book, ((MTxtBook) fb.Model.Book).getReader().getReadingChapter());
        } else if (book.getBookType() == IBookbase.BookType.Type_Epub) {
            openCategoryWith(book, ((FBView) ZLApplication.Instance().getCurrentView()).getReadingTOCTree());
        }
    }

    private void openCategoryWith(ShelfItemBook book, Serializable node) {
        // Full screen is left before the catalogue starts; onResume enters it again on return.
        leaveFullScreen();
        startActivity(BookCategoryActivity.createIntent(getApplicationContext(),
                book, node));
    }

    /**
     * With no book loaded, the window closes at once. Otherwise the chapter reader is destroyed
     * first. A book not on the shelf asks whether to add it; either answer then closes the window.
     */
    public void exitReader() {
        final FBReaderApp fb = (FBReaderApp) FBReaderApp.Instance();
        if (fb.Model == null || fb.Model.Book == null || fb.Model.Book.File == null || fb.Model.Book.File.getShelfBook() == null) {
            FBReaderApp.Instance().closeWindow();
            return;
        }
        // The chapter reader is destroyed before the window closes or the shelf dialog appears.
        if (fb.Model.Book instanceof MTxtBook) {
            ((MTxtBook) fb.Model.Book).getReader().destory();
        } else if (fb.Model.Book instanceof M17kPlainTxtBook) {
            ((M17kPlainTxtBook) fb.Model.Book).getReader().destory();
        }

        ShelfItemBook shelfBook = fb.Model.Book.File.getShelfBook();
        if (BookshelfManager.getInstance().hasBook(shelfBook)) { //书架里已经有了此书
            FBReaderApp.Instance().closeWindow();
            // Books that are not online chapter books also start IndexActivity after the window
            // closes.
            if (!(fb.Model.Book instanceof M17kPlainTxtBook)) {
                startActivity(IndexActivity.createIntent(getApplication()));
            }
        } else {
            this.showAddShelfDialog(shelfBook, new Runnable() {
                @Override
                public void run() {
                    FBReaderApp.Instance().closeWindow();
                }
            });
        }
        // Runs on every path except the early return for a missing book, including when the dialog
        // is still open.
        ChapterListLoader.getInstance().removeVolumeChangeListener(volumeChangeListener);
    }

    public void showAddShelfDialog(final ShelfItemBook book, final Runnable noRunnable) {
        // The previous dialog is dismissed so only one stays in the dialog field.
        dismissDialog();
        dialog = new BaseAlertDialog(this, new AddShelfDialogListener(this, book, noRunnable));
        ((BaseAlertDialog) dialog).setMessage(R.string.txt_add2shelf_tips);
        ((BaseAlertDialog) dialog).setNegativeButton(R.string.cancel);
        ((BaseAlertDialog) dialog).setPositiveButton(R.string.confirm);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        exitReader();
    }

    /**
     * Builds a reopen intent at a bookmark. The bookmark itself is the start position for every
     * book type, and fileFromIntent uses its tag as the chapter id.
     */
    public static Intent createBookmarkIntent(Context context, ShelfItemBook book, Bookmark bookmark) {
        Intent intent = new Intent(context, ReadActivity.class);
        IxnerenBookReadStartData data = new IxnerenBookReadStartData();
        // Online books use the bookmark tag and title as chapter id and chapter name; TXT books do
        // the same with the local TXT type.
        if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
            data.setChapterId(bookmark.getTag());
            data.setChapterName(bookmark.getBookTitle());
            data.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
        }
        else if (book.getBookType() == IBookbase.BookType.Type_Epub) {
            data.setSourceType(SOURCE_TYPE.ST_LOCALFILE_EPUB);
        } else if (book.getBookType() == IBookbase.BookType.Type_Txt) {
            data.setSourceType(SOURCE_TYPE.ST_LOCALFILE_TXT);
            data.setChapterId(bookmark.getTag());
            data.setChapterName(bookmark.getBookTitle());
        }
        data.setStartPosition(bookmark);
        data.setShelfBook(book);
        intent.putExtra(KEY_START_READ_DATA, data);
        // Every factory uses NEW_TASK with CLEAR_TOP, so callers need not be activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createNoteIntent(Context context, ShelfItemBook book, BookReadNote bookNote) {
        Intent intent = new Intent(context, ReadActivity.class);
        IxnerenBookReadStartData data = new IxnerenBookReadStartData();
        // Note intents always use the online source type, whatever type the shelf book has, with
        // the note's mark position as the start.
        data.setChapterId(bookNote.chapterId);
        data.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
        data.setStartPosition(bookNote.getMarkPosition());
        data.setShelfBook(book);
        intent.putExtra(KEY_START_READ_DATA, data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createReadIntent(Context context, ShelfItemBook book) {
        Intent intent = new Intent(context, ReadActivity.class);
        IxnerenBookReadStartData data = new IxnerenBookReadStartData();
        if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
            // An empty chapter id and no start position, so fileFromIntent leaves the start to the
            // file for online and TXT books. Book types not matched here keep the start data's
            // default source type.
            data.setChapterId("");
            data.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
        }
        else if (book.getBookType() == IBookbase.BookType.Type_Epub) {
            data.setSourceType(SOURCE_TYPE.ST_LOCALFILE_EPUB);
        }
        else if (book.getBookType() == IBookbase.BookType.Type_Txt) {
            data.setChapterId("");
            data.setSourceType(SOURCE_TYPE.ST_LOCALFILE_TXT);
        }
        data.setShelfBook(book);
        intent.putExtra(KEY_START_READ_DATA, data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns null for book types other than online, TXT and EPUB, so callers must check. The
     * directory source types make fileFromIntent start at 0,0,0 when no position is given.
     */
    public static Intent createChapterIntent(Context context, ShelfItemBook book, Chapter chapter) {
        Intent intent;
        if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
            intent = new Intent(context, ReadActivity.class);
            IxnerenBookReadStartData data = new IxnerenBookReadStartData();
            // String concatenation turns the id into text, so a null id becomes the string "null".
            data.setChapterId("" + chapter.getId());
            data.setChapterName(chapter.getName());
            data.setSourceType(SOURCE_TYPE.ST_BOOKDIRECTORY);
            data.setShelfBook(book);
            intent.putExtra(KEY_START_READ_DATA, data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else if (book.getBookType() == IBookbase.BookType.Type_Txt) {
            intent = new Intent(context, ReadActivity.class);
            IxnerenBookReadStartData data = new IxnerenBookReadStartData();
            data.setChapterId("" + chapter.getId());
            data.setChapterName(chapter.getName());
            data.setSourceType(SOURCE_TYPE.ST_LOCALFILE_TXT_DIRECTORY);
            data.setShelfBook(book);
            intent.putExtra(KEY_START_READ_DATA, data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else if (book.getBookType() == IBookbase.BookType.Type_Epub) {
            intent = new Intent(context, ReadActivity.class);
            IxnerenBookReadStartData data = new IxnerenBookReadStartData();
            data.setChapterId("" + chapter.getId());
            data.setChapterName(chapter.getName());
            data.setSourceType(SOURCE_TYPE.ST_LOCALFILE_EPUB_DIRECTORY);
            data.setShelfBook(book);
            intent.putExtra(KEY_START_READ_DATA, data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else {
            intent = null;
        }

        return intent;
    }

    public void openPayPage(String payType, String payFrom) {
        // Does nothing once finishing. Speech is stopped and any dialog closed before the web page
        // opens.
        if (!isFinishing()) {
            if (SpeechHelper.getInstance().isWorking()) {
                SpeechHelper.getInstance().stop();
            }
            dismissDialog();
            WebPageLauncher.open(this, payType, payFrom, 4);
        }
    }

    public void dismissDialog() {
        try {
            // Any exception from isShowing or dismiss is printed and swallowed, so callers may
            // call this at any time.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshBookmarkIcon() {
        // The icon shows whenever the current page holds at least one bookmark.
        final List<Bookmark> bookmarks = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();
        if (bookmarks == null || bookmarks.isEmpty()) {
            hideBookmarkIcon();
        } else {
            showBookmarkIcon();
        }
    }

    public void showBookmarkIcon() {
        bookmarkIcon.setVisibility(View.VISIBLE);
    }

    public void hideBookmarkIcon() {
        bookmarkIcon.setVisibility(View.GONE);
    }

    private ImageView bookmarkIcon;

    /**
     * A pull on the header toggles bookmarks. If the current page has any, all of them are
     * deleted; otherwise one is added, and the added toast shows only when it was.
     */
    @Override
    public void onTurn() {
        final FBReaderApp fb = (FBReaderApp) FBReaderApp.Instance();
        if (fb != null && fb.Model != null) {
            // Deleting removes the page's bookmarks from the database and then from the model's
            // list, matching by equals.
            List<Bookmark> bookmarks = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();
            if (bookmarks != null && !bookmarks.isEmpty()) {
                for (Bookmark b : bookmarks) {
                    SQLiteBooksDatabase.Instance().deleteBookmark(b);
                }
                final List<Bookmark> allBookmarks = ((FBReaderApp) FBReaderApp.Instance()).Model.getAllBookmarks();
                if (allBookmarks != null) {
                    allBookmarks.removeAll(bookmarks);
                }
                ToastUtil.show(this, "\u4e66\u7b7e\u5220\u9664\u6210\u529f");
            } else {
                final List<Bookmark> allBookmarks = fb.Model.getAllBookmarks();
                final Bookmark bookmark = createBookmark();
                if (bookmark != null) {
                    allBookmarks.add(bookmark);
                    ToastUtil.show(this, "\u4e66\u7b7e\u6dfb\u52a0\u6210\u529f");
                }
                // The stat is reported on every add attempt, including when createBookmark
                // returned null.
                reportStat("2004", "4-37", "");
            }
            // The icon and the page are refreshed on both paths, so the page shows the new
            // bookmark state at once.
            refreshBookmarkIcon();
            getZLWidget().repaintForcely();
        }
    }

    private boolean openAnimation = false;

    @Override
    public void finish() {
        super.finish();
        // Only when the key_open_animation extra was true is the exit transition replaced by the
        // keep animation on both sides.
        if (openAnimation) {
            overridePendingTransition(R.anim.anim_act_keep, R.anim.anim_act_keep);
        }
    }

    private ReadMenuWidget readMenu;
    private TextView headerTipsView;

    @Override
    protected void onDestroy() {
        LogUtils.info("HOME", "ReadActivity destroy");
        // The TTS controller is released and the handler unregistered first, so no more
        // MessageCenter messages reach this activity. The loader is stopped and ads destroyed
        // before super, and the reading widget is destroyed after it.
        if (readController != null) {
            readController.release();
            readController = null;
        }
        MessageCenter.removeHandler(uiHandler);
        if (backUtilThread != null) {
            backUtilThread.stopWorker();
        }
        backUtilThread = null;
        AdSdkManager.getInstance().destroyAd(this);
        super.onDestroy();
        ZLAndroidWidget widget = getZLWidget();
        if (widget != null) {
            widget.destroy();
        }
    }

    @Override
    public void onScrollStart() {
        ((FBView) ZLApplication.Instance().getCurrentView()).setForceHideBookMark(true);
        getZLWidget().repaintForcely();
        refreshBookmarkIcon();
        updateBookmarkHint(false);
    }

    @Override
    public void onScrollEnd() {
        ((FBView) ZLApplication.Instance().getCurrentView()).setForceHideBookMark(false);
        getZLWidget().repaintForcely();
        hideBookmarkIcon();
    }

    /**
     * beyondLevel is false while pulling and true once onMoved2Max reports the maximum pull. The
     * text is one of four strings, chosen by that flag and by whether the page has bookmarks.
     */
    private void updateBookmarkHint(boolean beyondLevel) {
        final List<Bookmark> bookmarks = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();
        if (bookmarks == null || bookmarks.isEmpty()) {
            headerTipsView.setText(beyondLevel ? "\u91ca\u653e\u6dfb\u52a0\u4e66\u7b7e" : "\u4e0b\u62c9\u6dfb\u52a0\u4e66\u7b7e");
        } else {
            headerTipsView.setText(beyondLevel ? "\u91ca\u653e\u5220\u9664\u4e66\u7b7e" : "\u4e0b\u62c9\u5220\u9664\u4e66\u7b7e");
        }
        Drawable rightDrawable = getResources().getDrawable(R.drawable.rv3_read_top_add_bookmark_tip);
        // setCompoundDrawables draws only drawables with bounds, so both get their intrinsic size
        // first; the arrow goes on the left slot and the tip on the right.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        Drawable topDrawable = beyondLevel ?
                getResources().getDrawable(R.drawable.rv3_read_top_add_bookmark_up) :
                getResources().getDrawable(R.drawable.rv3_read_top_add_bookmark_down);
        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        headerTipsView.setCompoundDrawables(topDrawable, null, rightDrawable, null);

        hideBookmarkIcon();
    }

    @Override
    public void onMoved2Max() {
        updateBookmarkHint(true);
    }

    public SharePanel getSharePanel() {
        if (sharePanel == null) {
            sharePanel = new SharePanel(this);
        }
        return sharePanel;
    }

    public void showNoteDialog(final BookReadNote note) {
        if (!isFinishing()) {
            dismissDialog();
            leaveFullScreen();
            // The new note dialog takes the dialog slot, so dismissDialog closes it too.
            dialog = NoteDialogFactory.createNoteDialog(this, note, new NoteDialogListener(this));
            dialog.show();
        }
    }

    public void openReadNotes(BookReadNote currentNote) {
        dismissDialog();
        final FBReaderApp fb = (FBReaderApp) FBReaderApp.Instance();
        // With no book loaded, the dialog is already dismissed but full screen is kept and nothing
        // opens.
        if (fb.Model == null || fb.Model.Book == null || fb.Model.Book.File == null || fb.Model.Book.File.getShelfBook() == null)
            return;
        leaveFullScreen();
        final ShelfItemBook book = fb.Model.Book.File.getShelfBook();
        startActivity(MyReadNotesActivity.createIntent(getApplicationContext(), book));
    }

    public void leaveFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // This only toggles FLAG_FULLSCREEN on the window. It is used before leaving for another
        // screen.
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    public void enterFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets FLAG_FULLSCREEN; called on every resume.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    private ImageView guideMask;
    private Bitmap guideBitmap;

    /**
     * The guide is shown until it is first dismissed. It is decoded as ARGB_4444 to save memory
     * and recycled in dismissGuideMask.
     */
    private void initGuideMask() {
        // The mask view is found even when the guide is off, so isGuideShowing can rely on its
        // visibility.
        guideMask = (ImageView) findViewById(R.id.v_guid_mask);
        if (ReadSettings.isShowGuide()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.read_guide, options);
            NinePatchDrawable drawable = new NinePatchDrawable(getResources(), guideBitmap, guideBitmap.getNinePatchChunk(),
                    new Rect(0, GlobalApp.getApp().getScreenWidth(), 0, GlobalApp.getApp().getScreenHeight()), null);
            guideMask.setImageDrawable(drawable);
            guideMask.setVisibility(View.VISIBLE);
            guideMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissGuideMask();
                }
            });
        } else {
            guideMask.setVisibility(View.GONE);
        }
    }

    final void dismissGuideMask() {
        if (isGuideShowing()) {
            // Once closed, the guide is not shown again.
            ReadSettings.setShowGuide(false);
            guideMask.setVisibility(View.GONE);
            // The image is detached before the bitmap is recycled, so the view never draws a
            // recycled bitmap.
            guideMask.setImageBitmap(null);
            if (guideBitmap != null && !guideBitmap.isRecycled()) {
                guideBitmap.recycle();
                guideBitmap = null;
            }
        }
    }

    /**
     * The guide counts as showing only while its view is visible; onKeyDown uses this to block the
     * menu key and to let back close the guide.
     */
    private boolean isGuideShowing() {
        return guideMask != null && guideMask.getVisibility() == View.VISIBLE;
    }

    private ReadTtsController readController;
    /**
     * Created with the activity; onCreate registers it with ChapterListLoader and exitReader
     * removes it.
     */
    private ChapterListLoader.VolumeChangeListener volumeChangeListener = new ReadVolumeChangeListener(this);

    private Handler uiHandler = null;

    @Override
    protected boolean allowNightMode() {
        // Returns false whatever the style; isNightMode still reports night styles.
        return false;
    }

    public void showInsetView(Chapter prevChapter, Chapter nextChapter) {
        // The inset stays hidden while the menu is visible, when either chapter is null, when the
        // next chapter has no ad or when no shelf book is known. Otherwise it shows book name,
        // author and both chapter names.
        if (readMenu.isMenuVisible() || prevChapter == null || nextChapter == null || !isAdForChapter(nextChapter) || shelfBook == null) {
            insetView.setVisibility(View.GONE);
        } else {
            insetView.setBookInfo(shelfBook.getName(), shelfBook.getAuthorName());
            insetView.setChapterInfo(prevChapter.getName(), nextChapter.getName());
            insetView.setVisibility(View.VISIBLE);
        }
    }

    final boolean isChapterAdVisible() {
        if (adAllowed) {
            final FBReaderApp fb = (FBReaderApp) FBReaderApp.Instance();
            // Only online chapter books can show chapter ads, and never while needPainTips is true
            // for the reading chapter.
            if (fb != null && fb.Model != null && fb.Model.Book != null && fb.Model.Book instanceof M17kPlainTxtBook) {

                final MTxtNovelReader reader = ((M17kPlainTxtBook) fb.Model.Book).getReader();
                if (reader != null) {
                    Chapter chapter = reader.getReadingChapter();
                    if (!fb.getTextView().needPainTips(chapter)) {
                        return isAdForChapter(chapter);
                    }
                }
            }
        }
        return false;
    }

    final void updateReadSize() {
        if (myAnimationManager != null) {
            Pair<Integer, Integer> size = getReadSize();
            // The widget is reset and repainted only when setSize reports a change, so unchanged
            // sizes cost no repaint.
            if (myAnimationManager.setSize(size.first, size.second)) {
                final FBReaderApp fb = (FBReaderApp) FBReaderApp.Instance();
                if (fb != null) {
                    fb.getViewWidget().reset();
                    fb.getViewWidget().repaintForcely();
                }
            }
        }
    }

    @Override
    protected Pair<Integer, Integer> getReadSize() {
        int actualHeight = GlobalApp.getApp().getScreenHeight();
        // measure(0, 0) passes UNSPECIFIED specs, so the banner reports its natural height. With a
        // screen height of 1920 and a banner measuring 150, the read size is the screen width by
        // 1770.
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            bannerView.measure(0, 0);
            actualHeight -= bannerView.getMeasuredHeight();
        }
        return Pair.create(GlobalApp.getApp().getScreenWidth(),
                actualHeight);
    }

    /**
     * Created with the activity and bound to it; onCreate attaches it to the decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ReadLayoutListener(this);

    /**
     * Raw AsyncTask like DeleteBookmarkTask. Cancelling the loading dialog only stops the repaint
     * and toast, not the add.
     */
    public class AddBookmarkTask extends AsyncTask {
        boolean cancelled = false;

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("\u6b63\u5728\u6dfb\u52a0\u4e66\u7b7e...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelled = true;
                }
            });
        }

        protected Object doInBackground(Object[] params) {
            return addBookmark((String[]) params);
        }

        protected void onPostExecute(Object result) {
            onAddResult((Boolean) result);
        }

        protected Boolean addBookmark(String... vals) {
            // Returns false when createBookmark gives null, for example with no book or on a
            // chapter where needPainTips is true.
            final List<Bookmark> allBookmarks = ((FBReaderApp) FBReaderApp.Instance()).Model.getAllBookmarks();
            Boolean added = false;
            Bookmark bookmark = createBookmark();
            if (bookmark != null) {
                allBookmarks.add(bookmark);
                added = true;
            }
            return added;
        }

        protected void onAddResult(Boolean added) {
            dismissLoading();
            if (!cancelled) {
                getZLWidget().repaintForcely();
                ToastUtil.show(ReadActivity.this, added ? "\u4e66\u7b7e\u6dfb\u52a0\u6210\u529f\uff01" : "\u6dfb\u52a0\u5931\u8d25\uff01");
            }
        }
    }

    /**
     * Puts the open online book on the shelf in the background, unless it is there already.
     */
    public class ShelfSyncTask extends AsyncTask<String, Void, Void> {
        private final String bookId, bookName, cover;

        public ShelfSyncTask(String bookId, String bookName, String cover) {
            this.bookId = bookId;
            this.bookName = bookName;
            this.cover = cover;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The params are ignored. A book already on the shelf under this id is left untouched;
            // otherwise a new online shelf entry is added with the current time as its last read
            // date.
            if (BookshelfManager.getInstance().getBookById(bookId) == null) {
                ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
                book.setBookId(bookId);
                book.setName(bookName);
                book.setCover(cover);
                book.setLastReadDate(System.currentTimeMillis());
                BookshelfManager.getInstance().addBook(book);
            }
            return null;
        }
    }

    public class BuyChapterTask extends ProgressTask {
        private String payUrl;
        private String bookId, chapterId, chapterName;

        public BuyChapterTask(String bookId, String chapterId, String chapterName) {
            super(ReadActivity.this, "\u6b63\u5728\u83b7\u53d6\u4ed8\u8d39\u4fe1\u606f..");
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.chapterName = chapterName;
        }

        @Override
        protected boolean runInBackground(Object... args) throws ErrorMsgException {
            try {
                // Any IOException becomes an ErrorMsgException, which ProgressTask passes to
                // onError.
                payUrl = HttpUtil.getText(UrlManager.getBookPayUrl(bookId));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef");
            }
        }

        @Override
        protected void onSuccess() {
            if ((
                    payUrl == null || !payUrl.toLowerCase().startsWith("http://"))
                    ||
                    isFinishing()) {
                ToastUtil.show(ReadActivity.this, "\u60a8\u5df2\u5168\u90e8\u8d2d\u4e70\u5168\u90e8\u7ae0\u8282\uff01");
                IndexActivity.addBookToShelf(bookId, chapterId, chapterName);
            } else {
                openPayPage(payUrl, "\u8d2d\u4e70\u7ae0\u8282");
            }
            // The book's message is marked read on both paths.
            BookInfoMesg info = new BookInfoMesg();
            info.setBookId(bookId);
            info.setRead(true);
            BookshelfManager.getInstance().markMessageRead(info);
        }

        @Override
        protected void onError(String errMsg) {
            // Null or empty messages are replaced by a fixed fallback text.
            if (errMsg == null || errMsg.equals("")) {
                errMsg = "\u7f51\u7edc\u9519\u8bef\uff0c\u7a0d\u540e\u91cd\u8bd5";
            }
            ToastUtil.show(ReadActivity.this, errMsg);
        }
    }

    private ShelfItemBook shelfBook;

    /**
     * Runs on the worker thread's looper, so the network calls below block that thread, not the
     * main thread. It writes autoBuyNextFlag, chapterAdInfo and userPermit into the activity from
     * the worker thread.
     */
    static class BookLoadHandler extends Handler {
        private SoftReference<ReadActivity> activityRef;

        public BookLoadHandler(Looper looper, ReadActivity activity) {
            super(looper);
            activityRef = new SoftReference<ReadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadActivity activity = activityRef == null ? null : activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case 1:
                    ShelfItemBook tmp = (ShelfItemBook) msg.obj;
                    if (tmp != null) {
                        String bookId = tmp.getBookId();
                        ShelfItemBook tmpBook = BookshelfManager.getInstance().getBookById(bookId);
                        if (tmpBook != null) {
                            // The shelf copy's flag is read first; for online books the server's
                            // option overwrites it when that call succeeds.
                            activity.autoBuyNextFlag = tmpBook.getAutoBuyNextFlag();
                        }
                        if (tmp.getBookType() == IBookbase.BookType.Type_IxneRen) {
                            // Each server call has its own try, so a failing auto-buy, ad or
                            // permit request does not stop the ones after it.
                            try {
                                activity.autoBuyNextFlag = ReaderApiClient.getAutobuyOption(bookId);
                            } catch (ErrorMsgException e) {
                                e.printStackTrace();
                            }
                            try {
                                activity.chapterAdInfo = ReaderApiClient.getChapterAd(bookId);
                                // An action of "0" means no chapter ads, so the banner is neither
                                // loaded nor refreshed. Any other action loads the banner and
                                // the inset ad.
                                if (activity.chapterAdInfo != null && !activity.chapterAdInfo.getAction().equals("0")) {
                                    activity.bannerView.loadAd();
                                    activity.insetView.loadAd();
                                }
                            } catch (ErrorMsgException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                activity.userPermit = ReaderApiClient.getUserPermit(bookId);
                            } catch (ErrorMsgException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // A book not on the shelf is added only when it is an online book the
                            // user has paid for, checked again by id just before adding.
                            if (BookshelfManager.getInstance().getBookById(bookId) == null) {
                                if (tmp.getBookType() == IBookbase.BookType.Type_IxneRen &&
                                        ReaderApiClient.hasBookPayed(bookId)) {
                                    tmp.setLastReadDate(System.currentTimeMillis());
                                    if (BookshelfManager.getInstance().getBookById(tmp.getBookId()) == null) {
                                        BookshelfManager.getInstance().addBook(tmp);
                                    }
                                }
                            }
                        } catch (ErrorMsgException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With a null book the handler returns here and does not stop the worker
                        // thread.
                        return;
                    }
                // case 1 has no break, so after its work control falls into default and the worker
                // thread quits; each worker handles a single load.
                default:
                    activity.stopBackgroundUtil();
                    break;
            }

        }
    }

    private BackUtilThread backUtilThread = null;

    /**
     * One-shot worker: startLoad starts the thread and posts a single load message, and
     * BookLoadHandler stops the thread after handling it.
     */
    private class BackUtilThread extends HandlerThread {
        private Handler workHandler;

        public BackUtilThread() {
            super("back_util_thread");
        }

        private void startLoad(ShelfItemBook book) {
            this.start();
            // HandlerThread.getLooper waits until the started thread has its looper and returns
            // null only if the thread is not alive; without a looper no handler is made and no
            // load is sent.
            Looper looper = this.getLooper();
            if (looper != null) {
                workHandler = new BookLoadHandler(looper, ReadActivity.this);
            }
            if (workHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = book;
                workHandler.sendMessage(msg);
            }
        }

        /**
         * Quits only when a handler was made. It then clears the activity's backUtilThread field,
         * so fileFromIntent and onDestroy see null afterwards.
         */
        public void stopWorker() {
            if (workHandler != null) {
                try {
                    this.quit();
                    backUtilThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopBackgroundUtil() {
        if (backUtilThread != null) {
            backUtilThread.stopWorker();
        }
    }

    private GeneralizeView bannerView;
    private ChapterAdInfo chapterAdInfo;

    /**
     * Visibility and read size change only when the banner's state actually flips, so repeated
     * calls for the same state do not repaint.
     */
    private void updateBannerForChapter(Chapter chapter) {
        if (chapter != null && isAdForChapter(chapter)) {
            if (bannerView.getVisibility() != View.VISIBLE) {
                bannerView.setVisibility(View.VISIBLE);
                updateReadSize();
            }
        } else {
            if (bannerView.getVisibility() != View.GONE) {
                bannerView.setVisibility(View.GONE);
                updateReadSize();
            }
        }
    }

    private boolean isAdForChapter(Chapter chapter) {
        if (!adAllowed || chapterAdInfo == null || chapter == null)
            return false;
        // Action "1" shows ads on every chapter and "0" on none. "2" shows them only on listed
        // chapter ids, so with list [12, 15] a chapter with id 15 gets an ad, while id 13 or an
        // empty id does not. Other actions show none.
        if (chapterAdInfo.getAction().equals("1")) {
            return true;
        } else if (chapterAdInfo.getAction().equals("0")) {
            return false;
        } else if (chapterAdInfo.getAction().equals("2")) {
            List<String> chapters = chapterAdInfo.getChapters();
            if (chapters == null || chapters.isEmpty() || TextUtils.isEmpty(chapter.getId())) {
                return false;
            } else if (chapters.contains(chapter.getId())) {
                return true;
            }
        }
        return false;
    }

    ReadChapterInsetView insetView;

    /**
     * Flattens an EPUB table of contents into its leaf entries and wraps them as one volume named
     * after the book.
     */
    public static class TocVolumeHelper {
        private ZLTree<?> tocRoot;
        private List<TOCTree> tocLeaves = new ArrayList<TOCTree>();
        private ShelfItemBook shelfBook;
        public TocVolumeHelper(TOCTree root, ShelfItemBook book) {
            this.tocRoot = root;
            this.tocLeaves = new ArrayList<TOCTree>();
            this.shelfBook = book;
            collectLeaves(tocRoot);
        }

        /**
         * Depth-first, in subtree order: a root with children A (with A1 and A2) and B (no
         * children) gives [A1, A2, B]. A root without children is itself the only leaf. Every leaf
         * is cast to TOCTree.
         */
        private void collectLeaves(ZLTree<?> node) {
            if (!node.hasChildren()) {
                tocLeaves.add((TOCTree) node);
                return;
            } else {
                for (Object tree : node.subtrees()) {
                    ZLTree<?> tr = (ZLTree<?>) tree;
                    collectLeaves(tr);
                }
            }
        }

        public List<Volume> buildVolumes() {
            List<Volume> list = new ArrayList<Volume>();
            Volume volume = new Volume();
            volume.setVn(shelfBook.getName());
            // The volume gets the live leaf list, not a copy, so a later resetTree changes its
            // contents.
            volume.setTreeList(tocLeaves);
            list.add(volume);
            return list;
        }

        public List<TOCTree> getLeaves() {
            return this.tocLeaves;
        }

        public boolean isSameBook(ShelfItemBook other) {
            // Relies on ShelfItemBook.equals; a null other is passed straight to it.
            return shelfBook.equals(other);
        }

        public void resetTree(TOCTree root, ShelfItemBook book) {
            this.tocRoot = root;
            // The list is cleared in place, so lists from getLeaves and buildVolumes see the new
            // leaves.
            this.tocLeaves.clear();
            this.shelfBook = book;
            collectLeaves(tocRoot);
        }
    }

    /**
     * Static; set in every onCreate, so it holds the creation time of the latest instance.
     */
    public static long openTime;

    /**
     * Stops speech and auto flip and frees the volume keys while key flip is on; restoreVolumeKeys
     * binds them again according to the setting.
     */
    final void stopSpeechAndAutoFlip() {
        if (SpeechHelper.getInstance().isWorking()) {
            SpeechHelper.getInstance().stop();
        }
        if (ReadSettings.isAutoFlip()) {
            ReadSettings.setAutoFlip(false);
            readController.onAutoReadToggled();
        }
        if (ReadSettings.isKeyFlip()) {
            bindVolumeKeys(false);
        }
    }

    final void restoreVolumeKeys() {
        bindVolumeKeys(ReadSettings.isKeyFlip());
    }

    /**
     * Hides the banner, resizing the page only when it was visible, and always hides the inset ad.
     */
    private void hideBanner() {
        if (bannerView.getVisibility() != View.GONE) {
            bannerView.setVisibility(View.GONE);
            updateReadSize();
        }
        insetView.setVisibility(View.GONE);
    }

}

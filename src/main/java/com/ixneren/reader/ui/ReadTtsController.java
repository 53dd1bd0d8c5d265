/*
 * Connects the reading screen's menus to text-to-speech and auto page flipping. As a TTSListener
 * it gets engine callbacks: when init succeeds it takes audio focus, turns page animation off and
 * speaks the first sentence. Each finished sentence leads to the next one, and page or chapter
 * turns go through the repaint and chapter-shift callbacks until the text runs out. As a
 * ReadMenuListener it handles menu actions such as bookmarks, sharing, theme and brightness. A
 * reading timer kept in ReadSettings stops speech through a delayed runnable, and call and
 * audio-focus listeners pause and resume it. release comes last, and it nulls the activity
 * reference.
 */
package com.ixneren.reader.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;

import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.TtsReadNotification;
import com.ixneren.reader.ui.view.readmenu.AutoReadMenuPopup;
import com.ixneren.reader.ui.view.readmenu.ReadMenuListener;
import com.ixneren.reader.ui.view.readmenu.ReadMenuWidget;
import com.ixneren.reader.ui.view.readmenu.TtsMenuPopup;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.tts.jar.Speaker;
import com.ixneren.tts.jar.SpeechHelper;
import com.ixneren.tts.jar.TTSListener;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.wuye.singlebook.R;

import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextView.TTSPlayEndException;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class ReadTtsController extends TTSListener implements ReadMenuListener {
    /**
     * Package-visible so the helper listeners and runnables can reach the activity; release sets
     * it to null.
     */
    ReadActivity readActivity;
    private ReadMenuWidget readMenu;
    private TtsMenuPopup ttsMenu;
    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    private TtsReadNotification ttsNotification;
    /**
     * True while the reading timer is counting, from onResume until onPause; resumeTime marks when
     * the current run began.
     */
    private boolean timerRunning = false;
    private long resumeTime = 0;

    /**
     * Start of the current TTS session. It is set only on the first successful init and reset to
     * zero after onReleased reports the session.
     */
    private long ttsStartTime = 0;

    Handler handler;

    AutoReadMenuPopup autoReadMenu;

    /**
     * When true, a restart calls startTTS instead of resuming the saved reading position; the
     * repaint callback sets it before speaking a newly shown page.
     */
    boolean firstSentence = true;

    /**
     * Page animation that was in use before TTS replaced it with none; it is non-null only between
     * a successful init and onReleased.
     */
    private Animation savedAnimation = null;

    /**
     * Set by release so that a late onInitFinish callback does nothing.
     */
    private boolean released;

    private Runnable autoReadRunnable = new AutoReadRunnable(this);

    Runnable stopTtsRunnable = new StopTtsRunnable(this);

    /**
     * Shared one-shot repaint callback. It is passed to TTS page turns and is also invoked by
     * RepaintRunnable after a chapter shift.
     */
    final ZLAndroidWidget.OnRepaintFinished repaintListener = new RepaintFinishedListener(this);

    private PhoneStateListener phoneStateListener = new TtsPhoneStateListener(this);

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new TtsAudioFocusListener(this);

    /**
     * Registers this controller with the read menu for both menu events and TTS, and starts
     * listening for call state changes; release stops that listening.
     */
    public ReadTtsController(ReadActivity readActivity, ReadMenuWidget readMenu, Handler handler) {
        this.readActivity = readActivity;
        this.readMenu = readMenu;
        this.handler = handler;
        readMenu.startTts(this, this);

        released = false;
        telephonyManager = (TelephonyManager) readActivity.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        audioManager = (AudioManager) readActivity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Picks one menu by mode: the TTS menu while speech is working, the auto-read menu while auto
     * flip is on, otherwise the normal read menu if it is not already visible.
     */
    public void showMenu() {
        if (SpeechHelper.getInstance().isWorking()) {
            showTtsMenu();
        } else if (ReadSettings.isAutoFlip()) {
            showAutoReadMenu();
        } else {
            if (!readMenu.isMenuVisible())
                readMenu.showMenu(readActivity.getCurrentShelfBook(), readActivity.isBackgroundLoading, readActivity.fromStartData, readActivity.userPermit);
        }
    }

    /**
     * The popup is created on first use. Showing it pauses auto-reading, which its dismiss
     * listener resumes.
     */
    private void showAutoReadMenu() {
        if (autoReadMenu == null) {
            autoReadMenu = new AutoReadMenuPopup(readActivity, this);
            autoReadMenu.setOnDismissListener(new AutoReadDismissListener(this));
        }
        if (!autoReadMenu.isShowing()) {
            readActivity.getZLWidget().pauseAutoRead();
            autoReadMenu.showAtLocation(readActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Created on first use. Showing it pauses working speech, and its dismiss listener resumes it;
     * if showing fails, the error is printed and speech stays paused.
     */
    private void showTtsMenu() {
        if (ttsMenu == null) {
            ttsMenu = new TtsMenuPopup(readActivity, readMenu.getTtsPlugin(), this);
            ttsMenu.setOnDismissListener(new TtsDismissListener(this));
        }
        if (!ttsMenu.isShowing()) {
            if (SpeechHelper.getInstance().isWorking()) {
                SpeechHelper.getInstance().pause();
            }

            try {
                ttsMenu.showAtLocation(readActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paused speech reopens its menu instead of resuming. Auto flip resumes only when its menu is
     * not showing, and in landscape the start is posted one second later, replacing any pending
     * post, through AutoReadRunnable.
     */
    public void resumeReading() {
        if (SpeechHelper.getInstance().isWorking() && SpeechHelper.getInstance().isPaused()) {
            showMenu();
        } else if (ReadSettings.isAutoFlip()) {
            if (autoReadMenu == null || !autoReadMenu.isShowing()) {
                if (readActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    handler.removeCallbacks(autoReadRunnable);
                    handler.postDelayed(autoReadRunnable, 1000);
                } else
                    readActivity.getZLWidget().resumeAutoRead();
            }
        }
    }


    // 旋转屏幕后再恢复滚动
    public void onOrientationChanged(Configuration newConfig) {
        // Acts only when settings are not ready, auto flip is on and the orientation is landscape;
        // the start is then re-posted one second later and any pending one is dropped.
        if (!ReadSettings.isReady() && ReadSettings.isAutoFlip()) {
            if (readActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                handler.removeCallbacks(autoReadRunnable);
                handler.postDelayed(autoReadRunnable, 1000);
            }
        }

    }

    /**
     * Also cancels any pending delayed start, so an AutoReadRunnable that was already posted
     * cannot restart reading after the pause.
     */
    public void pauseReading() {
        if (ReadSettings.isAutoFlip()) {
            readActivity.getZLWidget().pauseAutoRead();
        }
        handler.removeCallbacks(autoReadRunnable);
    }

    /**
     * Dismisses at most one menu, in this order of priority: TTS menu, auto-read menu, then the
     * normal read menu.
     */
    public void dismissMenus() {
        if (ttsMenu != null && ttsMenu.isShowing()) {
            ttsMenu.dismiss();
        } else if (autoReadMenu != null && autoReadMenu.isShowing()) {
            autoReadMenu.dismiss();
        } else {
            readMenu.dismissMenu(null);
        }
    }

    public boolean isMenuShowing() {
        return readMenu.isMenuVisible() || (ttsMenu != null && ttsMenu.isShowing()) || (autoReadMenu != null && autoReadMenu.isShowing());
    }

    /**
     * Stops whichever mode is active, with speech taking precedence over auto flip, before leaving
     * through the activity's back handling.
     */
    @Override
    public void exitReader() {
        if (SpeechHelper.getInstance().isWorking()) {
            SpeechHelper.getInstance().stop();
        } else if (ReadSettings.isAutoFlip()) {
            readActivity.getZLWidget().closeAutoRead();
        }
        readActivity.onBackPressed();
    }

    @Override
    public void onShelfSync() {
        ShelfItemBook shelfBook = readActivity.getCurrentShelfBook();
        if (shelfBook != null)
            readActivity.new ShelfSyncTask(shelfBook.getBookId(), shelfBook.getName(), shelfBook.getCover()).execute("");
    }

    @Override
    public void onOptionsRequested() {
        readActivity.openBookCategory();
    }

    /**
     * Applies brightness from settings: automatic if that is enabled, otherwise the stored level.
     */
    @Override
    public void onSettingChanged() {
        if (ReadSettings.isAutoLight()) {
            readActivity.setScreenBrightnessAuto();
        } else {
            readActivity.setScreenBrightness(ReadSettings.getBrightness());
        }
    }

    @Override
    public void onCommentClick() {
        ShelfItemBook shelfItem = readActivity.getCurrentShelfBook();
        if (shelfItem != null && readActivity.userPermit != null) {
            // The comment web page opens only when the user's permit is loaded; full screen is
            // left beforehand.
            readActivity.leaveFullScreen();

            WebPageLauncher.openCommentPage(readActivity,
                    shelfItem.getBookId(),
                    readActivity.userPermit.level,
                    UrlManager.getBookCommentUrl(shelfItem.getBookId()),
                    (readActivity.userPermit.allowed ? "1" : "0"),
                    readActivity.userPermit.message,
                    (readActivity.userPermit.blocked ? "1" : "0"),
                    readActivity.userPermit.title,
                    false);
        }
    }

    @Override
    public void onShare() {
        ShelfItemBook shelfItem = readActivity.getCurrentShelfBook();
        if (shelfItem != null) {
            readActivity.leaveFullScreen();
            readActivity.getSharePanel().share(shelfItem, shelfItem.getAuthorName());
        }
    }

    @Override
    public void onRewardClick() {
        ShelfItemBook shelfItem = readActivity.getCurrentShelfBook();
        // The reward page opens only for Type_IxneRen books.
        if (shelfItem != null && shelfItem.getBookType() == IBookbase.BookType.Type_IxneRen) {
            readActivity.leaveFullScreen();
            WebPageLauncher.openWebPage(readActivity, UrlManager.getDashangUrl(shelfItem.getBookId()));
        }
    }

    @Override
    public void onBookmarkClick() {
        // Toggles the bookmark on the current page: it deletes when the page already has bookmarks
        // and adds one otherwise, with both tasks run on TaskExecutor.
        List<Bookmark> bookmarks = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();
        if (bookmarks != null && !bookmarks.isEmpty()) {
            ReadActivity.DeleteBookmarkTask task = readActivity.new DeleteBookmarkTask();
            TaskExecutor.getInstance().execute(task, new String[]{""});
        } else {
            ReadActivity.AddBookmarkTask task = readActivity.new AddBookmarkTask();
            TaskExecutor.getInstance().execute(task, new String[]{""});
        }
    }

    @Override
    public void onBuyClick() {
        ShelfItemBook shelfItem = readActivity.getCurrentShelfBook();
        if (shelfItem != null && shelfItem.getBookType() == IBookbase.BookType.Type_IxneRen) {
            readActivity.addBookToShelf(shelfItem);
        }
    }

    /**
     * Stores the flag on both the activity and the shelf book, sets fileLoadedFlag, and then
     * persists the book; books that are not Type_IxneRen are left untouched.
     */
    @Override
    public void setAutoBuyNextFlag(int flag) {
        ShelfItemBook shelfItem = readActivity.getCurrentShelfBook();
        if (shelfItem != null && shelfItem.getBookType() == IBookbase.BookType.Type_IxneRen) {
            readActivity.autoBuyNextFlag = flag;
            readActivity.fileLoadedFlag = true;
            shelfItem.setAutoBuyNextFlag(readActivity.autoBuyNextFlag);
            BookshelfManager.getInstance().updateBook(shelfItem);
        }
    }

    /**
     * Acts on the current auto-flip setting: when it is on, auto-reading starts; when it is off,
     * auto-reading closes and a toast is shown.
     */
    @Override
    public void onAutoReadToggled() {
        if (ReadSettings.isAutoFlip()) {
            readActivity.getZLWidget().startAutoRead();
        } else {
            readActivity.getZLWidget().closeAutoRead();
            ToastUtil.show(readActivity.getString(R.string.read_auto_flip_quited));
        }
    }

    @Override
    public void onVolumeKeyChanged() {
        readActivity.bindVolumeKeys(ReadSettings.isKeyFlip());
    }

    @Override
    public void onThemeChanged() {
        // A ZLColor background clears the wallpaper and sets the color; any other value is cast to
        // String and used as the wallpaper. The text color is then applied and the view repainted
        // at once.
        FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
        if (null != fbreader) {
            Object background = ReadSettings.getBackground();
            if (background instanceof ZLColor) {
                fbreader.getColorProfile().WallpaperOption.setValue("");
                fbreader.getColorProfile().BackgroundOption.setValue((ZLColor) background);
            } else {
                fbreader.getColorProfile().WallpaperOption.setValue((String) background);
            }
            fbreader.getColorProfile().RegularTextOption.setValue(ReadSettings.getTextColor());
            fbreader.getViewWidget().repaintForcely();
        }

        // The menu and banner are refreshed even when no FBReaderApp instance exists.
        if (readMenu != null)
            readMenu.refreshNightMode();

        readActivity.updateBannerBackground();
    }

    @Override
    public void startTts(boolean onLine, Speaker speaker, int speed, String tag) {
        try {
            SpeechHelper.getInstance().setTTSParams(readActivity, this, tag, CommonParams.ttsAppId, CommonParams.ttsAppKey, CommonParams.ttsAppSecret);
            SpeechHelper.getInstance().init(onLine, speaker, speed);
        } catch (Exception e) {
            onInitFinish(false, null);
        }
    }

    @Override
    public void onInit() {
        readActivity.showLoading(readActivity.getString(R.string.read_speak_loading));
    }

    @Override
    public void onInitFinish(boolean result, String exMessage) {
        // A callback that arrives after release is ignored, because the activity reference is
        // gone.
        if (released)
            return;
        readActivity.dismissLoading();

        // If init or the audio-focus request fails, the engine's message is shown, or a default
        // text when that message is empty, and speech does not start.
        if (!result || !requestAudioFocus()) {
            ToastUtil.show(TextUtils.isEmpty(exMessage) ? readActivity.getString(R.string.read_speak_load_fail) : exMessage);
        } else {
            // Keeps the first start time across re-inits, so the reported duration covers the
            // whole session.
            if (ttsStartTime == 0) {
                ttsStartTime = System.currentTimeMillis();
            }

            FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
            // The user's animation is saved only once, so a second init cannot save none over it;
            // onReleased restores it. Animation is then turned off and volume-key paging unbound
            // while speaking.
            if (savedAnimation == null) {
                savedAnimation = ReadSettings.getAnimation();
            }
            ReadSettings.setAnimation(Animation.none);
            fbreader.getBookReader().getAnimationManager().setAnimation(Animation.none);
            readActivity.bindVolumeKeys(false);

            // With restart, the first sentence comes from startTTS when firstSentence is true, and
            // from the saved reading position otherwise.
            speakSentence(true);

            if (ttsNotification == null) {
                ttsNotification = new TtsReadNotification(readActivity);
            }
            ttsNotification.show();
        }
    }

    @Override
    public void onError(String utteranceId, int code, String message) {

    }

    // Speaks the next sentence; at the end of the page it turns the page or moves on to the next chapter.
    void speakSentence(boolean restart) {
        FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
        ZLTextView textView = fbreader.getTextView();
        boolean reachEnd = false;
        try {
            String sentence;
            // With restart the sentence comes from a fresh start or the saved position;
            // otherwise TTS advances to the next sentence.
            if (restart) {
                if (firstSentence) {
                    sentence = textView.startTTS();
                } else {
                    sentence = textView.getReadingTTSContent();
                    if (null == sentence) {
                        sentence = textView.startTTS();
                    }
                }
                firstSentence = false;
            } else {
                sentence = textView.nextTTSSentence();
            }
            // Each sentence goes to the speech helper, whose onSpeechFinish calls back here with
            // restart false; this forms the reading loop.
            SpeechHelper.getInstance().speak(sentence);
            fbreader.getViewWidget().repaintForcely();
        } catch (TTSPlayEndException e) {
            e.printStackTrace();
            reachEnd = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            SpeechHelper.getInstance().stop();
        }

        // At the end of a page, if another page exists, a TTS page turn is made and the one-shot
        // repaint callback restarts speech on it. Otherwise TTS closes: a chapter reader with a
        // next chapter moves on through nextPage, and the chapter-shift listener resumes speech
        // 200 ms later. Any other case stops speech.
        if (reachEnd) {
            if (textView.canScroll(PageIndex.next)) {
                fbreader.getViewWidget().doTTSTurnPage(true, repaintListener);
            } else {
                textView.closeTTS();
                if (fbreader.Model != null && fbreader.Model.Book != null && fbreader.Model.Book.getReader() != null) {
                    if (fbreader.Model.Book.getReader() instanceof BasicChapterReader) {
                        if (((BasicChapterReader) fbreader.Model.Book.getReader()).hasNextChapter()) {
                            textView.setOnShiftChapterListener(new ChapterShiftRunnable(this));
                            fbreader.doAction("nextPage");
                        } else {
                            SpeechHelper.getInstance().stop();
                        }
                    } else {
                        SpeechHelper.getInstance().stop();
                    }
                } else {
                    SpeechHelper.getInstance().stop();
                }
            }
        }
    }

    @Override
    public void onSpeechFinish(String result) {
        speakSentence(false);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    /**
     * Returns null when the model, the book or the book file is missing.
     */
    private String getChapterName() {
        FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
        if (fbreader.Model != null && fbreader.Model.Book != null && fbreader.Model.Book.File != null)
            return fbreader.Model.Book.File.getChapterName();
        return null;
    }

    /**
     * Returns null when the model, the book, its file or the file's shelf book is missing.
     */
    private ShelfItemBook getShelfBook() {
        FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
        if (fbreader.Model != null && fbreader.Model.Book != null && fbreader.Model.Book.File != null && fbreader.Model.Book.File.getShelfBook() != null)
            return fbreader.Model.Book.File.getShelfBook();
        return null;
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        if (ttsNotification == null) {
            ttsNotification = new TtsReadNotification(readActivity);
            ttsNotification.show();
        }
        if (ttsNotification != null) {
            ttsNotification.updateBook(getShelfBook(), getChapterName());
        }
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public void onReleased() {
        // Tears down a speech session: it hides the notification, drops audio focus and removes
        // any pending timer stop.
        LogUtils.info("", "onReleased" + (ttsNotification != null));
        if (ttsNotification != null) {
            ttsNotification.hide();
        }
        ToastUtil.show(readActivity.getString(R.string.read_speak_quited));
        abandonAudioFocus();
        handler.removeCallbacks(stopTtsRunnable);

        // Puts back the animation saved at init, then clears it so the next session captures it
        // again. With none saved (init did not get that far) the stored setting stays and is
        // applied as it is.
        ReadSettings.setAnimation(savedAnimation);
        FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
        fbreader.getBookReader().getAnimationManager().setAnimation(ReadSettings.getAnimation());
        savedAnimation = null;

        // The reading timer is cleared, so the next session starts without one.
        ReadSettings.setReadTimer(0);

        readActivity.bindVolumeKeys(ReadSettings.isKeyFlip());

        // TTS is closed and firstSentence cleared, so a later restart resumes from the saved
        // reading position instead of starting over.
        ZLTextView textView = fbreader.getTextView();
        textView.closeTTS();
        firstSentence = false;
        fbreader.getViewWidget().repaintForcely();

        ShelfItemBook shelf = getShelfBook();
        // The book id is reported only for Type_IxneRen books and is empty otherwise.
        String bookId = (shelf == null ? null : (shelf.getBookType() == IBookbase.BookType.Type_IxneRen ? shelf.getBookId() : null));
        // Reports the session length in milliseconds since ttsStartTime, then resets it so the
        // next init records a new start.
        reportLog("2008", "4-5", Long.toString(System.currentTimeMillis() - ttsStartTime), bookId);
        ttsStartTime = 0;
    }

    @Override
    public void onPause() {
        if (ttsNotification != null)
            ttsNotification.onPlayPaused();

        // When a timer is set, the pending stop is cancelled and the time run since resumeTime is
        // added to the stored elapsed total, so onResume posts only the remainder. Example: with
        // 100000 ms already passed and a pause 50000 ms after resume, 150000 is stored.
        int millisecond = ReadSettings.getReadTimer();
        LogUtils.debug(this, "tts onPause:" + millisecond);
        if (millisecond > 0) {
            handler.removeCallbacks(stopTtsRunnable);
            if (timerRunning) {
                int passed = (int) (ReadSettings.getReadTimerPassed() + System.currentTimeMillis() - resumeTime);
                LogUtils.debug(this, "tts onPause passed:" + passed);
                ReadSettings.setReadTimerPassed(passed);
                timerRunning = false;
            }
        }
    }

    /**
     * Requests transient focus on the music stream; only a granted result counts as success, and
     * both init and resume require it.
     */
    private boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onResume() {
        // Without audio focus, nothing further happens: the notification and the timer stay
        // unchanged.
        if (!requestAudioFocus()) {
            return;
        }

        if (ttsNotification != null)
            ttsNotification.onPlayStarted();

        // Any earlier stop is removed first, so at most one timer stop is pending.
        handler.removeCallbacks(stopTtsRunnable);
        // The stop is posted for the time left. Example: a 600000 ms timer with 150000 passed
        // fires stopTtsRunnable 450000 ms later. A zero timer schedules no stop.
        int millisecond = ReadSettings.getReadTimer();
        LogUtils.debug(this, "tts onResume:" + millisecond);
        if (millisecond > 0) {
            int remaining = millisecond - ReadSettings.getReadTimerPassed();
            handler.postDelayed(stopTtsRunnable, remaining);
            resumeTime = System.currentTimeMillis();
            timerRunning = true;
        } else {
            timerRunning = false;
        }
    }

    @Override
    public void onInstalled(boolean result, String message) {
        readActivity.dismissLoading();
        readMenu.updateTtsState(result, message);
    }

    @Override
    public void onInstalling() {
        readMenu.stopTts();
    }


    /**
     * A null message or book id is sent as an empty string.
     */
    private void reportLog(String event, String type, String msg, String bookId) {
        LogItem item = new LogItem(event, type);

        msg = msg == null ? "" : msg;
        bookId = bookId == null ? "" : bookId;

        item.setMsg(msg);
        item.setDid(bookId);
        ReportManager.report(item);
    }

    public void release() {
        // Speech is stopped, the call listener unregistered and focus dropped before the activity
        // reference is cleared.
        if (SpeechHelper.getInstance().isWorking()) {
            SpeechHelper.getInstance().stop();
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        abandonAudioFocus();
        // From here on, onInitFinish returns at once.
        released = true;
        NotificationManager notificationManager = (NotificationManager) readActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The TTS notification is cancelled under the id R.string.plugin_tts, and its action
        // receiver unregistered.
        notificationManager.cancel(R.string.plugin_tts);
        if (ttsNotification != null)
            ttsNotification.hide();
        ttsNotification = null;
        // Pending handler callbacks and messages, including timer stops and delayed auto-read
        // starts, are cleared only when a read menu exists.
        if (readMenu != null) {
            readMenu.release();
            handler.removeCallbacksAndMessages(null);
        }
        // After this, calls that use the activity are not valid.
        readActivity = null;
    }

}

/*
 * Bottom read-menu panel that shows the reading position on a seek bar, with a popup for the
 * percentage and chapter title, and buttons for the previous and next chapter. setBookReader must
 * be called first, because the chapter, visibility and jump paths all read readerApp and
 * shelfBook. Showing the panel calls refreshProgress(true), which stores the current chapter and
 * the bookmark returned by addBookmark, then sizes the seek bar from the current FBView's content
 * id and length. Dragging updates the popup through setPercent, and releasing the thumb posts a
 * seek task to the reader's render thread. Chapter moves go through the chapter reader for
 * chapter-based books, or through the flattened TOC leaves for EPUB.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.NetworkUtils;
import com.wuye.singlebook.R;

import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.M17kPlainTxtBook;
import org.geometerplus.fbreader.book.MTxtBook;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.IChapterReadBook;
import org.geometerplus.zlibrary.core.application.ZLApplication;


/**
 * Acts as its own click, seek bar and undo listener, so all three event sources lead back into the
 * same fields.
 */
public class ReadProgressWidget extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, JumpUndoPopup.JumpUndoListener {

    /**
     * Captured whenever refreshProgress runs with saveBookmark true, as on each show through
     * setVisibility, so they hold the position as it stood when the panel opened.
     */
    Object savedChapter;
    Bookmark bookmark;
    /**
     * 阅读器实例。
     */
    FBReaderApp readerApp;
    /**
     * 书籍实例。
     */
    ShelfItemBook shelfBook;
    /**
     * 拖动条。
     */
    SeekBar seekBar;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whatever thread
     * posts it.
     */
    Handler handler;

    /**
     * Created by the first setPercent call and then reused; it gets this widget as its undo
     * listener.
     */
    JumpUndoPopup progressPopup;
    private Context context;
    private View bottomMask;
    private View bottomLayout;
    /**
     * Flattened TOC leaves used for EPUB chapter moves. The list is built once on the first
     * getNowTocTree call and kept after that; an index into it is what the next and previous TOC
     * tasks receive.
     */
    List<TOCTree> tocTrees;

    public ReadProgressWidget(Context context) {
        super(context);
        initView(context);
    }

    public ReadProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadProgressWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by all three constructors. The bottom layout is measured with unspecified specs
     * before any layout pass, so its natural height can be copied to the night-mode mask and the
     * mask covers exactly that area.
     */
    private void initView(Context ctx) {
        this.context = ctx;
        handler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(ctx).inflate(R.layout.read_menu_jump, this);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_pre_chapter).setOnClickListener(this);
        findViewById(R.id.btn_next_chapter).setOnClickListener(this);
        bottomLayout = findViewById(R.id.read_menu_jump_bottom_layout);
        bottomLayout.measure(0, 0);
        bottomMask = findViewById(R.id.read_menu_jump_bottom_mask);
        // The cast assumes the mask's parent is a FrameLayout; full-width params are created only
        // when the mask has none yet.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomMask.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        params.height = bottomLayout.getMeasuredHeight();
        bottomMask.setLayoutParams(params);
    }

    /**
     * Checked and cleared by onUndo; an undo posts a jump task only while this is true.
     */
    boolean needsReaderRefresh = false;

    /**
     * Set by the owning menu. setPercent places the popup only while this is true, so progress
     * changes made while the menu is hidden update the text without popping anything up.
     */
    private boolean menuShowing = false;

    public void setMenuShowing(boolean menuShowing) {
        this.menuShowing = menuShowing;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre_chapter:
                shiftChapter(false);
                break;
            case R.id.btn_next_chapter:
                shiftChapter(true);
                break;
            default:
                break;
        }
    }

    /**
     * Undo按钮事件。
     */
    @Override
    public void onUndo() {
        // The jump task runs on the reader's render thread, not here. The flag is cleared even
        // when nothing was posted, so a second undo does nothing.
        if (needsReaderRefresh) { //需要刷新
            readerApp.getBookReader().getAnimationManager().postRunnableToRenderThread(new ProgressJumpRunnable(this), true);

        }
        needsReaderRefresh = false; //不需要刷新
    }

    /**
     * 切换上下章节。
     * @param isToNext true为下一章，false为上一章
     */
    private void shiftChapter(boolean isToNext) {
        // With no book loaded the chapter buttons do nothing and show no message.
        if (readerApp == null ||
                readerApp.Model == null ||
                readerApp.Model.Book == null) {
            return;
        }

        // Chapter-based books move through their own chapter reader. The shiftChapterRunnable
        // listener is set on the text view before the move starts, and reaching either end shows a
        // toast instead of moving.
        if (readerApp.Model.Book instanceof IChapterReadBook) {
            BasicChapterReader chapterReader = ((IChapterReadBook) readerApp.Model.Book).getReader();
            if (isToNext) {
                if (chapterReader.hasNextChapter()) {
                    ((FBReaderApp) FBReaderApp.Instance()).getTextView().setOnShiftChapterListener(shiftChapterRunnable);
                    chapterReader.gotoNextChapter(true);
                } else {
                    ToastUtil.show(context, context.getString(R.string.txt_already_last_chapter));
                }
            } else {
                if (chapterReader.hasPreviousChapter()) {
                    ((FBReaderApp) FBReaderApp.Instance()).getTextView().setOnShiftChapterListener(shiftChapterRunnable);
                    chapterReader.gotoPreChapter(true, true);
                } else {
                    ToastUtil.show(context, context.getString(R.string.txt_already_first_chapter));
                }
            }
        } else if (shelfBook.getBookType() == IBookbase.BookType.Type_Epub) {
            // EPUB books have no chapter reader, so they move through the TOC leaves; any other
            // book type ignores the buttons.
            shiftEpubChapter(isToNext);
        }
    }

    /**
     * Finds the index of the leaf being read and posts a task with that index to the render
     * thread. When the position matches no leaf, or the list is empty, it shows the toast for the
     * edge in the requested direction. Example: with 12 leaves at index 11, next shows the
     * last-chapter toast; at index 0, previous shows the first-chapter toast.
     */
    private void shiftEpubChapter(boolean isToNext) {
        Pair<Integer, TOCTree> pair = getNowTocTree();
        if (pair == null || tocTrees == null || tocTrees.size() == 0) {
            if (isToNext) {
                ToastUtil.show(context, context.getString(R.string.txt_already_last_chapter));
            } else {
                ToastUtil.show(context, context.getString(R.string.txt_already_first_chapter));
            }
            return;
        }

        int index = pair.first;
        if (isToNext) {
            if (index == (tocTrees.size() - 1)) {
                ToastUtil.show(context, context.getString(R.string.txt_already_last_chapter));
            } else {
                readerApp.getBookReader().getAnimationManager().postRunnableToRenderThread(new NextTocJumpTask(this, index), true);
            }
        } else {
            if (index == 0) {
                ToastUtil.show(context, context.getString(R.string.txt_already_first_chapter));
            } else {
                readerApp.getBookReader().getAnimationManager().postRunnableToRenderThread(new PreviousTocJumpTask(this, index), true);
            }
        }
    }

    /**
     * A single shared instance, so repeated chapter shifts register the same listener object on
     * the text view.
     */
    private final Runnable shiftChapterRunnable = new ProgressPostTask(this);

    /**
     * 设置阅读器实例和电子书。
     */
    public void setBookReader(FBReaderApp readerApp, ShelfItemBook book) {
        // Must run before the panel is shown or a button is pressed, since most methods
        // dereference these two fields.
        this.readerApp = readerApp;
        this.shelfBook = book;
    }

    /**
     * 设置可见性。
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // Only showing does any work. With no book file, no shelf book or a failed progress
        // refresh, the call returns early and the view keeps its old visibility. Hiding always
        // goes straight to the superclass.
        if (visibility == View.VISIBLE) {
            if (readerApp == null ||
                    readerApp.Model == null ||
                    readerApp.Model.Book == null ||
                    readerApp.Model.Book.File == null) {
                return;
            }
            if (shelfBook == null) {
                return;
            }
            if (!refreshProgress(true)) { //没刷新成功就返回
                return;
            }
            // The mask darkens the bottom bar in night style; in any other style it is removed
            // from layout.
            if (ReadStyle.isNight(ReadSettings.getCurrentStyle())) { //夜间模式
                bottomMask.setVisibility(View.VISIBLE);
            } else {
                bottomMask.setVisibility(View.GONE);
            }
            // A popup left open from an earlier drag is closed when the panel reappears.
            if (progressPopup != null && progressPopup.isShowing()) {
                progressPopup.dismiss();
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * Returns the index and leaf whose dump reference equals the reading TOC reference; the first
     * match wins. It returns null when there is no reference or no match. The leaf list is built
     * lazily from the model's TOC tree and the shelf book, so readerApp and shelfBook must already
     * be set.
     */
    private Pair<Integer, TOCTree> getNowTocTree() {
        Pair<Integer, TOCTree> pair = null;
        if (tocTrees == null) {
            ReadActivity.TocVolumeHelper tocVolumeHelper = new ReadActivity.TocVolumeHelper(readerApp.Model.TOCTree, shelfBook);
            tocTrees = tocVolumeHelper.getLeaves();
        }

        if (tocTrees != null) {
            TOCTree.Reference ref = readerApp.getTextView().getReadingTOCTree();
            if (ref != null) {
                int size = tocTrees.size();
                for (int i = 0; i < size; i++) {
                    TOCTree tree = tocTrees.get(i);
                    if (ref.equals(tree.getDumpReference())) {
                        pair = Pair.create(i, tree);
                        break;
                    }
                }
            }

        }

        return pair;
    }

    /**
     * 获取当前阅读章节。
     */
    Object getChapter() {
        // The result is the reader's current chapter for the two text book types, the current TOC
        // leaf for EPUB, or null otherwise. Its type depends on the book, which is why callers
        // test it with instanceof.
        Object targetChapter = null;
        if (readerApp == null ||
                readerApp.Model == null ||
                readerApp.Model.Book == null) {
            return targetChapter;
        }
        if (readerApp.Model.Book instanceof M17kPlainTxtBook) { //先转变成M17kPlainTxtBook
            M17kPlainTxtBook book = (M17kPlainTxtBook) readerApp.Model.Book;
            if (book.getReader() != null) {
                targetChapter = book.getReader().getReadingChapter();
            }
        } else if (readerApp.Model.Book instanceof MTxtBook) {
            MTxtBook book = (MTxtBook) readerApp.Model.Book;
            if (book.getReader() != null) {
                targetChapter = book.getReader().getReadingChapter();
            }
        } else if (shelfBook.getBookType() == IBookbase.BookType.Type_Epub) {
            Pair<Integer, TOCTree> pair = getNowTocTree();
            if (pair != null) {
                targetChapter = pair.second;
            }
        }
        return targetChapter;
    }
    /**
     * 重置进度。
     */
    private void resetProgress() {//初始化、滑动加载中，显示的进度
        // Used whenever the position can't be read yet. A zeroed, disabled seek bar can't be
        // dragged to a position with no content behind it.
        if (progressPopup != null && progressPopup.isShowing()) {
            progressPopup.dismiss();
        }
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
    }

    /**
     * Returns false and resets the bar when the reader, its text model or the current view is
     * missing, or when the chapter still needs loading tips; setVisibility then leaves the panel
     * unchanged. The popup title is set before these checks, so it updates even when the refresh
     * fails.
     */
    final boolean refreshProgress(boolean saveBookmark) {
        Object chapter = getChapter();
        if (progressPopup != null) {
            progressPopup.setCateTitle(chapter);
        }
        if (readerApp == null || readerApp.BookTextView == null) {
            resetProgress();
            return false;
        }
        if (readerApp.BookTextView.getModel() == null) {
            resetProgress();
            return false;
        }
        FBView currentView = (FBView) ZLApplication.Instance().getCurrentView();
        if (currentView == null) {
            resetProgress();
            return false;
        }
        // This runs after the view checks but before the loading check, so a chapter and bookmark
        // are saved even while the chapter still waits for content.
        if (saveBookmark) { //添加书签
            savedChapter = chapter;
            bookmark = readerApp.addBookmark(10, true, "");
        }

        //loading提示和内容空提示
        if (chapter != null) {
            if (chapter instanceof Chapter) {
                if (currentView.needPainTips((Chapter) chapter)) { //等待获取章节的提示、蒙版
                    resetProgress();
                    return false;
                }
            }
        }
        //进度值、最大值等
        seekBar.setEnabled(true);
        int progress = currentView.getReadContentId(); //当前进度
        int maxLen = currentView.getReadContentLength(); //最大值
        // Clamping keeps the range valid: a negative length becomes 0, and a position past the end
        // is pulled back. For example, id 1200 with length 1000 shows 1000 of 1000.
        if (maxLen < 0) {
            maxLen = 0;
        }
        if (progress > maxLen) {
            progress = maxLen;
        }
        seekBar.setMax(maxLen);
        seekBar.setProgress(progress);
        setPercent(progress);
        return true;
    }

    /**
     * 设置百分比。
     */
    final void setPercent(int percent) {//seekbar拖动过程中设置
        // The percentage is position over max with two decimals, e.g. 250 of 1000 gives "25.00%".
        // With max 0 it shows "0.00%".
        String percentStr = String.format("%1$.2f%%", 100f * percent / Math.max(seekBar.getMax(), 1));
        // After any setPercent call the popup field is non-null.
        if (progressPopup == null) {
            progressPopup = new JumpUndoPopup(context, this);
        }
        progressPopup.setMarkText(percentStr);

        boolean showPop = true;
        if (readerApp == null || readerApp.BookTextView == null) {
            showPop = false;
        }  else if (readerApp.BookTextView.getModel() == null) {
            showPop = false;
        }
        FBView currentView = (FBView) ZLApplication.Instance().getCurrentView();
        if (showPop) {
            Object chapter = getChapter();
            if (currentView == null) {
                showPop = false;
            } else {
                if (chapter != null) {
                    if (chapter instanceof Chapter) {
                        if (currentView.needPainTips((Chapter) chapter)) { //等待获取章节的提示、蒙版
                            showPop = false;
                        }
                    }
                }
            }
        }
        if (showPop) {
            // A popup that is already visible keeps its position; only a hidden one is placed.
            if (progressPopup.isShowing()) {

            } else if (menuShowing){
                // The offset from the bottom is screen height minus this view's top in the window,
                // plus 25 dp, so the popup's bottom sits 25 dp above the panel. Example: screen
                // 1920 px, top at 1500 px and 25 dp as 75 px give an offset of 495.
                int[] xy = new int[2];
                this.getLocationInWindow(xy);
                progressPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        GlobalApp.getInstance().getScreenHeight() - xy[1] + (int) NetworkUtils.dipToPixel(context, 25));
            }
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    public void dismissPopup() {
        if (progressPopup != null && progressPopup.isShowing()) {
            progressPopup.dismiss();
        }
    }

    private void seekToProgress() {
        // The seek runs on the reader's render thread, not on the UI thread where the touch ended.
        readerApp.getBookReader().getAnimationManager().postRunnableToRenderThread(new ProgressSeekTask(this), true);
    }

    /**
     * Created once per widget and held in a field, so each post reuses the same instance.
     */
    final Runnable progressUpdater = new DeferredUpdateTask(this);

    final void reportEvent(String id, String extra, String extra2) {
        // Passes the event id and both extra values straight to ReportManager.
        ReportManager.report(id, extra, extra2);
    }

    /**
     * Like progressUpdater, built once with this widget and kept for reuse.
     */
    final Runnable resetRunnable = new ResetFlagTask(this);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for the setProgress call in refreshProgress alike, because
        // fromUser is ignored. Both paths update the percent text and the chapter title.
        setPercent(progress);
        if (progressPopup != null) {
            progressPopup.setCateTitle(getChapter());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only releasing the thumb moves the book; the positions passed during a drag change only
        // the popup text.
        seekToProgress();
    }

}

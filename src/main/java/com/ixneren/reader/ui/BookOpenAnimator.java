/*
 * Keeps a process-wide selection of shelf books and answers red-dot queries, and, per instance,
 * plays the animation that opens a book from the shelf. openBook copies the tapped cover into a
 * full-screen panel window at the cover's position, zooms the background bitmap and slides the
 * cover for 800 ms, and when the slide ends the listener starts the reading screen. The handler is
 * registered with MessageCenter: message 4215 replays the animation from the cover's current spot
 * after 50 ms, and message 4216 naming another book tears the overlay down. Call release when done
 * so the handler is unregistered and the overlay removed.
 */
package com.ixneren.reader.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixneren.reader.anim.ScaleAnimation;
import com.ixneren.reader.anim.SlideAnimation;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.beans.UserInfo;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.DateUtil;
import com.cysanor.common.utils.MessageCenter;
import com.wuye.singlebook.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 图书打开动画控制器
 */
public class BookOpenAnimator {
    /**
     * Shared by every instance; the add methods check contains first, so a book appears at most
     * once.
     */
    private static Vector<ShelfItemBook> selectedBooks = new Vector<>();
    /**
     * The book whose opening is in progress. It is static, so the handler and listener see it;
     * openBook sets it and runOpenAnimation clears it.
     */
    private static ShelfItemBook animatingBook = null;
    private static ListItem feedInfo = null;

    private IndexActivity activity;
    private BookshelfManager shelfManager;
    private WindowManager windowManager;
    private WindowManager.LayoutParams wmParams;
    private Handler handler;
    private Runnable runnable = new AnimationStepRunnable(this);
    private AbsoluteLayout layout;
    private ImageView coverImage, coverBackground;
    private SlideAnimation coverSlideAnim;
    private ScaleAnimation coverZoomAnim;
    /**
     * Screen x and y of the cover, taken from the shelf item view.
     */
    private int[] coverLocation;
    /**
     * Loaded from ReadSettings on demand and recycled in resetAnimation, so each open reloads it
     * if needed.
     */
    private Bitmap coverBitmap;
    /**
     * Blocks a second openBook until startReading or the end of the slide animation clears it.
     */
    private boolean opening = false;
    private OpenAnimationListener openAnimListener;

    public BookOpenAnimator(IndexActivity activity, BookshelfManager shelfManager) {
        this.activity = activity;
        this.shelfManager = shelfManager;
        windowManager = this.activity.getWindowManager();
        handler = new AnimHandler(this);

        // Lets other code reach this animator through MessageCenter messages; release removes the
        // handler again.
        MessageCenter.addHandler(handler);

        layout = new AbsoluteLayout(activity);

        coverImage = new ImageView(activity);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

        coverBackground = new ImageView(activity);
        coverBackground.setScaleType(ImageView.ScaleType.FIT_XY);

        // A full-screen application panel with a translucent pixel format, so the copied cover can
        // be drawn above the shelf at the same screen position.
        wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .MATCH_PARENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.RGBA_8888);

        coverLocation = new int[2];
    }

    public static void addBook(ShelfItemBook book) {
        if (!selectedBooks.contains(book))
            selectedBooks.add(book);
    }

    public static void addBooks(List<ShelfItemBook> books) {
        if (books == null || books.isEmpty()) return;

        for (ShelfItemBook b : books)
            if (!selectedBooks.contains(b))
                selectedBooks.add(b);
    }

    public static void removeBook(ShelfItemBook book) {
        if (selectedBooks.contains(book))
            selectedBooks.remove(book);
    }

    public static void removeBooks(List<ShelfItemBook> books) {
        selectedBooks.removeAll(books);
    }

    public static boolean containsBook(ShelfItemBook book) {
        return selectedBooks.contains(book);
    }

    /**
     * Unlike Vector.containsAll, this returns false for a null or empty list.
     */
    public static boolean containsAllBooks(List<ShelfItemBook> books) {
        return books != null && !books.isEmpty() && selectedBooks.containsAll(books);
    }

    public static void clearBooks() {
        selectedBooks.clear();
    }

    public static int countBooksInGroup(ShelfGroup group) {
        int count = 0;

        // A null group, or a group with no data, counts 0.
        if (group != null && group.getData() != null && !group.getData().isEmpty()) {
            for (ShelfItemBook book : group.getData()) {
                if (selectedBooks.contains(book)) count += 1;
            }
        }

        return count;
    }

    public static int getBookCount() {
        return selectedBooks.size();
    }

    public static boolean hasIxneRenBook() {
        for (ShelfItemBook book : selectedBooks)
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) return true;

        return false;
    }

    /**
     * True only when the current user is missing or not VIP and at least one selected IxneRen
     * book is not a BaoYue book.
     */
    public static boolean hasIxneRenBookWithoutMembership() {
        boolean mInSite = false;

        UserInfo acc = AccountManager.getInstance().getAccount();
        // A VIP account returns false without scanning the selection.
        if (acc == null || !acc.isVip()) {
            for (ShelfItemBook book : selectedBooks) {
                if (book.getBookType() == IBookbase.BookType.Type_IxneRen && !book.isBaoYueBook()) {
                    mInSite = true;
                    break;
                }
            }
        }

        return mInSite;
    }

    public static List<ShelfItemBook> getSelectedBooks() {
        // Returns a copy, so callers can iterate or change it without touching the shared
        // selection.
        return new ArrayList<>(selectedBooks);
    }

    public static ShelfItemBook getBookAt(int index) {
        // Any index outside 0 to size minus 1 yields null instead of an exception.
        if (index >= 0 && index < selectedBooks.size()) {
            return selectedBooks.get(index);
        }

        return null;
    }

    public static ListItem getFeedInfo() {
        return feedInfo;
    }

    public static void setFeedInfo(ListItem feedInfo) {
        BookOpenAnimator.feedInfo = feedInfo;
    }

    /**
     * 是否显示消息中心小红点
     */
    public static boolean hasMsgRedDot() {
        AppFeedsInfo appFeedsInfo = GlobalApp.getInstance().getAppFeedsInfo();
        List<List<SlideFrameModuleItem>> slideFrameList = GlobalApp.getInstance().getSlideFrameModules();
        List<List<SlideFrameModuleItem>> itemList = new ArrayList<>();

        if (slideFrameList != null && !slideFrameList.isEmpty())
            itemList.addAll(slideFrameList);

        boolean pendingFlag = GlobalApp.getInstance().isPendingFlag();
        boolean flag = appFeedsInfo != null && appFeedsInfo.isMsgCenterRedDotFlag();

        // 主框模块
        if (slideFrameList != null && !flag) {
            // The loops run only while the feeds flag is false. Any item with a red dot sets the
            // flag, and so does pendingFlag, but only if at least one item exists: a true
            // pendingFlag with empty module lists still returns false.
            for (List<SlideFrameModuleItem> itemModuleInfo : itemList) {
                for (SlideFrameModuleItem item : itemModuleInfo) {
                    boolean rf = flag || item.isShowRedDot() || pendingFlag;
                    flag = flag || rf;
                    if (flag) break;
                }
            }
        }

        return flag;
    }

    /**
     * 是否显示免费频道小红点
     */
    public static boolean hasFreeChannelRedDot() {
        AppFeedsInfo info = GlobalApp.getInstance().getAppFeedsInfo();

        if (info != null && info.isFreeChannelRedDotFlag()) {
            Date s = DateUtil.parse(info.getFreeChannelStartTime(), "yyyy-MM-dd HH:mm:ss");
            Date e = DateUtil.parse(info.getFreeChannelEndTime(), "yyyy-MM-dd HH:mm:ss");
            Date c = new Date(System.currentTimeMillis());

            // Both comparisons are strict, so the dot shows only between the start and end times,
            // never exactly at either.
            if (c.before(e) && c.after(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unregisters the handler, drops its pending steps, detaches the overlay and drops view and
     * activity references; the animator should not be used after this call.
     */
    public void release() {
        MessageCenter.removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
        resetAnimation();

        coverZoomAnim = null;
        coverSlideAnim = null;
        coverBackground = null;
        coverImage = null;
        activity = null;
    }

    /**
     * Run from the runnable that message 4215 schedules. It looks the shelf view up again, so the
     * replay starts from where the cover is now.
     */
    final void runOpenAnimation() {
        if (animatingBook == null) {
            resetAnimation();
            return;
        }

        BookshelfItemView iv = activity.findShelfItemView(animatingBook);
        // Cleared before replaying, so a later step with no book tears the overlay down instead of
        // playing again.
        animatingBook = null;

        if (iv == null) {
            resetAnimation();
        } else {
            coverLocation = iv.getCoverLocation();

            // If either animation is missing or cancelled, the overlay is left as it is and
            // nothing is replayed.
            if (coverZoomAnim == null || coverZoomAnim.isCancelled() || coverSlideAnim == null || coverSlideAnim.isCancelled()) {
                return;
            }

            // Both image views get the same params object, so the background and the cover stay
            // aligned at the new location.
            AbsoluteLayout.LayoutParams rp = (AbsoluteLayout.LayoutParams) coverImage.getLayoutParams();
            rp.x = coverLocation[0];
            rp.y = coverLocation[1];
            coverImage.setLayoutParams(rp);
            coverBackground.setLayoutParams(rp);

            coverZoomAnim.rewind();
            coverZoomAnim.setStartPosition(coverLocation[0], coverLocation[1]);
            coverBackground.startAnimation(coverZoomAnim);

            coverSlideAnim.rewind();
            coverSlideAnim.setStartPosition(coverLocation[0], coverLocation[1]);
            coverImage.startAnimation(coverSlideAnim);
        }
    }

    public void openBook(ShelfItemBook book) {
        // A still-attached overlay means an earlier animation was not torn down, so a new open is
        // ignored until then.
        if (opening || layout.getParent() != null) return;

        animatingBook = null;

        if (book == null)
            return;

        // Gift books open a web page with no animation and never set opening, but they still
        // update their last-read time on the shelf.
        if (book.getBookType() == IBookbase.BookType.Type_Gift) {
            WebPageLauncher.openGiftBook(activity, book.getBookId());

            book.setLastReadDate(System.currentTimeMillis());
            shelfManager.refreshBook(book);
            return;
        }

        opening = true;

        if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
            ReportManager.report("2001", "1-43", null);
        }

        animatingBook = book;

        BookshelfItemView iv = activity.findShelfItemView(book);

        // With no visible shelf item, the reading screen opens at once, without the animation.
        if (iv == null) {
            startReading(book, false);
        } else {
            Pair<Integer, Integer> szCover = iv.getCoverSize();
            coverLocation = iv.getCoverLocation();

            coverImage.setImageDrawable(iv.getCover());
            if (coverBitmap == null || coverBitmap.isRecycled()) {
                coverBitmap = ReadSettings.getOpenBookBitmap();
            }
            coverBackground.setImageBitmap(coverBitmap);

            // Both views share these params at the cover's size and position; the background is
            // added first, so the cover draws above it.
            AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(szCover.first, szCover.second, coverLocation[0], coverLocation[1]);

            windowManager.addView(layout, wmParams);
            layout.addView(coverBackground, p);
            layout.addView(coverImage, p);

            // Must run after coverLocation is set, because both animations are built from it.
            prepareAnimations(szCover.first, szCover.second);

            // Clearing first drops any animation still attached to the views before the new one
            // starts.
            coverBackground.clearAnimation();
            coverBackground.startAnimation(coverZoomAnim);
            coverImage.clearAnimation();
            coverImage.startAnimation(coverSlideAnim);
        }
    }

    private void startReading(ShelfItemBook book, boolean animation) {
        Intent i = ReadActivity.createReadIntent(activity.getApplicationContext(), book);
        // The extra and the transition override are set only for the animated path.
        if (animation)
            i.putExtra("key_open_animation", true);

        activity.startActivity(i);
        if (animation)
            activity.overridePendingTransition(R.anim.anim_act_keep, R.anim.anim_act_keep);

        // The read date is updated on animatingBook, which openBook set to this same book before
        // calling here.
        animatingBook.setLastReadDate(System.currentTimeMillis());
        shelfManager.refreshBook(book);
        // Clearing opening here lets the next openBook run once the read screen has been started.
        opening = false;
    }

    private void prepareAnimations(int w, int h) {
        if (openAnimListener == null)
            openAnimListener = new OpenAnimationListener();

        AccelerateDecelerateInterpolator ip = new AccelerateDecelerateInterpolator();

        // Scale factors that stretch the cover to the full screen. For example, a 1080 by 1920
        // screen with a 180 by 240 cover gives sw 6.0 and sh 8.0.
        float sw = (float) GlobalApp.getInstance().getScreenWidth() / (float) w;
        float sh = (float) GlobalApp.getInstance().getScreenHeight() / (float) h;

        coverZoomAnim = null;
        coverZoomAnim = new ScaleAnimation(coverLocation[0], coverLocation[1], sw, sh, false);
        coverZoomAnim.setInterpolator(ip);
        // Both animations use the same duration and interpolator so they finish together, and
        // fill-after holds their last frame until teardown.
        coverZoomAnim.setDuration(800);
        coverZoomAnim.setFillAfter(true);

        coverSlideAnim = null;
        coverSlideAnim = new SlideAnimation(0, -145, coverLocation[0], coverLocation[1], sw, sh, false);
        coverSlideAnim.setInterpolator(ip);
        coverSlideAnim.setDuration(800);
        coverSlideAnim.setFillAfter(true);
        // Only the slide animation has the listener, so its end alone moves the open on to the
        // reading screen.
        coverSlideAnim.setAnimationListener(openAnimListener);
    }

    private void resetAnimation() {
        try {
            // The bitmap is detached from the view before it is recycled, so the view never draws
            // a recycled bitmap.
            coverBackground.setImageBitmap(null);

            if (coverBitmap != null && !coverBitmap.isRecycled())
                coverBitmap.recycle();

            coverBitmap = null;

            // An exception at any step, such as removing a layout that is not attached, skips the
            // remaining steps and is swallowed.
            windowManager.removeView(layout);
            layout.removeAllViews();

            coverSlideAnim = null;
            coverZoomAnim = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Static, and holding the animator only through a SoftReference, so the queued handler does
     * not keep the animator alive; it runs on the main looper because it touches views.
     */
    static class AnimHandler extends Handler {
        private SoftReference<BookOpenAnimator> ownerRef;

        AnimHandler(BookOpenAnimator owner) {
            super(Looper.getMainLooper());
            ownerRef = new SoftReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BookOpenAnimator owner = ownerRef == null ? null : ownerRef.get();
            if (owner == null)
                return;

            switch (msg.what) {
                case 4215:
                    // The 50 ms delay is applied before runOpenAnimation runs on the main thread.
                    owner.handler.postDelayed(owner.runnable, 50);
                    break;
                case 4216:
                    Object o = msg.obj;                 // ShelfItemBook
                    // Tears down only when an open is pending and the message names a different
                    // book; a message for the same book, or with no book, leaves the animation
                    // running.
                    if (animatingBook != null && o != null && o instanceof ShelfItemBook && !animatingBook.equals(o))
                        owner.resetAnimation();
                    break;
            }
        }
    }

    class OpenAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Cleared first, so openBook is allowed again whatever happens next.
            opening = false;

            // A null slide animation means resetAnimation already ran, so there is nothing left to
            // finish.
            if (coverSlideAnim == null)
                return;

            if (coverZoomAnim.isCancelled()) {
                resetAnimation();
            } else {
                if (coverZoomAnim.isCancelled() || animatingBook == null)
                    return;

                // The shelf is scrolled to the top before the reading screen starts.
                activity.scrollToTop();
                startReading(animatingBook, true);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}

/*
 * Renders one bookshelf cell and binds a ListItem into it: a cover, a corner flag, a download
 * progress bar, a name, a selection checkbox and a count badge. setShelfItem stores the item and
 * calls refresh, which resets every indicator and then dispatches on the item's runtime type to
 * the add-book, ad, group or book binding. Covers come from CoverHelper's cache when available;
 * otherwise a placeholder is shown and the cover is fetched asynchronously with a listener tied to
 * this view. layoutByScale sizes the cell and its children as fractions of the screen width. The
 * static hiddenShelfItem holds the item of the cell most recently made invisible, which the drag
 * layout does to the cell it lifts.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.generalize.model.GeneralizeItem;
import com.ixneren.reader.ui.BookOpenAnimator;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.NameOnlyItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.List;

public class BookshelfItemView extends FrameLayout implements View.OnClickListener {
    /**
     * Shared by every instance. Only setVisibility writes it: INVISIBLE stores the item, and
     * VISIBLE clears it only when this view's item matches.
     */
    public static ListItem hiddenShelfItem = null;
    ListItem shelfItem;
    RoundedImageView coverView;
    private int screenWidth;
    private Context context;

    private View coverLayout;
    private ImageView flagView;
    private View downloadLayout;
    private TextView downloadProgressText;
    private ProgressBar downloadProgressBar;
    private TextView nameView;
    private TextView numView;
    private CheckBox checkBox;
    private int checkBoxSize;

    /**
     * Read only while binding, so a change takes effect on the next refresh or setShelfItem.
     */
    private boolean selectMode = false;

    public BookshelfItemView(Context context) {
        super(context);

        init(context);
    }

    public BookshelfItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public BookshelfItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Called from every constructor before anything else, because every other method dereferences
     * the child views found here.
     */
    private void init(Context context) {
        this.context = context;
        {
            // Captured once, so layoutByScale always scales against the width known at
            // construction.
            screenWidth = GlobalApp.getInstance().getScreenWidth();
            LayoutInflater.from(this.context).inflate(R.layout.wgt_bookshelf_item_layout, this);
            coverLayout = findViewById(R.id.wgt_bookshelf_item_cover_layout);
            coverView = (RoundedImageView) findViewById(R.id.wgt_bookshelf_item_cover_view);
            flagView = (ImageView) findViewById(R.id.wgt_bookshelf_item_flag_view);

            downloadLayout = findViewById(R.id.wgt_bookshelf_item_download_layout);
            downloadProgressText = (TextView) findViewById(R.id.wgt_bookshelf_item_download_progress_tv);
            downloadProgressBar = (ProgressBar) findViewById(R.id.wgt_bookshelf_item_download_progress_bar);

            nameView = (TextView) findViewById(R.id.wgt_bookshelf_item_name_view);
            // Used to centre the checkbox and badge on the cover's corner, and as the default size
            // in applyMargins.
            checkBoxSize = getResources().getDimensionPixelSize(R.dimen.shelf_item_checkbox_size);
            checkBox = (CheckBox) findViewById(R.id.wgt_bookshelf_item_checkbox);
            numView = (TextView) findViewById(R.id.wgt_bookshelf_item_num_view);
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Measured sizes are zero until the view has been through a measure pass.
     */
    public Pair<Integer, Integer> getCoverSize() {
        return Pair.create(coverView.getMeasuredWidth(), coverView.getMeasuredHeight());
    }

    public Drawable getCover() {
        return coverView.getDrawable();
    }

    /**
     * Window coordinates include the status bar. BookshelfLayout subtracts it when it uses such
     * values.
     */
    public int[] getCoverLocation() {
        int[] location = new int[2];
        coverView.getLocationInWindow(location);
        return location;
    }

    public void setSelectMode(boolean select) {
        selectMode = select;
    }

    /**
     * Worked example with screenWidth 1080 and scales 0.25, 0.2 and 0.02: the cell is 270 wide,
     * the cover is 216x302 (216 x 1.4 = 302.4, truncated), the side margins are 21, the top margin
     * is 56 and the bottom margin is 28.
     */
    public void layoutByScale(float widthScale, float coverWidthScale, float topMarginScale) {
        // The cast requires AbsListView params. Params of any other LayoutParams subclass throw
        // ClassCastException.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)getLayoutParams();
        int width = (int) (screenWidth * widthScale);
        if(layoutParams == null){
            layoutParams = new AbsListView.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = width;
        }
        this.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)coverLayout.getLayoutParams();
        int coverWidth = (int)(screenWidth * coverWidthScale), coverHeight = (int)(coverWidth * 1.4);
        int topMarginInt = (int) (screenWidth * topMarginScale);
        int lefRightMargin = topMarginInt;
        // The compound assignment casts the double product back to int, so 21 x 2.7 = 56.7 becomes
        // 56.
        topMarginInt *= 2.7;
        int bottomMargin = (int) (topMarginInt * 0.5);
        if (params == null) {
            params = new FrameLayout.LayoutParams(coverWidth, coverHeight);
        } else {
            params.width = coverWidth;
            params.height = coverHeight;
        }
        params.topMargin = topMarginInt;
        params.leftMargin = lefRightMargin;
        params.rightMargin = lefRightMargin;
        params.bottomMargin = bottomMargin;
        coverLayout.setLayoutParams(params);

        // The image view gets the same size as its container, so the cover fills the frame.
        params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(coverWidth, coverHeight);
        } else {
            params.width = coverWidth;
            params.height = coverHeight;
        }
        coverView.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) nameView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(coverWidth, LayoutParams.WRAP_CONTENT);
        } else {
            params.width = coverWidth;
        }
        // The name sits below the cover: 56 + 28 + 302 = 386 in the example.
        params.topMargin = topMarginInt + bottomMargin + coverHeight;
        params.leftMargin = lefRightMargin;
        params.rightMargin = lefRightMargin;
        params.bottomMargin = (int) (bottomMargin * 0.5);
        nameView.setLayoutParams(params);

        // Pulls the checkbox and badge up and right by half a checkbox so their centres sit on the
        // cover's top-right corner, clamped at 0. With checkBoxSize 40: a top of 56 gives 36, and
        // a side of 20 gives 0.
        int mcbTopMarginInt = topMarginInt <= (checkBoxSize / 2) ? 0 : (topMarginInt - checkBoxSize / 2);
        int mcbRightMarginInt = lefRightMargin <= (checkBoxSize / 2) ? 0 : (lefRightMargin - checkBoxSize / 2);
        applyMargins(mcbTopMarginInt, mcbRightMarginInt, checkBox);
        applyMargins(mcbTopMarginInt, mcbRightMarginInt, numView);
    }

    /**
     * Keeps any existing width and height. checkBoxSize is used only when the view has no params
     * yet.
     */
    private void applyMargins(int mcbTopMarginInt, int mcbRightMarginInt, View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(checkBoxSize, checkBoxSize);
        }
        params.topMargin = mcbTopMarginInt;
        params.rightMargin = mcbRightMarginInt;
        view.setLayoutParams(params);
    }

    /**
     * refresh calls shelfItem.getName() immediately, so a null item throws NullPointerException.
     */
    public void setShelfItem(ListItem shelfItem) {
        this.shelfItem = shelfItem;
        refresh();
    }

    private void showAddNewBookCover() {
        coverView.setImageResource(R.drawable.rv3_shelf_add_new_book_bg);
    }

    private void showAdCover() {
        loadDefaultCover();
    }

    /**
     * A non-empty group loads its own cover, then requests up to the first four member covers that
     * are not yet cached. Each request uses imageLoadingListener. The loop walks a copy of the
     * group's list, not the list itself.
     */
    private void bindShelfGroup() {
        final ShelfGroup shelfGroup = (ShelfGroup) shelfItem;
        if (shelfGroup.isEmptyGroup()) {
            coverView.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
        } else {
            loadCover(GlobalApp.getInstance().getBookCoverOptions());
            if (shelfGroup.getData() != null) {
                List<ShelfItemBook> shelfItemBooks = new ArrayList<ShelfItemBook>();
                shelfItemBooks.addAll(shelfGroup.getData());
                int i = 0;
                for (ShelfItemBook shelfItemBook : shelfItemBooks) {
                    // i counts cached members too, so only the first four members are ever
                    // examined.
                    if (i >= 4) {
                        break;
                    }
                    if (!CoverHelper.isCoverCached(shelfItemBook)) {
                        ImageLoader.getInstance().loadImage(shelfItemBook.getCover(), CoverHelper.getCoverImageSize(),
                                GlobalApp.getInstance().getDefaultCoverOptions(), imageLoadingListener);
                    }
                    ++i;
                }
                shelfItemBooks.clear();
            }
        }

        if (selectMode) {
            // In select mode the badge shows how many of the group's books are selected, capped at
            // 99. With zero selected it stays hidden, because refresh already hid it.
            int selected = BookOpenAnimator.countBooksInGroup(shelfGroup);
            if (selected > 0) {
                numView.setText(Integer.toString(selected > 99 ? 99 : selected));
                numView.setVisibility(View.VISIBLE);
            }
        } else {
            if (shelfGroup.getUpdateNum() > 0) {
                // 150 updates display "99", 5 displays "5", and 0 hides the badge.
                numView.setText("" + (shelfGroup.getUpdateNum() < 100 ? shelfGroup.getUpdateNum() : 99));
                numView.setVisibility(VISIBLE);
            } else {
                numView.setVisibility(GONE);
            }
        }
    }

    private void bindShelfBook() {
        final ShelfItemBook shelfItemBook = (ShelfItemBook) shelfItem;
        IBookbase.BookType bookType = shelfItemBook.getBookType();
        if (selectMode) {
            checkBox.setVisibility(View.VISIBLE);
            // The checkbox mirrors whether BookOpenAnimator currently holds this book.
            checkBox.setChecked(BookOpenAnimator.containsBook(shelfItemBook));
        } else {
            checkBox.setVisibility(View.GONE);
        }

        if (IBookbase.BookType.Type_IxneRen.equals(bookType)) {
            // 立即显示默认封面
            loadDefaultCover();

            // 1. 在下载列表中能找到该书, 且具备一定的进度, 则设置为显示进度
            // 2. 在下载列表中找不到该书, 或具备未下载, 则不显示进度
            DownloadState downloadState = IndexActivity.getDownloadState(shelfItemBook.getBookId());
            // Requiring total > 0 avoids division by zero. Integer division truncates, so 37 of
            // 120 gives 3700 / 120 = 30 and shows "30%".
            if (downloadState != null && downloadState.getTotal() > 0) {
                int progress = downloadState.getDownloaded() * 100 / downloadState.getTotal();
                downloadLayout.setVisibility(View.VISIBLE);
                downloadProgressText.setText(progress + "%");
                downloadProgressBar.setProgress(progress);
            }

            // The checkbox and badge receive identical margins in layoutByScale, so the badge and
            // flag appear only outside select mode.
            if(!selectMode) {
                // 显示小红点?
                if (BookshelfManager.getInstance().getBookInfoMesg(shelfItemBook.getBookId()) != null) {
                    // A pending message for the book takes priority over the unread count. The
                    // badge shows no text and the alternate background, which refresh restores
                    // next time.
                    numView.setText("");
                    numView.setBackgroundResource(R.drawable.rv3_num_tan_bg);
                    numView.setVisibility(View.VISIBLE);
                } else {
                    final int unreadChapter = shelfItemBook.getNewChapterCount();
                    if (unreadChapter > 0) {
                        // Values of 100 or more show "99". Zero or less hides the badge.
                        numView.setText("" + (unreadChapter >= 100 ? 99 : unreadChapter));
                        numView.setBackgroundResource(R.drawable.rv3_num_bg);
                        numView.setVisibility(View.VISIBLE);
                    } else {
                        numView.setVisibility(View.GONE);
                    }
                }
                // 显示宝月书?
                if (shelfItemBook.isBaoYueBook()) {
                    flagView.setVisibility(View.VISIBLE);
                    flagView.setImageResource(R.drawable.icon_bookmark_vip);
                }
            }
        } else if (IBookbase.BookType.Type_Epub.equals(bookType)) {
            // EPUB and TXT books use fixed drawables and never request a cover image.
            coverView.setImageResource(R.drawable.rv3_default_cover_epub);
        } else if (IBookbase.BookType.Type_Txt.equals(bookType)) {
            coverView.setImageResource(R.drawable.rv3_default_cover_txt);
        } else if (IBookbase.BookType.Type_Gift == bookType) {
            loadDefaultCover();
        }
    }

    /**
     * Resets every indicator, the badge background and the cover first, because an AbsListView
     * reuses cells and state from the previous item would otherwise remain.
     */
    public void refresh() {
        downloadLayout.setVisibility(GONE);
        flagView.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        numView.setVisibility(GONE);
        numView.setBackgroundResource(R.drawable.rv3_num_bg);
        coverView.setImageBitmap(null);
        String shelfName = shelfItem.getName();
        // Only ad items get the fixed label when they have no name. Other types show whatever name
        // they have.
        if(TextUtils.isEmpty(shelfName) && shelfItem instanceof GeneralizeItem){
            shelfName = "广告";
        }
        nameView.setText(shelfName);
        // An item matching none of these types keeps just its name and a blank cover.
        if (shelfItem instanceof NameOnlyItem) {
            showAddNewBookCover();
        } else if (shelfItem instanceof GeneralizeItem) {
            showAdCover();
        } else if (shelfItem instanceof ShelfGroup) {
            bindShelfGroup();
        } else if (shelfItem instanceof ShelfItemBook) {
            bindShelfBook();
        }
    }

    public ListItem getShelfItem() {
        return shelfItem;
    }

    final void loadDefaultCover() {
        loadCover(GlobalApp.getInstance().getDefaultCoverOptions());
    }

    /**
     * Uses a cached, unrecycled bitmap directly. Otherwise it shows the placeholder, then loads
     * IxneRen books through CoverHelper and everything else through ImageLoader with the caller's
     * options: group options for groups, default options elsewhere.
     */
    private void loadCover(DisplayImageOptions options) {
        Bitmap bitmap = CoverHelper.getCachedCover(shelfItem);
        if (bitmap == null || bitmap.isRecycled()) {
            coverView.setImageResource(R.drawable.rv3_default_cover_ixneren);
            if(shelfItem instanceof ShelfItemBook && ((ShelfItemBook) shelfItem).getBookType() == IBookbase.BookType.Type_IxneRen){
                CoverHelper.loadBookCover((ShelfItemBook)shelfItem, imageLoadingListener);
            }else {
                ImageLoader.getInstance().loadImage(shelfItem.getCover(), CoverHelper.getCoverImageSize(), options, imageLoadingListener);
            }
        } else {
            coverView.setImageBitmap(bitmap);
        }
    }

    /**
     * Field initialisers run before the constructor body, so the listener exists by the time any
     * binding happens.
     */
    private ImageLoadingListener imageLoadingListener = new CoverLoadListener(this);

    /**
     * GONE leaves hiddenShelfItem unchanged. Only INVISIBLE and VISIBLE affect it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == INVISIBLE) {
            hiddenShelfItem = shelfItem;
        } else if (visibility == VISIBLE) {
            if (isSameShelfItem()) {
                hiddenShelfItem = null;
            }
        }
    }

    /**
     * Requires the same simple class name as well as equals, so items of different types never
     * match even if equals would say so.
     */
    public boolean isSameShelfItem() {
        return shelfItem != null && hiddenShelfItem != null &&
                shelfItem.getClass().getSimpleName().equals(hiddenShelfItem.getClass().getSimpleName())
                && shelfItem.equals(hiddenShelfItem);
    }
}

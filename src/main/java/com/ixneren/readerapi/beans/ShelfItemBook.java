/*
 * Describes one book on the shelf, stored in t_shelf_books by ORMLite with the book id as primary
 * key. Besides the persisted metadata it derives display values: the cover URL, a fallback cover
 * drawable by book type, an author name with a placeholder, and a read-progress text from a 0 to
 * 10000 percent value. Two books are equal when their types match and their ids match ignoring
 * case. ShelfGroup relies on this equality in its list operations and reads each book's group id
 * and new chapter count.
 */
package com.ixneren.readerapi.beans;

import com.ixneren.reader.util.PinYinUtil;
import com.ixneren.readerapi.network.UrlManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.wuye.singlebook.R;

import java.io.Serializable;

@DatabaseTable(tableName = "t_shelf_books")
public class ShelfItemBook implements IBookbase, Serializable {

    private static final long serialVersionUID = -2987034679391174265L;

    /**
     * Ints default to 0, so a book whose flag was never set counts as auto-buy on.
     */
    public static final int AUTO_BUY_NEXT_YES = 0; // 自动购买下一章开启
    public static final int AUTO_BUY_NEXT_NO = 1; // 自动购买下一章关闭
    public static final int AUTO_BUY_NEXT_DISABLE = 2; // 该书不支持自动购买下一章

    @DatabaseField
    private int autoBuyNextFlag;

    public void setAutoBuyNextFlag(int flagYes) {
        autoBuyNextFlag = flagYes;
    }

    public int getAutoBuyNextFlag() {
        return autoBuyNextFlag;
    }

    @DatabaseField
    protected long mGroupId = ShelfGroup.DEFAULT_GROUP_ID;

    @DatabaseField
    protected BookType mType = BookType.Type_IxneRen;

    @DatabaseField
    private String mBookName;

    //阅读百分比0~10000
    @DatabaseField
    private int mReadPercent = 0;

    @DatabaseField
    private String mAuthorId;

    @DatabaseField
    private String mAuthorName;

    @DatabaseField
    private String mCoverUrl;

    @DatabaseField
    private int mNewChapterCnt;

    /**
     * Set when the object is created; getDate returns it as the last read time.
     */
    @DatabaseField
    private long mLastReadTime = System.currentTimeMillis();

    @DatabaseField
    private String mLastUpdateChapterId;

    /**
     * 是否是包月书
     */
    @DatabaseField
    private boolean mBaoyueFlag;

    /**
     * Primary key; defaults to "" and is compared ignoring case in equals.
     */
    @DatabaseField(id = true)
    private String mBookId = "";

    @DatabaseField
    private int sort;

    @DatabaseField
    private String ntime;

    /**
     * Not persisted; getPinYinHeadChar fills it lazily.
     */
    private String mNameHeadChar = null;


    public ShelfItemBook(BookType type) {
        mType = type;
    }

    public ShelfItemBook() {
    }

    public void setBaoyueFlag(boolean mBaoyueFlag) {
        this.mBaoyueFlag = mBaoyueFlag;
    }

    /**
     * 是否是包月书
     *
     * @return true 包月书 false 其他书
     */
    public boolean isBaoYueBook() {
        return mBaoyueFlag;
    }

    public void setCover(String cover) {
        mCoverUrl = cover;
    }

    public void setBookType(BookType type) {
        mType = type;
    }

    public void setGroupId(long mGroupId) {
        this.mGroupId = mGroupId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    @Override
    public String getName() {
        return mBookName;
    }

    public void setName(String name) {
        mBookName = name;
    }

    public String getNtime() {
        return ntime;
    }

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }


    public int getReadPercent() {
        return mReadPercent;
    }

    public void setReadPercent(int percent) {
        this.mReadPercent = percent;

    }

    @Override
    public String getCover() {
        if (mCoverUrl != null && (mCoverUrl.startsWith("http://")
                || mCoverUrl.startsWith("assets://") || mCoverUrl.startsWith("https://"))) {
            return mCoverUrl;
        } else {
            return UrlManager.getBookCoverImg(mCoverUrl, getBookId());
        }
    }

    public String getFullCover() {
        return mCoverUrl;
    }


    public int getCoverResourceId() {
        // Only epub and txt books have a bundled default cover; other types return 0.
        if (BookType.Type_Epub.equals(mType)) {
            return R.drawable.rv3_default_cover_epub;
        } else if (BookType.Type_Txt.equals(mType)) {
            return R.drawable.rv3_default_cover_txt;
        }
        return 0;
    }

    public void setAuthorId(String authorId) {
        this.mAuthorId = authorId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorName(String author) {
        this.mAuthorName = author;
    }

    public String getAuthorName() {
        // A null or empty author name shows as "未知".
        if (mAuthorName == null || mAuthorName.length() < 1) {
            return "未知";
        } else {
            return mAuthorName;
        }
    }

    public BookType getBookType() {
        return this.mType;
    }

    /**
     * 设置上次阅读的时间戳
     */
    public void setLastReadDate(long readdate) {
        mLastReadTime = readdate;
    }

    /**
     * 获取上次阅读的时间戳
     */
    @Override
    public long getDate() {
        return mLastReadTime;
    }

    @Override
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getBookId() {
        return this.mBookId;
    }

    public void setBookId(String bookId) {
        this.mBookId = bookId;
    }

    public String getDesc() {
        int percent = getReadPercent();

        // Read percent is in hundredths of a percent: 10000 and above reads as finished, 0 and
        // below as unread, and 4567 formats as "已读:45.67%".
        if (percent >= 10000) {
            return "已读完";
        } else if (percent <= 0) {
            return "未读";
        } else {
            return "已读:" + String.format("%.02f", percent / 100f) + "%";
        }
    }

    public int getNewChapterCount() {
        return mNewChapterCnt;
    }

    public void setNewChapterCount(int count) {
        mNewChapterCnt = count;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        else if (o instanceof ShelfItemBook) {
            // Type is compared first, so the same id under two book types gives two different
            // books.
            boolean res = getBookType() == ((ShelfItemBook) o).getBookType();
            if (res) {
                String anotherBook = ((ShelfItemBook) o).getBookId();
                return mBookId.equalsIgnoreCase(anotherBook);
            }
        }
        return false;
    }

    @Override
    public String getPinYinHeadChar() {
        // Cached after the first call; setName leaves the cached value in place.
        if (mNameHeadChar == null)
            mNameHeadChar = PinYinUtil.getHeadChar(mBookName);
        return mNameHeadChar;
    }

    public String getLastUpdateChapterId() {
        // Falls back to "0" when no chapter id is stored.
        return mLastUpdateChapterId == null ? "0" : mLastUpdateChapterId;
    }

    public void setLastUpdateChapterId(String chapterId) {
        mLastUpdateChapterId = chapterId;
    }

    @Override
    public String toString() {
        return "ShelfItemBook [mGroupId=" + mGroupId + ", mType=" + mType
                + ", mBookName=" + mBookName + ", mReadPercent="
                + mReadPercent + ", mAuthorId=" + mAuthorId + ", mAuthorName="
                + mAuthorName + ", mCoverUrl=" + mCoverUrl
                + ", mNewChapterCnt=" + mNewChapterCnt + ", mLastReadTime="
                + mLastReadTime + ", mBookId=" + mBookId
                + ", mLastUpdateChapterId=" + mLastUpdateChapterId
                + ", mBaoyueFlag=" + mBaoyueFlag + ", mNameHeadChar="
                + mNameHeadChar + "]";
    }

    public LabelInfo getSimpleBook() {
        LabelInfo book = new LabelInfo();
        // The book id goes into subtitle and the name into title.
        book.subtitle = getBookId();
        book.title = getName();
        return book;
    }

}

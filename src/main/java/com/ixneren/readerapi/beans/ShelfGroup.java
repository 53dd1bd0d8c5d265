/*
 * Models a named bookshelf group stored in t_shelf_group, whose book list lives only in memory.
 * Books added through addData get their group id set to this group's id, and the list then feeds
 * the count text, the summed new chapter count and the sort key. Groups compare by id alone, and
 * the default group uses id -1. Clone gives a copy with its own list that holds the same book
 * objects.
 */
package com.ixneren.readerapi.beans;

import com.ixneren.reader.util.PinYinUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

@DatabaseTable(tableName = "t_shelf_group")
public class ShelfGroup implements ListItem, Serializable {

    public static final long DEFAULT_GROUP_ID = -1L;

    private static final long serialVersionUID = 9115013096657870509L;

    /**
     * ORMLite generates this id on insert; equals and getCover rely on it.
     */
    @DatabaseField(generatedId = true)
    private long mId = 0;

    @DatabaseField(canBeNull = false)
    private String mName;

    @DatabaseField
    private long mCreateDate = 0;

    /**
     * Not a DatabaseField, so the book list is not read back from the table with the group.
     */
    private List<ShelfItemBook> mData = new ArrayList<ShelfItemBook>();

    private String mNameHeadChar = null;


    public List<ShelfItemBook> getData() {
        return mData;
    }

    public void clearAllBooks() {
        mData.clear();
    }

    public boolean removeBook(ShelfItemBook book) {
        boolean ret = mData.contains(book);
        if (ret) {
            // Removes only the first entry equal to the book.
            mData.remove(mData.indexOf(book));
        }
        return ret;
    }

    public void removeBooks(List<ShelfItemBook> books) {
        mData.removeAll(books);
    }

    /**
     * Entries equal to the extras are removed first, so a book already present moves to the end
     * instead of appearing twice; equality follows ShelfItemBook.equals, which means the same type
     * and the same id ignoring case.
     */
    public void addData(List<ShelfItemBook> extras) {

        mData.removeAll(extras);

        for (ShelfItemBook book : extras) {
            book.setGroupId(mId);
        }

        mData.addAll(extras);
    }

    public boolean contains(ShelfItemBook book) {
        if (mData == null) {
            return false;
        }
        return mData.contains(book);
    }

    public void addData(ShelfItemBook data) {
        data.setGroupId(mId);
        mData.add(data);
    }

    public void addData(ShelfItemBook data, int index) {
        data.setGroupId(mId);
        mData.add(index, data);
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getId() {
        return mId;
    }


    public void setId(long id) {
        this.mId = id;
    }

    public String getDesc() {
        return "共" + mData.size() + "本";
    }

    @Override
    public String getCover() {
        // Builds a key such as "group_5" from the id.
        return "group_" + getId();
    }

    public int getCoverResourceId() {
        return 0;
    }

    /**
     * Sums each book's new chapter count under a lock on the list; if the list still changes
     * during the loop, the exception is printed and the partial sum is returned.
     */
    public int getUpdateNum() {

        int count = 0;

        try {
            synchronized (mData) {
                for (ShelfItemBook sib : mData) {
                    count += sib.getNewChapterCount();
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public long getDate() {
        return mCreateDate;
    }

    @Override
    public int getSort() {
        // Uses the first book's sort value, or 0 for an empty group.
        return !isEmptyGroup() ? getData().get(0).getSort() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        else if (o instanceof ShelfGroup) {
            long anotherId = ((ShelfGroup) o).mId;
            return anotherId == mId;
        }
        return false;
    }

    public void setDate(long date) {
        mCreateDate = date;
    }

    @Override
    protected ShelfGroup clone() throws CloneNotSupportedException {
        ShelfGroup nb = new ShelfGroup();

        nb.setId(getId());
        nb.setDate(getDate());
        nb.setName(getName());

        // addData also sets each book's group id to this id, which is the same id the books
        // already had.
        nb.addData(getData());

        return nb;
    }

    public ShelfGroup Clone() {
        ShelfGroup sg = null;
        try {
            sg = clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The copy gets its own list holding the same book objects, so adding or removing books on
        // one group does not reach the other, but changes to a book are seen by both.
        sg.mData = new ArrayList<ShelfItemBook>();
        sg.mData.addAll(getData());
        return sg;
    }

    public static final ShelfGroup getDefaultGroup() {
        ShelfGroup group = new ShelfGroup();
        group.setId(DEFAULT_GROUP_ID);
        group.setName("默认分组");
        return group;
    }

    public boolean isDefaultGroup() {
        return mId == DEFAULT_GROUP_ID;
    }

    public boolean isEmptyGroup() {
        return getData().isEmpty();
    }

    @Override
    public String getPinYinHeadChar() {
        // Cached on the first call; setName does not clear it.
        if (mNameHeadChar == null)
            mNameHeadChar = PinYinUtil.getHeadChar(mName);
        return mNameHeadChar;
    }
}

package com.ixneren.reader.ui.util;

import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.utils.DateUtil;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.generalize.model.GeneralizeItem;
import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.NameOnlyItem;
import com.ixneren.readerapi.beans.ReadingInfo;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.j256.ormlite.dao.Dao;
import com.wuye.singlebook.R;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 书架数据：书籍和分组保存在数据库中，书架上的顺序记在书的sort值里（分组取其第一本书的sort），
 * 过期提醒保存在内存中，由书架同步得到
 */
public class BookshelfManager {

    /**
     * 相邻两项sort值的间隔，分组内的书依次占用其中的值
     */
    private static final int SORT_STEP = 1000;

    private static BookshelfManager instance;

    /**
     * The in-memory shelf, filled by load. A group's books are also in its own data list, so both
     * must change together.
     */
    private final List<ShelfItemBook> books = new ArrayList<ShelfItemBook>();
    private final List<ShelfGroup> groups = new ArrayList<ShelfGroup>();
    /**
     * Expiry messages keyed by book id. They live in memory only and are rebuilt by
     * applySyncResult.
     */
    private final Map<String, BookInfoMesg> bookInfoMesgs = new HashMap<String, BookInfoMesg>();
    private GeneralizeItem generalizeItem;
    private NameOnlyItem addBookItem;
    /**
     * Set only by load. requestLoad always reloads; ensureLoaded loads only the first time.
     */
    private boolean loaded = false;

    /**
     * 异步加载和添加依次执行，保证添加顺序
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized BookshelfManager getInstance() {
        if (instance == null) {
            instance = new BookshelfManager();
        }
        return instance;
    }

    /**
     * 按当前排序方式比较：书名按拼音首字母，阅读时间按最近的在前
     */
    public class BookComparator implements Comparator<ListItem> {
        /**
         * The order type is read once at construction, so build a new comparator after changing
         * it.
         */
        private final BookShelfConfig.OrderType orderType = getOrderType();
        private final Collator collator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(ListItem lhs, ListItem rhs) {
            if (orderType == BookShelfConfig.OrderType.OrderType_ByName) {
                // Pinyin initials come first and names break ties; nulls compare as empty text.
                int result = compareText(lhs.getPinYinHeadChar(), rhs.getPinYinHeadChar());
                return result != 0 ? result : compareText(lhs.getName(), rhs.getName());
            }
            // Descending: larger dates sort first, and equal dates compare as 0.
            return lhs.getDate() < rhs.getDate() ? 1 : (lhs.getDate() == rhs.getDate() ? 0 : -1);
        }

        private int compareText(String lhs, String rhs) {
            return collator.compare(lhs == null ? "" : lhs, rhs == null ? "" : rhs);
        }
    }

    private Dao<ShelfItemBook, String> getBookDao() throws SQLException {
        return GlobalApp.getInstance().getDataHelper().getDao(ShelfItemBook.class);
    }

    private Dao<ShelfGroup, Long> getGroupDao() throws SQLException {
        return GlobalApp.getInstance().getDataHelper().getDao(ShelfGroup.class);
    }

    /**
     * 后台加载书架，完成后发送4217
     */
    public void requestLoad() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Loading holds the manager's lock, so synchronized callers never see half-filled
                // lists. The message goes out after the lock is released.
                synchronized (BookshelfManager.this) {
                    load();
                }
                MessageCenter.sendMessage(Message.obtain(null, 4217));
            }
        });
    }

    private void load() {
        books.clear();
        groups.clear();
        try {
            books.addAll(getBookDao().queryForAll());
            groups.addAll(getGroupDao().queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Sorting the books first makes every group's data list come out in sort order.
        Collections.sort(books, new SortComparator());
        Map<Long, ShelfGroup> groupMap = new HashMap<Long, ShelfGroup>();
        for (ShelfGroup group : groups) {
            groupMap.put(group.getId(), group);
        }
        for (ShelfItemBook book : books) {
            ShelfGroup group = groupMap.get(book.getGroupId());
            if (group != null) {
                group.addData(book);
            } else {
                // Books pointing at a missing group fall back to the top level. This change is in
                // memory only until the book is saved again.
                book.setGroupId(ShelfGroup.DEFAULT_GROUP_ID);
            }
        }
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    /**
     * 书架上显示的项：推广位、书和分组（按书架顺序）、最后是添加书籍
     */
    public synchronized List<ListItem> getShelfItems() {
        // Returns a new list on each call. addBookItem is created once and reused, so it keeps its
        // identity.
        ensureLoaded();
        List<ListItem> items = new ArrayList<ListItem>();
        if (generalizeItem != null) {
            items.add(generalizeItem);
        }
        items.addAll(getTopItems());
        if (addBookItem == null) {
            addBookItem = new NameOnlyItem(GlobalApp.getInstance().getString(R.string.shelf_add_book));
        }
        items.add(addBookItem);
        return items;
    }

    /**
     * 书架第一层：分组和不在分组中的书，按sort排列
     */
    private List<ListItem> getTopItems() {
        List<ListItem> items = new ArrayList<ListItem>();
        for (ShelfGroup group : groups) {
            // Empty groups are left off the shelf.
            if (!group.isEmptyGroup()) {
                items.add(group);
            }
        }
        for (ShelfItemBook book : books) {
            if (book.getGroupId() == ShelfGroup.DEFAULT_GROUP_ID) {
                items.add(book);
            }
        }
        // Groups and loose books interleave by sort, e.g. book 0, group 1000, book 2000.
        Collections.sort(items, new SortComparator());
        return items;
    }

    /**
     * 书籍包(.zb)：zip中的pack_data.json与应用自带书的格式相同，取其中第一本书；读不出时返回null
     */
    public ShelfItemBook readBookFile(File file) {
        try {
            // The zip is closed in finally on every path, including the null returns.
            ZipFile zip = new ZipFile(file);
            try {
                ZipEntry entry = zip.getEntry("pack_data.json");
                if (entry == null) {
                    return null;
                }
                InputStreamReader reader = new InputStreamReader(zip.getInputStream(entry), "UTF-8");
                PackData pack = new Gson().fromJson(reader, PackData.class);
                // Null, missing or empty data all give null; only the first book is used.
                return pack == null || pack.data == null || pack.data.isEmpty() ? null : pack.data.get(0);
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    static class PackData {
        List<ShelfItemBook> data;
    }

    public synchronized boolean hasBook(ShelfItemBook book) {
        ensureLoaded();
        return books.contains(book);
    }

    /**
     * Reenters the manager's lock through getBookById.
     */
    public synchronized boolean hasBook(String bookId) {
        return getBookById(bookId) != null;
    }

    public synchronized ShelfItemBook getBookById(String bookId) {
        ensureLoaded();
        for (ShelfItemBook book : books) {
            // Ids match ignoring case.
            if (book.getBookId().equalsIgnoreCase(bookId)) {
                return book;
            }
        }
        return null;
    }

    /**
     * 已在书架上的书不再添加；新书放在书架最前面（按书名排序时放到书名对应的位置）
     */
    public void addBook(ShelfItemBook book) {
        addBook(book, 0);
    }

    /**
     * @param silent 为true时书架不提示加入成功
     */
    public void addBookAsync(final ShelfItemBook book, final boolean silent) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                addBook(book, silent ? 1 : 0);
            }
        });
    }

    private void addBook(ShelfItemBook book, int silent) {
        synchronized (this) {
            ensureLoaded();
            // A book already on the shelf is not saved again, and no message is sent.
            if (books.contains(book)) {
                return;
            }
            // New books always start outside any group.
            book.setGroupId(ShelfGroup.DEFAULT_GROUP_ID);
            books.add(book);
            List<ListItem> items = getTopItems();
            items.remove(book);
            // The book goes to the front whatever its old sort. saveShelfOrder then gives it 0 and
            // moves the rest back by SORT_STEP each.
            items.add(0, book);
            // By-name order ignores the front position and re-sorts the whole top level.
            if (getOrderType() == BookShelfConfig.OrderType.OrderType_ByName) {
                Collections.sort(items, new BookComparator());
            }
            saveShelfOrder(items);
        }
        // Sent outside the lock; arg1 carries the silent flag (1 or 0) and obj carries the book.
        MessageCenter.sendMessage(Message.obtain(null, 4197, silent, 0, book));
    }

    /**
     * 书被打开后更新阅读时间；按阅读时间排序时把书（或它所在的分组）移到最前面
     */
    public void refreshBook(ShelfItemBook book) {
        synchronized (this) {
            ensureLoaded();
            // The passed book may be another instance, so its date is copied to the shelf's own.
            int index = books.indexOf(book);
            if (index < 0) {
                return;
            }
            ShelfItemBook shelfBook = books.get(index);
            shelfBook.setLastReadDate(book.getDate());
            ListItem topItem = shelfBook;
            ShelfGroup group = findGroup(shelfBook.getGroupId());
            if (group != null) {
                // A grouped book also updates its group's date, and the group is what moves to the
                // front.
                group.setDate(book.getDate());
                saveGroup(group);
                topItem = group;
            }
            saveBook(shelfBook);
            // In by-name order the shelf positions stay; only the dates change.
            if (getOrderType() == BookShelfConfig.OrderType.OrderType_ByReadTime) {
                List<ListItem> items = getTopItems();
                items.remove(topItem);
                items.add(0, topItem);
                saveShelfOrder(items);
            }
        }
        MessageCenter.sendMessage(Message.obtain(null, 4217));
    }

    /**
     * 保存书架上一本书改过的信息（如自动购买下一章）
     */
    public synchronized void updateBook(ShelfItemBook book) {
        // Books not on the shelf are not inserted here.
        if (hasBook(book)) {
            saveBook(book);
        }
    }

    public BookShelfConfig.OrderType getOrderType() {
        BookShelfConfig.OrderType orderType = GlobalApp.getInstance().getBookShelfConfig().getOrderType();
        // Read-time order applies when nothing is configured.
        return orderType == null ? BookShelfConfig.OrderType.OrderType_ByReadTime : orderType;
    }

    /**
     * 保存排序方式并按它重排书架，完成后发送4199
     */
    public void changeOrderType(BookShelfConfig.OrderType orderType) {
        // Saved before the comparator is built, because BookComparator reads the order type in its
        // constructor.
        GlobalApp.getInstance().getBookShelfConfig().setOrderType(orderType);
        synchronized (this) {
            ensureLoaded();
            List<ListItem> items = getTopItems();
            BookComparator comparator = new BookComparator();
            Collections.sort(items, comparator);
            for (ShelfGroup group : groups) {
                // Group contents are re-sorted too; saveShelfOrder then renumbers them.
                Collections.sort(group.getData(), comparator);
            }
            saveShelfOrder(items);
        }
        MessageCenter.sendMessage(Message.obtain(null, 4199));
    }

    /**
     * 按给定顺序保存书架第一层（其中的推广位、添加书籍项忽略）
     */
    public synchronized void saveShelfOrder(List<? extends ListItem> items) {
        // Example: [promo, book A, group G of 3, add item] gives A 0 and G's books 1000 to 1002.
        // Skipped items use no step.
        int sort = 0;
        for (ListItem item : items) {
            if (item instanceof ShelfItemBook) {
                ShelfItemBook book = (ShelfItemBook) item;
                book.setSort(sort);
                saveBook(book);
            } else if (item instanceof ShelfGroup) {
                saveGroupOrder((ShelfGroup) item, sort);
            } else {
                continue;
            }
            sort += SORT_STEP;
        }
    }

    /**
     * 按分组内列表的顺序保存
     */
    public synchronized void saveGroupOrder(ShelfGroup group) {
        // Rounds down to the group's slot, e.g. sort 3002 gives base 3000.
        saveGroupOrder(group, group.getSort() - group.getSort() % SORT_STEP);
    }

    private void saveGroupOrder(ShelfGroup group, int groupSort) {
        int sort = groupSort;
        for (ShelfItemBook book : group.getData()) {
            // Books take consecutive values from the base, so a group stays in its slot only while
            // it holds fewer than SORT_STEP books.
            book.setSort(sort++);
            saveBook(book);
        }
    }

    /**
     * 从书架和数据库中删除书，删空的分组一并删除
     */
    public synchronized void deleteBooks(List<ShelfItemBook> deleted) {
        ensureLoaded();
        for (ShelfItemBook book : deleted) {
            // Books not on the shelf are skipped; removal uses the shelf's own instance.
            int index = books.indexOf(book);
            if (index < 0) {
                continue;
            }
            ShelfItemBook shelfBook = books.remove(index);
            ShelfGroup group = findGroup(shelfBook.getGroupId());
            if (group != null) {
                group.removeBook(shelfBook);
                if (group.isEmptyGroup()) {
                    deleteGroup(group);
                }
            }
            // The book's expiry message goes with it.
            bookInfoMesgs.remove(shelfBook.getBookId());
            try {
                getBookDao().deleteById(shelfBook.getBookId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新建分组放在target的位置，依次放入target和book
     */
    public synchronized ShelfGroup createGroup(String name, ShelfItemBook target, ShelfItemBook book) {
        ensureLoaded();
        ShelfGroup group = new ShelfGroup();
        group.setName(name);
        group.setDate(System.currentTimeMillis());
        try {
            // If the database create fails, null is returned and the shelf is left as it was.
            getGroupDao().create(group);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        List<ListItem> items = getTopItems();
        int index = items.indexOf(target);
        // Takes book off the top level. target must be on the top level, or the set below throws.
        items.remove(book);
        groups.add(group);
        group.addData(target);
        group.addData(book);
        // The group takes target's slot.
        items.set(items.indexOf(target), group);
        saveShelfOrder(items);
        return group;
    }

    /**
     * 把书放到分组的最后
     */
    public synchronized void moveToGroup(ShelfItemBook book, ShelfGroup group) {
        ShelfGroup shelfGroup = findGroup(group.getId());
        // Unknown groups, and books already in the group, are ignored.
        if (shelfGroup == null || shelfGroup.contains(book)) {
            return;
        }
        List<ListItem> items = getTopItems();
        // The book leaves the top level and goes last in the group.
        items.remove(book);
        shelfGroup.addData(book);
        saveShelfOrder(items);
    }

    /**
     * 把书移出分组，放在分组后面；分组空了就删除
     */
    public synchronized void removeFromGroup(ShelfItemBook book) {
        ShelfGroup group = findGroup(book.getGroupId());
        if (group == null) {
            return;
        }
        // Top items are taken while the group still holds this book, so the indexOf below finds
        // the group even if it then becomes empty.
        List<ListItem> items = getTopItems();
        group.removeBook(book);
        book.setGroupId(ShelfGroup.DEFAULT_GROUP_ID);
        // Placed right after the group. A group at 2000 puts the book at 3000 after renumbering.
        items.add(items.indexOf(group) + 1, book);
        if (group.isEmptyGroup()) {
            items.remove(group);
            deleteGroup(group);
        }
        saveShelfOrder(items);
    }

    public synchronized boolean groupNameExists(String name) {
        ensureLoaded();
        for (ShelfGroup group : groups) {
            // Exact, case-sensitive match; name must not be null.
            if (name.equals(group.getName())) {
                return true;
            }
        }
        return false;
    }

    public synchronized void renameGroup(ShelfGroup group) {
        ShelfGroup shelfGroup = findGroup(group.getId());
        if (shelfGroup != null) {
            // Only the name is copied from the passed group.
            shelfGroup.setName(group.getName());
            saveGroup(shelfGroup);
        }
    }

    /**
     * 过期提醒，没有时返回null
     */
    public synchronized BookInfoMesg getBookInfoMesg(String bookId) {
        return bookInfoMesgs.get(bookId);
    }

    /**
     * 已处理（购买）的过期提醒不再显示
     */
    public synchronized void markMessageRead(BookInfoMesg info) {
        // Unread messages stay; only read ones are removed.
        if (info.isRead()) {
            bookInfoMesgs.remove(info.getBookId());
        }
    }

    public synchronized void setGeneralizeItem(GeneralizeItem item) {
        generalizeItem = item;
    }

    /**
     * 需要与服务器同步的书
     */
    public synchronized List<ShelfItemBook> getOnlineBooks() {
        ensureLoaded();
        List<ShelfItemBook> onlineBooks = new ArrayList<ShelfItemBook>();
        for (ShelfItemBook book : books) {
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                onlineBooks.add(book);
            }
        }
        return onlineBooks;
    }

    /**
     * 书架同步结果：更新章节数、包月标记和ntime；版权时间已过的书记下过期提醒
     */
    public synchronized void applySyncResult(List<ReadingInfo> infos) {
        if (infos == null) {
            return;
        }
        Date now = new Date();
        for (ReadingInfo info : infos) {
            String bookId = info.getBookName();
            ShelfItemBook book = getBookById(bookId);
            if (book == null) {
                continue;
            }
            book.setNewChapterCount(info.getFontSize());
            book.setBaoyueFlag(info.getProgress() == 1);
            // An empty position keeps the stored ntime.
            if (!TextUtils.isEmpty(info.getPosition())) {
                book.setNtime(info.getPosition());
            }
            saveBook(book);

            String copyRightTime = info.getChapterName();
            Date expireDate = DateUtil.parse(copyRightTime, null);
            if (!TextUtils.isEmpty(copyRightTime) && (expireDate == null || expireDate.before(now))) {
                BookInfoMesg mesg = new BookInfoMesg();
                mesg.setBookId(bookId);
                mesg.copyRightTime = copyRightTime;
                bookInfoMesgs.put(bookId, mesg);
            } else {
                bookInfoMesgs.remove(bookId);
            }
        }
    }

    private ShelfGroup findGroup(long groupId) {
        for (ShelfGroup group : groups) {
            if (group.getId() == groupId) {
                return group;
            }
        }
        return null;
    }

    private void deleteGroup(ShelfGroup group) {
        // Removes the group from memory and the database only; its books are not touched.
        groups.remove(group);
        try {
            getGroupDao().deleteById(group.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveBook(ShelfItemBook book) {
        try {
            // createOrUpdate also inserts books not yet in the database.
            getBookDao().createOrUpdate(book);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveGroup(ShelfGroup group) {
        try {
            // update only, so the group must already exist in the database, as createGroup
            // ensures.
            getGroupDao().update(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 书架顺序：sort小的在前
     */
    static class SortComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem lhs, ListItem rhs) {
            // Ascending. Equal sort values compare as 0 and keep their previous order, since
            // Collections.sort is stable.
            return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
        }
    }
}

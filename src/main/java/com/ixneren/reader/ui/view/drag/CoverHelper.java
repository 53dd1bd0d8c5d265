package com.ixneren.reader.ui.view.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架封面：书的封面取自图片加载器的内存缓存，分组封面由前4本书的封面拼成
 */
public class CoverHelper {

    /**
     * The key is the group cover plus which books have cached covers, so a changed key builds a
     * new bitmap. Old entries stay until clear().
     */
    private static Map<String, Bitmap> groupCovers = new HashMap<String, Bitmap>();

    private static ImageSize coverImageSize;

    /**
     * 封面尺寸与书架格子中的封面一致：屏幕宽度的1/4，宽高比1:1.4
     */
    public static ImageSize getCoverImageSize() {
        // Computed once from the screen width and never updated. For example, width 1080 gives 270
        // x 378.
        if (coverImageSize == null) {
            int width = (int) (GlobalApp.getInstance().getScreenWidth() * 0.25f);
            coverImageSize = new ImageSize(width, (int) (width * 1.4));
        }
        return coverImageSize;
    }

    public static boolean isCoverCached(ShelfItemBook book) {
        return findCover(book.getCover()) != null;
    }

    public static Bitmap getCachedCover(ListItem item) {
        if (item instanceof ShelfGroup) {
            return getGroupCover((ShelfGroup) item);
        }
        return findCover(item.getCover());
    }

    public static void loadBookCover(ShelfItemBook book, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(book.getCover(), getCoverImageSize(),
                GlobalApp.getInstance().getBookCoverOptions(), listener);
    }

    /**
     * Recycles every group bitmap, so views still showing one must not draw it afterwards.
     */
    public static void clear() {
        for (Bitmap bitmap : groupCovers.values()) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        groupCovers.clear();
    }

    private static Bitmap findCover(String uri) {
        // A null address or an uninitialized loader means no cover rather than an exception.
        if (uri == null || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache());
        // The cache can hold several sizes of one image. The first one not recycled is used.
        for (Bitmap bitmap : bitmaps) {
            if (!bitmap.isRecycled()) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 2x2拼图，只要有一本书的封面已加载就生成；成员或已加载的封面变化时重新生成
     */
    private static Bitmap getGroupCover(ShelfGroup group) {
        List<ShelfItemBook> books = group.getData();
        Bitmap[] covers = new Bitmap[4];
        // Example key: the group cover followed by "|12|-|30", when the first and third of three
        // books have covers.
        StringBuilder key = new StringBuilder(group.getCover());
        boolean found = false;
        // Only the first four books count. A group with no cached covers gets no bitmap at all.
        for (int i = 0; i < books.size() && i < 4; i++) {
            covers[i] = findCover(books.get(i).getCover());
            key.append(covers[i] == null ? "|-" : "|" + books.get(i).getBookId());
            found |= covers[i] != null;
        }
        if (!found) {
            return null;
        }
        Bitmap cover = groupCovers.get(key.toString());
        if (cover != null && !cover.isRecycled()) {
            return cover;
        }
        ImageSize size = getCoverImageSize();
        cover = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cover);
        canvas.drawColor(Color.WHITE);
        // Example: 270 x 378 gives gap 9 and cells 121 x 175.
        int gap = Math.max(2, size.getWidth() / 30);
        int cellWidth = (size.getWidth() - gap * 3) / 2;
        int cellHeight = (size.getHeight() - gap * 3) / 2;
        for (int i = 0; i < 4; i++) {
            if (covers[i] != null) {
                // Indexes 0 to 3 fill top-left, top-right, bottom-left, bottom-right. Missing
                // covers leave those cells white.
                int left = gap + (i % 2) * (cellWidth + gap);
                int top = gap + (i / 2) * (cellHeight + gap);
                canvas.drawBitmap(covers[i], null, new Rect(left, top, left + cellWidth, top + cellHeight), null);
            }
        }
        groupCovers.put(key.toString(), cover);
        return cover;
    }
}

package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.view.PageView;
import com.cysanor.common.view.TabIndicateViewPage;
import com.ixneren.reader.ui.util.ChapterListLoader;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.wuye.singlebook.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.IChapterReadBook;

/**
 * The open book's chapter list (its TOC for an EPUB) and its bookmarks; choosing one reopens the
 * reader there. The reading chapter is marked in the list. Another book shows the server's
 * chapter list.
 */
public class BookCategoryActivity extends AnalyticsSupportedActivity {
    private static final String KEY_BOOK = "book";
    private static final String KEY_NODE = "node";

    private ShelfItemBook book;
    /**
     * Holds Chapter or TOCTree items in list order. Clicks index this list by adapter position, so
     * both must be filled in the same order.
     */
    private final List<Object> chapters = new ArrayList<Object>();
    private final List<Bookmark> bookmarks = new ArrayList<Bookmark>();

    /**
     * @param node the reading chapter (a Chapter), or for an EPUB the reading TOC entry's reference
     */
    public static Intent createIntent(Context context, ShelfItemBook book) {
        return createIntent(context, book, null);
    }

    /**
     * node may be null; then no chapter is marked.
     */
    public static Intent createIntent(Context context, ShelfItemBook book, Serializable node) {
        Intent intent = new Intent(context, BookCategoryActivity.class);
        intent.putExtra(KEY_BOOK, book);
        intent.putExtra(KEY_NODE, node);
        // NEW_TASK lets this be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_book_category_layout);
        // The book extra is required: a missing one makes getName throw.
        book = (ShelfItemBook) getIntent().getSerializableExtra(KEY_BOOK);
        Serializable node = getIntent().getSerializableExtra(KEY_NODE);
        ((TextView) findViewById(R.id.txt_title)).setText(book.getName());
        findViewById(R.id.title_left_imagebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
        // Open means the reader's model holds this same book, compared by book id. Any null link
        // in the chain counts as not open.
        final boolean open = app != null && app.Model != null && app.Model.Book != null && app.Model.Book.File != null
                && app.Model.Book.File.getShelfBook() != null
                && TextUtils.equals(book.getBookId(), app.Model.Book.File.getShelfBook().getBookId());
        if (open) {
            // A chapter-read book supplies its own chapter list. Anything else supplies the leaves
            // of its TOC.
            if (app.Model.Book instanceof IChapterReadBook) {
                chapters.addAll(((IChapterReadBook) app.Model.Book).getReader().myChapters);
            } else {
                chapters.addAll(new ReadActivity.TocVolumeHelper(app.Model.TOCTree, book).getLeaves());
            }
            // Bookmarks are shown only for the open book; another book's bookmark list is empty.
            if (app.Model.getAllBookmarks() != null) {
                bookmarks.addAll(app.Model.getAllBookmarks());
            }
        }

        List<String> chapterNames = new ArrayList<String>();
        // -1 means no chapter is marked.
        int reading = -1;
        for (Object item : chapters) {
            if (item instanceof Chapter) {
                chapterNames.add(((Chapter) item).getName());
                // A Chapter is compared with node directly. A TOC entry compares its dump
                // reference, so for an EPUB node must be that reference.
                if (item.equals(node)) {
                    reading = chapterNames.size() - 1;
                }
            } else {
                // Any item that is not a Chapter is treated as a TOCTree; another type would throw
                // ClassCastException.
                chapterNames.add(((TOCTree) item).getText());
                if (node != null && node.equals(((TOCTree) item).getDumpReference())) {
                    reading = chapterNames.size() - 1;
                }
            }
        }
        final ListView chapterList = createList(chapterNames);
        // Here chapters was empty during the scan above, so reading stays -1. The list fills only
        // when the server's volumes arrive.
        if (!open) {
            ChapterListLoader.getInstance().requestVolumes(this, book, true, true, new ChapterListLoader.VolumeChangeListener() {
                @Override
                public void notifyChanged(String bookId, final List<Volume> volumes, boolean changed, int statu) {
                    // chapters and the adapter are changed together on the UI thread, which keeps
                    // positions aligned for clicks.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Volume volume : volumes) {
                                for (Chapter chapter : volume.getChapters()) {
                                    chapters.add(chapter);
                                    ((ArrayAdapter<String>) chapterList.getAdapter()).add(chapter.getName());
                                }
                            }
                        }
                    });
                }

                @Override
                public void notifyFail(String bookId) {
                }
            });
        }
        if (reading >= 0) {
            // The reading chapter is both checked and scrolled into view.
            chapterList.setItemChecked(reading, true);
            chapterList.setSelection(reading);
        }
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches chapters because every item was added to both lists in the same
                // order.
                openChapter(chapters.get(position));
            }
        });

        String[] bookmarkNames = new String[bookmarks.size()];
        for (int i = 0; i < bookmarkNames.length; i++) {
            bookmarkNames[i] = bookmarks.get(i).getBookTitle();
        }
        ListView bookmarkList = createList(Arrays.asList(bookmarkNames));
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bookmark bookmark = bookmarks.get(position);
                // Bookmarks exist only when the book is open, so app and its Model are not null
                // here.
                if (app.Model.Book instanceof IChapterReadBook) {
                    startActivity(ReadActivity.createBookmarkIntent(BookCategoryActivity.this, book, bookmark));
                } else {
                    // an EPUB's reopen intent keeps no position: the open reader moves there
                    jumpTo(bookmark.getParagraphIndex(), bookmark.getElementIndex(), bookmark.getCharIndex());
                }
                // Finishes after either path, so the reader is shown again.
                finish();
            }
        });

        List<PageView> pages = new ArrayList<PageView>();
        pages.add(createPage(R.string.book_category_chapters, chapterList));
        pages.add(createPage(R.string.book_category_bookmarks, bookmarkList));
        ((TabIndicateViewPage) findViewById(R.id.act_book_category_viewpage)).setViews(pages);
    }

    private ListView createList(List<String> names) {
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, names));
        return list;
    }

    private PageView createPage(int titleId, ListView list) {
        PageView page = new PageView(this, getString(titleId));
        page.addView(list);
        return page;
    }

    /**
     * A chapter reopens the reader at it; an EPUB TOC entry moves the open reader to its
     * paragraph.
     */
    private void openChapter(Object item) {
        if (item instanceof Chapter) {
            startActivity(ReadActivity.createChapterIntent(this, book, (Chapter) item));
        } else {
            // A TOC entry goes to the start of its paragraph: element and char index are 0.
            jumpTo(((TOCTree) item).getDumpReference().ParagraphIndex, 0, 0);
        }
        finish();
    }

    /** The whole EPUB is one model, so the open reader goes to the place in it. */
    private void jumpTo(final int paragraph, final int element, final int charIndex) {
        // Assumes the reader instance is still alive, as it was when this screen was built.
        final FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
        // The move and the forced repaint run together on the render thread, with the repaint
        // after the move.
        app.getBookReader().getAnimationManager().postRunnableToRenderThread(new Runnable() {
            @Override
            public void run() {
                app.BookTextView.gotoPosition(paragraph, element, charIndex);
                app.getViewWidget().repaintForcely();
            }
        }, true);
    }
}

/*
 * Format plugin for chapter-based novel files (ZL17KPlainTxtFile), built on NativeFormatPlugin.
 * init runs from the reader's start message on the worker thread. It loads the book through
 * MTxtNovelReader, picks the chapter to open, makes sure that chapter's content is downloaded or
 * copied into the book folder, and stores the reading position. readModel copies the requested
 * chapter's identity onto the book's own file before the native parser reads it.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.text.TextUtils;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.file.BookFileUtil;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ChapterContentLoader;
import com.cysanor.common.AppPaths;
import com.cysanor.common.network.ErrorMsgException;

import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.NativeFormatPlugin;
import org.geometerplus.zlibrary.core.encodings.EncodingCollection;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.SystemInfo;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class MTxtNovelPlugin extends NativeFormatPlugin {

    public MTxtNovelPlugin(SystemInfo systemInfo) {
        super(systemInfo, "17kTN");
    }

    @Override
    public String readAnnotation(ZLFile file) {
        return null;
    }

    @Override
    public int priority() {
        return 0;
    }


    @Override
    public EncodingCollection supportedEncodings() {
        return null;
    }

    @Override
    public void readMetainfo(ReadBook book) throws BookReadingException {
        // The title starts as the book name; init and readModel later replace it with a chapter
        // name.
        book.setTitle(book.File.getBookName());
    }

    @Override
    public void init(BookReader reader, BookModel model) {
        super.init(reader, model);
        ZLTextPosition position = null;
        // The reader is cast to MTxtNovelReader, which createReader builds for ZL17KPlainTxtFile.
        MTxtNovelReader mTxtNovelReader = (MTxtNovelReader) myBookReader;

        try {
            // A load failure is only printed; chapter selection below still runs.
            mTxtNovelReader.load();
        } catch (ErrorMsgException e) {
            e.printStackTrace();
        }

        FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
        app.IsAutoPayVIPChapter.setValue(true);
        ZL17KPlainTxtFile file = (ZL17KPlainTxtFile) mTxtNovelReader.getStartFile();
        String tag = file.getChapterId();
        // An explicit chapter id on the file wins. Otherwise the file's start position supplies
        // the tag. Failing that, the book's stored position supplies it and also becomes the
        // file's start position. If nothing is stored, the tag stays empty.
        if (TextUtils.isEmpty(tag)) {
            if (file.getStartPositioin() != null) {
                position = file.getStartPositioin();
                tag = position.getTag();
            } else {
                if (TextUtils.isEmpty(tag)) {
                    ZLTextPosition bookCursor = myBookModel.Book.getStoredPosition();
                    if (bookCursor != null) {
                        tag = bookCursor.getTag();
                    }
                    position = bookCursor;
                    file.setStartPositioin(bookCursor);
                }
            }
        }
        // The chapter is looked up by tag, then made current by its id.
        Chapter c = mTxtNovelReader.loadChapterById(tag);
        Chapter chapter = mTxtNovelReader.gotoChapterById(c.getId());
        if (chapter != null) {
            file.setChapterId(chapter.getId());
            file.setChapterName(chapter.getName());
            myBookModel.Book.setTitle(chapter.getName());
            // A chapter that is not downloaded is fetched now. A downloaded one outside the book
            // directory is copied from book_data/<bookId> into AppPaths.BOOK_DIR/<bookId>.
            if (!Chapter.hasDownload(mTxtNovelReader.getBookId(), chapter.getId())) {
                try {
                    // fetch the chapter content; the returned data is not used
                    ChapterContentLoader.obtain(mTxtNovelReader.getBookId()).fetchChapterContent(chapter.getId());
                } catch (ErrorMsgException e) {
                    e.printStackTrace();
                }
            } else if (!Chapter.isInBookPath(mTxtNovelReader.getBookId(), chapter.getId())) {
                //移动文件
                BookFileUtil.copyChapterFile(GlobalApp.getApp(), "book_data/" + mTxtNovelReader.getBookId(), AppPaths.BOOK_DIR + "/" + mTxtNovelReader.getBookId(), chapter.getId());

            }
            BookFileUtil.prepareChapter(file.getBookId(), chapter.getId());
            file.setChapterId(chapter.getId());
        }
        app = (FBReaderApp) FBReaderApp.Instance();
        if (app != null) {
            app.BookTextView.loadZLSelectionData(myBookModel.getAllNotes(), myBookModel.getAllLocalUnderLineBlocks());
        }

        // A saved position other than the very start is kept. For example, a position at paragraph
        // 12 is stored as is, while a null position or (0,0,0) is replaced by the text view's
        // start cursor.
        if (position != null && !position.samePositionAs(new ZLTextFixedPosition(0, 0, 0))) {
            myBookModel.Book.storePosition(position);
        } else {
            myBookModel.Book.storePosition(app.BookTextView.getStartCursor());
        }

    }

    @Override
    public synchronized void readModel(ZLFile file, BookModel model) throws BookReadingException {


        ZL17KPlainTxtFile modelFile = (ZL17KPlainTxtFile) model.Book.File;
        ZL17KPlainTxtFile chapterFile = (ZL17KPlainTxtFile) file;
        {
            modelFile.setChapterId(chapterFile.getChapterId());
            modelFile.setChapterName(chapterFile.getChapterName());
            modelFile.setBookName(chapterFile.getBookName());
            modelFile.setBookId(chapterFile.getBookId());

        }
        model.Book.setTitle(chapterFile.getChapterName());
        super.readModel(file, model);

    }


}

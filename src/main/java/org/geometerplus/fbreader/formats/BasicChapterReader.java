/*
 * Keeps a book's ordered chapter list and the index of the chapter being read, and loads chapter
 * text models into the page animator. Queries such as next, previous, by id and by percent lock on
 * myChapters, and they write the reader's book id onto any returned Chapter that lacks one. The
 * goto methods build a file through the subclass's createZLFile and first look for a cached model.
 * A loaded model whose id equals the file path is reused at once. Otherwise a background task
 * copies and prepares the chapter file, parses it with readModelData and passes the result or a
 * failure to myAnimationManager.
 */
package org.geometerplus.fbreader.formats;

import android.text.TextUtils;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.file.BookFileUtil;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.AppPaths;
import com.cysanor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.m17k.ChapterPayUtil;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public abstract class BasicChapterReader extends BookReader {
	/**当前阅读章节**/
	protected int myReadingChapterId = -2147483647;
	/**上一次阅读的已下载章节**/
	protected String myPreReadingChapterId = null;
	/**章节列表**/
	public final List<Chapter> myChapters = new ArrayList();

	protected BasicChapterReader(FBReaderApp application, ZLFile bookFile) {
		super(application, bookFile);
	}
	/** 当前阅读的书籍id */
	public String myBookId;
	protected String myBookName;

	@Override
	protected void init(ZLFile file) {
		// The book id and name taken from the shelf entry are passed to createZLFile by every
		// chapter jump.
		ShelfItemBook shelfBook = file.getShelfBook();
		myBookId = shelfBook.getBookId();
		myBookName = shelfBook.getName();
	}

	public abstract void gotoChapter(Chapter chapter, ZLTextPosition endPosition);

	/*
	 * 判断是否有下一章
	 */
	public boolean hasNextChapter() {
		synchronized (this.myChapters) {
			// True only for a valid index with at least one entry after it; for example, with 10
			// chapters, index 8 gives true and index 9 gives false.
			return (this.myReadingChapterId >= 0) && (this.myReadingChapterId < this.myChapters.size() - 1);
		}
	}

	/*
	 * 判断是否有前一章
	 * @return
	 */
	public boolean hasPreviousChapter() {
		synchronized (this.myChapters) {
			// Only a positive index is required, and the index is not compared with the list size
			// here.
			return (this.myReadingChapterId > 0) && (this.myChapters.size() > 0);
		}
	}

	/*
	 * 获取下一章
	 * @return
	 */
	public Chapter getNextChapter() {
		synchronized(this.myChapters) {
			Chapter c = null;
			// hasNextChapter locks the same list again, which Java's reentrant monitors allow.
			if (hasNextChapter()) {
				c = this.myChapters.get(this.myReadingChapterId + 1);
			}
			// The id is written onto the shared Chapter object held in the list, so later lookups
			// see it already filled.
			if ((c != null) && (TextUtils.isEmpty(c.getBookId()))) {
				c.setBookId(getBookId());
			}
			return c;
		}
	}

	/*
	 * 获取前一章
	 * @return
	 */
	public Chapter getPreviousChapter() {
		synchronized(this.myChapters) {
			Chapter c = null;
			if (hasPreviousChapter()) {
				c = this.myChapters.get(this.myReadingChapterId - 1);
			}
			if ((c != null) && (TextUtils.isEmpty(c.getBookId()))) {
				c.setBookId(getBookId());
			}
			return c;
		}
	}

	/*
	 * 获取第一章
	 * @return
	 */
	public Chapter getFirstChapter() {
		synchronized(this.myChapters) {
			Chapter c = null;
			if (!this.myChapters.isEmpty()) {
				c = this.myChapters.get(0);
			}
			return c;
		}
	}

	/*
	 * 根据章节id 跳转到此章节阅读
	 */
	public Chapter gotoChapterById(String chapterId) {
		synchronized (this.myChapters) {
			Chapter c = null;
			if (!TextUtils.isEmpty(chapterId)) {
				int index = 0;
				// A linear scan where the first matching id wins. If nothing matches, null is
				// returned and the current index stays unchanged.
				for (Iterator iterator = this.myChapters.iterator(); iterator.hasNext();) {
					Chapter candidate = (Chapter) iterator.next();
					if (TextUtils.equals(chapterId, candidate.getId())) {
						this.myReadingChapterId = index;
						c = candidate;
						break;
					}
					index++;
				}
			} else if (!this.myChapters.isEmpty()) {
				c = this.myChapters.get(0);
				this.myReadingChapterId = 0;
			}
			if ((c != null) && (TextUtils.isEmpty(c.getBookId()))) {
				c.setBookId(getBookId());
			}
			if(c != null && ChapterPayUtil.isDownload(null, c.getBookId(), c)) {
				myPreReadingChapterId = c.getId();
			}
			return c;
		}
	}

	/**
	 * 跳转到上一次阅读章节 
	 */
	public Chapter gotoLastChatper() {
		Chapter c = null;
		if(!TextUtils.isEmpty(myPreReadingChapterId)) {
			// The lock is taken inside gotoChapterById, and a forced repaint then redraws the view
			// for the restored chapter.
			c = gotoChapterById(myPreReadingChapterId);
			if(c != null) {
				((FBReaderApp) FBReaderApp.Instance()).getViewWidget().repaintForcely();
			}
		}
		return c;
	}

	/*
	 * 获取当前章节
	 * @return
	 */
	public Chapter getReadingChapter(){
		synchronized (this.myChapters) {
			Chapter c = null;
			if ((this.myChapters != null) && (this.myReadingChapterId >= 0) && (this.myReadingChapterId < this.myChapters.size())) {
				c = this.myChapters.get(this.myReadingChapterId);
			}
			if ((c != null) && (TextUtils.isEmpty(c.getBookId()))) {
				c.setBookId(getBookId());
			}
			return c;
		}
	}

	public void gotoChapter(final ZLFile zfile, final ZLTextPosition position){
		final Chapter chapter = new Chapter();
		final boolean ixneRenBook;
		// Plain ZLTxtFile input marks a non-ixneRen book. Any other file is cast to
		// ZL17KPlainTxtFile, so a file of another type throws ClassCastException.
		if (zfile instanceof ZLTxtFile) {
			ZLTxtFile textZLTxtFile = (ZLTxtFile) zfile;
			myBookId = textZLTxtFile.getBookId();
			chapter.setBookId(textZLTxtFile.getBookId());
			chapter.setName(textZLTxtFile.getChapterName());
			chapter.setId(textZLTxtFile.getChapterId());
			ixneRenBook = false;
		} else {
			ZL17KPlainTxtFile zl17KPlainTxtFile = (ZL17KPlainTxtFile) zfile;
			myBookId = zl17KPlainTxtFile.getBookId();
			chapter.setBookId(zl17KPlainTxtFile.getBookId());
			chapter.setName(zl17KPlainTxtFile.getChapterName());
			chapter.setId(zl17KPlainTxtFile.getChapterId());
			ixneRenBook = true;
		}
		ZLTextModel model = getModelByFile(zfile);
		// A cache hit needs a loaded model whose id equals this file's path. In that case the
		// model is handed over on the calling thread with no background work.
		if(model != null && model.isLoaded() && model.getId().equals(zfile.getPath())) {
			if(position != null) {
				// The start position is stored on the file before setModel, so the animator can
				// open the chapter at that point.
				zfile.setStartPositioin(position);
			}
			myAnimationManager.setModel(zfile, model);
		} else {
			runOnBackground(new Runnable() {
				@Override
				public void run() {
					// For ixneRen books, a downloaded chapter that is not yet in the book
					// directory is copied from book_data/<bookId> to AppPaths.BOOK_DIR/<bookId>
					// before the existence check.
					if(ixneRenBook && Chapter.hasDownload(myBookId, chapter.getId())
							&& !Chapter.isInBookPath(myBookId, chapter.getId())) {
						BookFileUtil.copyChapterFile(GlobalApp.getApp(),
								"book_data/" + myBookId, AppPaths.BOOK_DIR + "/" + myBookId, chapter.getId());
					}
					if(zfile.exists()) {
						if(ixneRenBook) {
							BookFileUtil.prepareChapter(myBookId, chapter.getId());
						}
						readModelData(zfile, new OnModelDataLoaded() {

							@Override
							public void onLoadedSuccess(ZLFile file, ZLTextModel model) {
								if (position != null) {
									zfile.setStartPositioin(position);
								}
								myAnimationManager.setModel(zfile, model);
							}

							@Override
							public void onLoadedFailed(ZLFile file, String msg) {
								myAnimationManager.loadFailed(zfile, msg);
							}
						});
					} else {
						// A file that is still missing becomes a load failure with a message, not
						// an exception.
						myAnimationManager.loadFailed(zfile, "章节文件丢失！");
					}
				}
			}, true);
		}
	}
	
	protected abstract ZLFile createZLFile(String bookId, String bookName, String chapterId, String chapterName);
	
	protected ZLTextModel getModelByFile(ZLFile file) {
		synchronized(this) {
			// The cache is keyed by ZLFile and read under this reader's own monitor, which is a
			// different lock from myChapters.
			return myCachedModelData.get(file);
		}
	}
	/**
	 * 前往上一章
	 */
	public void gotoPreChapter(boolean toFirstPage) {
		gotoPreChapter(getPreviousChapter(), toFirstPage);
	}
	/**
	 * 前往上一章
	 */
	public void gotoPreChapter(boolean toFirstPage, boolean doPage) {
		gotoPreChapter(getPreviousChapter(), toFirstPage, doPage);
	}
	
	protected void gotoPreChapter(Chapter chapter, boolean toFirstPage) {
		gotoPreChapter(chapter, toFirstPage, false);
	}

	/**
	 * 前往上一章
	 * 
	 * @param previousChapter 目标章节
	 */
	protected void gotoPreChapter(Chapter previousChapter, boolean toFirstPage, boolean doPage) {
		if (previousChapter != null) {
			final ZLFile file = createZLFile(myBookId, myBookName, previousChapter.getId(), previousChapter.getName());
			ZLTextModel model = getModelByFile(file);
			if(model != null && model.isLoaded() && model.getId().equals(file.getPath())) {
				LogUtils.debug("LOYX", "gotoPreChapter setPrevModelData ..");
				myAnimationManager.setPrevModelData(previousChapter, model, toFirstPage);
			} else {
				// Here the book kind comes from the class of the created file, not from a flag
				// passed in.
				final boolean ixneRenBook = !(file instanceof ZLTxtFile);
				// 预读：前往上一章
				runOnBackground(new Runnable() {
					@Override
					public void run() {
						if (ixneRenBook) {
							// Unlike gotoChapter(ZLFile, ZLTextPosition), the copy is tried only
							// when the chapter file does not exist yet.
							if(!file.exists() && Chapter.hasDownload(myBookId, previousChapter.getId())
									&& !Chapter.isInBookPath(myBookId, previousChapter.getId())) {
								BookFileUtil.copyChapterFile(GlobalApp.getApp(), "book_data/" + myBookId, AppPaths.BOOK_DIR + "/" + myBookId, previousChapter.getId());
							}
						}
						if (file.exists()) {
							if (ixneRenBook) {
								BookFileUtil.prepareChapter(myBookId, previousChapter.getId());
							}
							readModelData(file, new OnModelDataLoaded() {
								@Override
								public void onLoadedSuccess(ZLFile file, ZLTextModel model) {
									myAnimationManager.setPrevModelData(previousChapter, model, toFirstPage);
								}

								@Override
								public void onLoadedFailed(ZLFile file, String msg) {
									// The failure is reported with the file supplied by the
									// callback, not with the outer file.
									myAnimationManager.loadFailed(file, msg);
								}
							});
							
						} else {
							myAnimationManager.loadFailed(file, "章节文件丢失！");
						}
					}
				}, true);
			}
		}
	}

	/**
	 * 前往下一章
	 */
	public void gotoNextChapter() {
		// When the reader is on the last chapter, getNextChapter yields null and nothing is
		// loaded.
		gotoNextChapter(getNextChapter());
	}
	/**
	 * 前往下一章
	 */
	public void gotoNextChapter(boolean doPage) {
		gotoNextChapter(getNextChapter(), doPage);
	}

	protected void gotoNextChapter(Chapter chapter) {
		gotoNextChapter(chapter, false);
	}
	/**
	 * 前往下一章
	 * @param nextChapter 目标章节
	 */
	protected void gotoNextChapter(Chapter nextChapter, boolean doPage) {
		if (nextChapter != null) {
			final ZLFile file = createZLFile(myBookId, myBookName, nextChapter.getId(), nextChapter.getName());
			ZLTextModel model = getModelByFile(file);
			if(model != null && model.isLoaded() && model.getId().equals(file.getPath())) {
				// Only the model is handed over. myReadingChapterId is not advanced here, whereas
				// doShiftChapter moves it.
				myAnimationManager.setNextModelData(nextChapter, model);
			} else {
				final boolean ixneRenBook = !(file instanceof ZLTxtFile);
				// 预读：来到下一章
				runOnBackground(new Runnable() {
					@Override
					public void run() {
						if (ixneRenBook) {
							if(!file.exists() && Chapter.hasDownload(myBookId, nextChapter.getId())
									&& !Chapter.isInBookPath(myBookId, nextChapter.getId())) {
								BookFileUtil.copyChapterFile(GlobalApp.getApp(), "book_data/" + myBookId, AppPaths.BOOK_DIR + "/" + myBookId, nextChapter.getId());
							}
						}
						if (file.exists()) {
							if (ixneRenBook) {
								BookFileUtil.prepareChapter(myBookId, nextChapter.getId());
							}
							readModelData(file, new OnModelDataLoaded() {
								
								@Override
								public void onLoadedSuccess(ZLFile file, ZLTextModel model) {
									myAnimationManager.setNextModelData(nextChapter, model);
								}
								
								@Override
								public void onLoadedFailed(ZLFile file, String msg) {
									myAnimationManager.loadFailed(file, msg);
								}
							});
						} else {
							myAnimationManager.loadFailed(file, "章节文件丢失！");
						}
					}
				}, true);
			}
		}
	}

	public void doFirstChapter() {

	}

	public void doLastChapter() {

	}

	/** 获取章节总数
	 * @return int
	 */
	public synchronized int getChapterCount() {
		// Synchronizes on the reader object, not on myChapters like the other list readers.
		return this.myChapters.size();
	}

	/** 根据进度获取章节信息
	 * @param percent
	 * @return Chapter
	 */
	public Chapter getChapterByPercent(int percent) {
		synchronized (this.myChapters) {
			int index = this.myChapters.size() * percent / 100;
			// Integer division truncates, then the index is moved back by one and floored at 0.
			// Example: 50 chapters at 37% gives 50*37/100 = 18, so element 17 is returned. An
			// empty list gives null, and a percent over 100 runs past the end.
			Chapter c = this.myChapters.isEmpty() ? null : this.myChapters.get(index - 1 < 0 ? 0 : index - 1);
			if ((c != null) && (TextUtils.isEmpty(c.getBookId()))) {
				c.setBookId(getBookId());
			}
			return c;
		}
	}

	/**获取当前章阅读第进度
	 * @return int
	 */
	public int getReadPercent() {
		synchronized (myChapters) {
			int chapterCount = this.myChapters.size();
			int percent = 100;
			if (chapterCount > 0) {
				// Counts the current chapter as read, using integer division. For example, 20
				// chapters at index 4 give 100*5/20 = 25. An empty list reports 100.
				percent = 100 * (this.myReadingChapterId + 1) / chapterCount;
			}
			return percent;
		}
	}

	/**获取当前章阅读第进度
	 * @return float
	 */
	public float getReadPercentF() {
		synchronized (myChapters) {
			int chapterCount = this.myChapters.size();
			// An empty list gives 0 here, while getReadPercent gives 100. For example, 3 chapters
			// at index 0 give 33.33.
			float percent = 0.0F;
			// As in getReadPercent, the current chapter counts as read.
			if (chapterCount > 0) {
				percent = 100.0F * (this.myReadingChapterId + 1) / chapterCount;
			}
			return percent;
		}
	}

	/**获取当前阅读书籍id
	 * @return myBookId
	 */
	public String getBookId() {
		return this.myBookId;
	}

	/**是否打开自动预下载**/
	protected boolean myIsOpenAutoPreload = true;

	/**开启自动预下载
	 * 
	 */
	public void startAutoPreload() {
		this.myIsOpenAutoPreload = true;
	}

	/**
	 * 关闭自动预下载
	 */
	public void closeAutoPreload() {
		this.myIsOpenAutoPreload = false;
	}

	/**销毁方法
	 * 
	 */
	public abstract void destory();
	
	public void doShiftChapter(boolean isNext) {
		// Moves the reading index through gotoChapterById, so it also updates
		// myPreReadingChapterId when the target is downloaded. No model is loaded here.
		Chapter chapter = isNext ? getNextChapter() : getPreviousChapter();
		if(chapter != null) {
			gotoChapterById(chapter.getId());
		}
	}
}

/*
 * Reads a serialized book chapter by chapter, with the chapter list and each chapter's content
 * coming from a cache or a network API. load() and loadChapters() fill myChapters, and
 * mChapterStatu records whether that list is missing, loading or done. A volume-change listener
 * keeps the list current as later results arrive. The navigation methods hand a chapter to the
 * base class when its file already exists. Otherwise they first fetch the chapter with
 * DoReadAyncTask, and if the content can't be fetched they open a pay page or show an error. Notes
 * loaded for the book are pushed into the text view's selection data.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.WebPageLauncher;
import com.ixneren.reader.ui.util.ChapterListLoader;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.util.BookNoteManager;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ChapterData;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.network.ChapterContentLoader;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.network.ReaderApiClient.ContentBean;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.wuye.singlebook.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;

public class MTxtNovelReader extends BasicChapterReader implements BookNoteManager.BookNoteListener{
	static final String TAG = MTxtNovelReader.class.getSimpleName();
	/**
	 * Held while notes are applied to the view in onNotesLoaded, so two deliveries don't
	 * interleave.
	 */
	private Object mNotesLock = new Object();

	/**
	 * Set once a network request has produced volumes. After that, loadChapterById no longer
	 * refetches the list for an id it can't find.
	 */
	private boolean mIsLoadedChaptersFormNet = false;

	// 如果当前书的Chapter列表为空，本地记录一个ChapterId，获取完章节列表后，再获取一次与之对应的Chapter
	Chapter mTmpChapter ;

	/**
	 * Replaces myChapters with the chapters of every volume for this book, then resolves any
	 * pending placeholder chapter against the new list.
	 */
	private ChapterListLoader.VolumeChangeListener mVolumeChangeListener = new ChapterListLoader.VolumeChangeListener(){
		// Time of the last notification that was processed, used to drop repeats.
		private long mLastTime = 0;
		@Override
		public void notifyChanged(String bookId, List<Volume> volumes,
				boolean changed, int statu) {
			if(!myBookId.equals(bookId)){
				return ;
			}

			long now = System.currentTimeMillis();
			// A notification within one second of the last one is dropped only if its total count
			// matches. For example, volumes of 10 and 5 chapters give 15: ignored when myChapters
			// holds 15, processed when it holds 14.
			if( (now - mLastTime) < 1000){
				int chapterCount = 0 ;
				if(volumes != null){
					for(Volume volume : volumes){
						if(volume.getChapters() != null){
							chapterCount += volume.getChapters().size();
						}
					}
				}
				if(chapterCount == myChapters.size()){
					// 1秒内章节数未变化，视为重复通知，忽略
					LogUtils.debug(TAG, "mVolumeChangeListener 不要管我，我是打酱油的-->"+chapterCount);
					return;
				}
			}
			// The clock restarts before the null check, so an empty notification also opens a new
			// one-second window.
			mLastTime = now;

			// An empty or null volume list leaves the current chapters untouched.
			if(volumes == null || volumes.isEmpty() ){
				return ;
			}

			// Uses the same lock as loadChapters and getChapterById, so lookups never see a
			// half-filled list.
			synchronized(myChapters){
				myChapters.clear();
				for(Volume volume : volumes){
					if(volume.getChapters() != null){
						myChapters.addAll(volume.getChapters());
					}
				}
			}

			LogUtils.debug(TAG, "mVolumeChangeListener 章节总数："+myChapters.size());

			// Any non-empty notification marks loading as done, so loadChapterById won't request
			// the list again for an empty id.
			mChapterStatu = CHAPTER_STATU_END ;
			// With no reading chapter, the reader jumps to the placeholder's id in the new list
			// and copies the real name into it. The placeholder is dropped only once a reading
			// chapter exists, so a later notification can retry.
			if(mTmpChapter != null){
				Chapter nowChapter = getReadingChapter();
				LogUtils.debug(TAG, "mVolumeChangeListener nowChapter is null 1? "+(nowChapter==null));
				Chapter chapter = null;
				if(nowChapter ==  null){
					chapter = gotoChapterById(mTmpChapter.getId());
					LogUtils.debug(TAG, "mVolumeChangeListener chapter is null? "+(nowChapter==null));
					if(chapter != null){
						mTmpChapter.setName(chapter.getName());
					}
					nowChapter = getReadingChapter();
					LogUtils.debug(TAG, "mVolumeChangeListener nowChapter is null 2? "+(nowChapter==null));
					if(nowChapter != null){
						mTmpChapter = null;
					}
				}else{
					mTmpChapter = null;
				}

				FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
				if(app.BookTextView != null && app.getViewWidget() != null){
					// Title and repaint change only when the jump in this call found a chapter,
					// and they run under the view's lock.
					if(chapter != null ){
						synchronized(app.BookTextView){
							app.Model.Book.setTitle(chapter.getName());
							app.getViewWidget().repaintForcely();
						}
					}
				}
			}
		}
		@Override
		public void notifyFail(String bookId) {
			// Resets the status to none, so the next lookup with an empty id reloads the list.
			if(MTxtNovelReader.this.myBookId.equals(bookId)){
				MTxtNovelReader.this.mChapterStatu = CHAPTER_STATU_NONE ;
			}
		}
	};

	@Override
	protected ZLFile createZLFile(String bookId, String bookName,
			String chapterId, String chapterName) {
		// Each chapter is its own file, identified by book id and chapter id.
		return new ZL17KPlainTxtFile(bookId, bookName, chapterId, chapterName);
	}

	@Override
	public void doFirstChapter() {
		FBReaderApp app = (FBReaderApp)FBReaderApp.Instance();
		// There is no chapter before the first, so the view only shows its first-page toast.
		app.BookTextView.toastFirstPage();
	}


	/**
	 * Time of the last accepted end-of-book action, used to drop repeats within one second.
	 */
	private long mLastDoLastChapterTime;

	@Override
	public void doLastChapter() {
		long now = System.currentTimeMillis();
		// For example, a call at 1000 ms runs and a call at 1500 ms is ignored.
		if((now - mLastDoLastChapterTime) < 1000){
			return;
		}
		mLastDoLastChapterTime = now;

		final FBReaderApp app = (FBReaderApp)FBReaderApp.Instance();
		// Opening the recommendation page runs on the main looper. The read-over report's HTTP
		// call runs on its own thread so the main thread doesn't block.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A failure to open the page is only printed, and the reports below still run.
				try {
					WebPageLauncher.openUrl(app.getAppContext(),
							UrlManager.getRecommendBooksUrl(MTxtNovelReader.this.myBookModel.Book.File
									.getShelfBook().getBookId()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ReportManager.report("2003", "3-10",MTxtNovelReader.this.myBookModel.Book.File
						.getShelfBook().getBookId());
				// Fire-and-forget request: the response is ignored and errors are only printed.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String url = UrlManager
								.getReportUserReadOverOneBookUrl(MTxtNovelReader.this.myBookModel.Book.File
																		.getShelfBook().getBookId());
						try {
							HttpUtil.getText(url);
						} catch (ErrorMsgException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		});
	}

	/**
	 * 加载Book的章节列表，首先尝试读取本地的缓存
	 * 如果本地没有缓存存在，直接请求网络数据；然后加载本书的笔记
	 * @throws ErrorMsgException
	 */
	public void load() throws ErrorMsgException {
		// mLoaded stays false while chapters and notes load. If a call throws, it remains false.
		myBookModel.mLoaded = false;
		// Tries the cache first and falls back to the network when the cache has nothing.
		loadChapters(false);
		BookNoteManager.getInstance().loadNotes(myBookId);
		myBookModel.mLoaded = true;
	}

	public MTxtNovelReader(FBReaderApp application, ZLFile file) {
		super(application,file);
		// Both registrations stay active until destory() removes them.
		ChapterListLoader.getInstance().addVolumeChangeListener(mVolumeChangeListener);
		BookNoteManager.getInstance().addListener(this);
	}

	@Override
	public void onNotesLoaded(boolean successful, String bookid,
			List<BookReadNote> result) {
		// Failed loads, notes for another book, and a missing model are all ignored.
		if(!successful || !myBookId.equals(bookid) || myBookModel == null){
			return;
		}
		myBookModel.setBookNotes(result);

		FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
		if(app.BookTextView != null){
			synchronized(mNotesLock){
				app.BookTextView.loadZLSelectionData(myBookModel.getAllNotes(), myBookModel.getAllLocalUnderLineBlocks());
				if (app.getViewWidget() != null){
					((FBReaderApp)FBReaderApp.Instance()).getBookReader().getAnimationManager().postRunnableToRenderThread(new Runnable() {
							@Override
							public void run() {
								FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
								if(app != null ){	
									ZLTextWordCursor editableCursor = null;
									ZLTextWordCursor start = app.BookTextView.getStartCursor();
									if (start != null) {
										editableCursor = new ZLTextWordCursor(start);
									}
									app.clearTextCaches();
									app.BookTextView.setModel(app.BookTextView.getModel(), editableCursor);
								}
							}
						}, true);
				}
			}
		}
	}

	@Override
	public boolean isRunngingOnce() {
		// Always true for this reader.
		return true;
	}

	/**
	 * Flattens volumes in order into myChapters. A null list changes nothing, while an empty list
	 * clears the chapters.
	 */
	private void volumes2Chapters(List<Volume> volumes){
		if(volumes == null ){
			return;
		}
		myChapters.clear();
		for(Volume volume : volumes){
			if(volume.getChapters() != null){
				myChapters.addAll(volume.getChapters());
			}
		}
		// The caller's list is emptied after its chapters are copied.
		volumes.clear();
	}

	/**
	 * 如果本地有缓存的化，先读取本地缓存， 否则的话读取网络数据
	 * @param fromNet
	 */
	private void loadChapters(boolean fromNet){
		ZLAndroidActivity context = FBReaderApp.Instance().getAppContext();
		synchronized(myChapters){
			// The status is LOADING only while this lock is held, and becomes END afterwards even
			// if nothing was loaded.
			mChapterStatu = CHAPTER_STATU_LOADING;
			// 首先从本地取一次，如果没有，再取一次网络的
			VolumeListBean volInfo = null;
			if(fromNet){
				volInfo = ChapterListLoader.getInstance().loadVolumesFromNet(context, myBookId, "",
						0, -1);
			}else if(myChapters.isEmpty()){
				if(!fromNet){
					volInfo = ChapterListLoader.getInstance().loadCachedVolumes(myBookId);
				}
				if(volInfo == null || volInfo.getVolumes() == null || volInfo.getVolumes().isEmpty() ){
					volInfo = ChapterListLoader.getInstance().loadVolumesFromNet(context, myBookId, "",
							0, -1);
					// Marks the result as network data, so the flag below is set and the listener
					// registration is skipped.
					fromNet = true;
				}
			}

			mChapterStatu = CHAPTER_STATU_END;
			if(volInfo != null && volInfo.getVolumes() != null ){
				if(fromNet){
					mIsLoadedChaptersFormNet = true;
				}
				volumes2Chapters(volInfo.getVolumes());
				ChapterListLoader.getInstance().notifyVolumes(myBookId, volInfo.getVolumes(), false, volInfo.getIsRed());
			}
		}
		// Runs when the data came from the cache or nothing was loaded. It registers the listener
		// so fresher volumes arrive later through notifyChanged.
		if(!fromNet){
			// 通过接口注册一次章节列表的监听
			ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
			book.setBookId(myBookId);
			ChapterListLoader.getInstance().requestVolumes(context, book, false, true, mVolumeChangeListener);
		}
	}

	/**
	 * Linear search by id. An empty id gives the first chapter, and an empty list gives null.
	 */
	private Chapter getChapterById(String chapterId){
		Chapter chapter = null;
		synchronized (myChapters) {
			if(!TextUtils.isEmpty(chapterId)){
				for (Chapter candidate : myChapters){
					if (candidate.getId().equals(chapterId)) {
						chapter = candidate;
						break;
					}
				}
			}else if( !myChapters.isEmpty()){
				// chapterId 为空时返回第一章
				chapter = this.myChapters.get(0);
			}
			// Fills in a missing book id on the found chapter, so callers always get one.
			if(chapter != null && (TextUtils.isEmpty(chapter.getBookId()))){
				chapter.setBookId(getBookId());
			}
		}

		return chapter;
	}

	/**
	 * 根据chapterId,更新章节列表，如果如果本地无章节数据，立即返回一个假的章节对象，但是等接口数据取到之后进行更新
	 * 如果已经有章节接口，直接返回该章节。 否则返回null。
	 */
	public Chapter loadChapterById(String chapterId){
		synchronized(myChapters){
			Chapter chapter = null;
			if(TextUtils.isEmpty(chapterId)){
				// A list load starts only from the NONE state. LOADING and END just search what is
				// already present.
				switch(mChapterStatu){ // 一个bookid 只请求一次
				case CHAPTER_STATU_LOADING:
					// 如果是正在无chapterid 请求，则完全没有必要再请求一次，容易重复
				case CHAPTER_STATU_END:
					// 直接在已有章节列表中查找
					chapter = getChapterById(chapterId);
					break;
				case CHAPTER_STATU_NONE:
					// 获取章节列表，成功尝试查找
					loadChapters(false);
					chapter = getChapterById(chapterId);
					break;
				}					
			}else if(myChapters.isEmpty()){
				mTmpChapter = new Chapter();
				mTmpChapter.setBookId(myBookId);
				mTmpChapter.setId(chapterId);
				mTmpChapter.setName(myBookName);

				if(mChapterStatu == CHAPTER_STATU_NONE){
					loadChapters(false);
				}
				chapter = mTmpChapter;
			}else {
				chapter = getChapterById(chapterId);
				// 章节列表中找不到当前章节，且尚未从网络获取过，再从网络接口获取章节.
				if( chapter == null && (!mIsLoadedChaptersFormNet) ){
					loadChapters(true);
					chapter = getChapterById(chapterId);
				}
			}
			return chapter;
		}
	}

	@Override
	public void destory() {
		// Unloads this book's notes and removes both listeners registered in the constructor.
		BookNoteManager.getInstance().unloadNotes(myBookId);
		BookNoteManager.getInstance().removeListener(this);
		ChapterListLoader.getInstance().removeVolumeChangeListener(mVolumeChangeListener);
	}

	@Override
	public void gotoNextChapter() {
		gotoNextChapter(false);
	}

	@Override
	public void gotoNextChapter(boolean showLoading) {
		// Given a next chapter whose file exists, the base class moves to it right away. Otherwise
		// the content is fetched first, and doGotoNextChapter runs once it is available.
		Chapter chapter = getNextChapter();
		if (chapter != null) {
			ZLFile zlfile = createZLFile(myBookId, myBookName, chapter.getId(), chapter.getName());
			if(zlfile.exists()){
				super.gotoNextChapter();
				return;
			}
			DoReadAyncTask task = new DoReadAyncTask(chapter, doGotoNextChapter,
					showLoading);
			// Each task is added under the list's lock before it runs, and removed when it
			// finishes or is cancelled.
			synchronized (myRunningTasks) {
				myRunningTasks.add(task);
			}
			TaskExecutor.getInstance().execute(task, "");

		} else {
			// With no next chapter, pending page loading stops and the view shows an error.
			FBView _view = (FBView) (myApplication.getCurrentView());
			_view.stopPendingLoadPageData();
			_view.initErrorInfo("章节文件不存在");
		}
	}

	@Override
	public void gotoPreChapter(boolean toFirstPage) {
		gotoPreChapter(toFirstPage, false);
	}

	@Override
	public void gotoPreChapter(final boolean toFirstPage, boolean showLoading) {
		Chapter chapter = getPreviousChapter();
		if (chapter != null) {
			ZLFile zlfile = createZLFile(myBookId, myBookName, chapter.getId(), chapter.getName());
			if(zlfile.exists()){
				super.gotoPreChapter(toFirstPage);
				return;
			}
			// Same flow as the next chapter, with toFirstPage captured for the deferred base-class
			// call.
			final Runnable _doGotoPreChapterInner = new Runnable() {
				@Override
				public void run() {
					MTxtNovelReader.super.gotoPreChapter(toFirstPage);
				}
			};

			DoReadAyncTask task = new DoReadAyncTask(chapter,
					_doGotoPreChapterInner, showLoading);
			synchronized (myRunningTasks) {
				myRunningTasks.add(task);
			}
			TaskExecutor.getInstance().execute(task, "");

		} else {
			FBView _view = (FBView) (myApplication.getCurrentView());
			_view.stopPendingLoadPageData();
			_view.initErrorInfo("章节文件不存在");
		}
	}

	@Override
	public void gotoChapter(Chapter chapter, ZLTextPosition position) {
		// Builds the chapter's file with a start position of 0,0,0 and hands it to the file-based
		// overload.
		ZL17KPlainTxtFile zlfile = new ZL17KPlainTxtFile(myBookId, myBookName,
				chapter.getId(), chapter.getName());
		zlfile.setBookId(myBookId);
		zlfile.setBookName(myBookName);
		zlfile.setChapterId(chapter.getId());
		zlfile.setChapterName(chapter.getName());
		zlfile.setStartPositioin(new ZLTextFixedPosition(0, 0, 0));
		gotoChapter(zlfile, position);
	}

	@Override
	public void gotoChapter(final ZLFile file, final ZLTextPosition position) {
		// A null file shows an error. An existing file updates the reading chapter and opens at
		// once. Otherwise the content is fetched first, without a loading dialog.
		if (file == null) {
			FBView _view = (FBView) (myApplication.getCurrentView());
			_view.stopPendingLoadPageData();
			_view.initErrorInfo("章节文件不存在");
		} else if (file.exists()) {
			// The file must be a ZL17KPlainTxtFile, because its chapter id is read through that
			// type.
			gotoChapterById(((ZL17KPlainTxtFile) file).getChapterId());
			super.gotoChapter(file, position);
		} else {
			final Runnable _doGotoChapterInner = new Runnable() {
				@Override
				public void run() {
					ZL17KPlainTxtFile fileTmp = (ZL17KPlainTxtFile) file;
					gotoChapterById(fileTmp.getChapterId());
					MTxtNovelReader.super.gotoChapter(file, position);
				}
			};
			ZL17KPlainTxtFile fileTmp = (ZL17KPlainTxtFile) file;
			// Builds a temporary chapter from the file's fields, so the fetch doesn't depend on
			// the chapter being in myChapters.
			Chapter chapterTemp = new Chapter();
			chapterTemp.setId(fileTmp.getChapterId());
			chapterTemp.setName(fileTmp.getChapterName());
			chapterTemp.setBookId(fileTmp.getBookId());
			DoReadAyncTask task = new DoReadAyncTask(chapterTemp,
					_doGotoChapterInner);
			synchronized (myRunningTasks) {
				myRunningTasks.add(task);
			}
			TaskExecutor.getInstance().execute(task, "");
		}
	}

	/**
	 * Shared callback for next-chapter fetches, which moves on through the base class after the
	 * content is ready.
	 */
	private final Runnable doGotoNextChapter = new Runnable() {
		@Override
		public void run() {
			MTxtNovelReader.super.gotoNextChapter();
		}
	};

	/**
	 * Tasks started by the navigation methods. Every access locks the list itself.
	 */
	List<AsyncTask> myRunningTasks = new ArrayList<AsyncTask>();

	/**
	 * Fetches one chapter's content in the background, then on the UI thread either runs the
	 * callback or handles content it could not get.
	 */
	class DoReadAyncTask extends AsyncTask<String, String, Boolean> {

		private Chapter mChapter;
		private Runnable mCb;
		private String errMsg = null;
		/**
		 * Set when the fetch returned a file path. That path is later opened as the pay page.
		 */
		private ContentBean mResult = null ;
		private boolean mNetError = false;
		/**
		 * Set by onCancelled or by cancelling the loading dialog. Once set, the task's result is
		 * ignored.
		 */
		boolean myIsCanceled = false;
		private boolean mShowLoading = false;

		DoReadAyncTask(Chapter chapter, Runnable cb, boolean showLoading) {
			mChapter = chapter;
			mCb = cb;
			mShowLoading = showLoading;
		}
		DoReadAyncTask(Chapter chapter, Runnable cb) {
			this(chapter,cb,false);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			myIsCanceled = true;
			synchronized (myRunningTasks) {
				myRunningTasks.remove(this);
			}
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			mResult = null;
			// Returns true when the chapter was already downloaded or the fetch returned data with
			// no file path. A returned path leaves the result false and is stored for the pay
			// page. Null data with no path records an error message.
			boolean hasDownload = Chapter.hasDownload(myBookId, this.mChapter.getId());
			if (!hasDownload) {
				try {
					ChapterData result = ChapterContentLoader.obtain(myBookId).fetchChapterContent(mChapter.getId());
					if(result != null ){
						if(TextUtils.isEmpty(result.getFilePath()))
						{
							if(result.getData() == null){
								errMsg = "获取章节内容失败";
							}else{
								// Only success matters here, so the fetched data isn't kept in
								// this object.
								result.setData(null);
								hasDownload = true;
							}
						}else{
							mResult = new ContentBean();
							mResult.content = result.getFilePath();
						}
					}
				}catch (NetErrorException e) {
					// A network error gets its own flag, so it can show a network message instead
					// of errMsg.
					mNetError = true;
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
					errMsg = e.getLocalizedMessage();
				}
			}

			return hasDownload;
		}

		final void doAfterAnimation(){
			ReadActivity activity = (ReadActivity) FBReaderApp.Instance().getAppContext();
			FBView view = (FBView) myApplication.getCurrentView();
			boolean apyResult = false;
			// The pay page opens only when the fetch gave its address; the chapter tips are shown
			// either way.
			if ( mResult != null && activity != null ){
				activity.openPayPage(mResult.content, mChapter.getName());
				apyResult = true;
			}

			// Makes this the reading chapter, shows its tips, and gives the animation manager the
			// chapter's file and model, whether or not the pay page opened.
			MTxtNovelReader.this.gotoChapterById(mChapter.getId());
			view.initChapterTips(MTxtNovelReader.this.myBookId, mChapter, apyResult);
			ZLFile file = MTxtNovelReader.this.createZLFile(MTxtNovelReader.this.myBookId, MTxtNovelReader.this.myBookName,  mChapter.getId(), mChapter.getName());
			ZLTextModel model = getModelByFile(file);
			MTxtNovelReader.this.myAnimationManager.setModel(file, model);

		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed before the cancel check, so a cancelled task still
			// closes it.
			ReadActivity activity = (ReadActivity) FBReaderApp.Instance().getAppContext();
			if(activity != null ){
				activity.dismissLoading();
			}

			if (this.isCancelled() || myIsCanceled)
				return;

			synchronized (myRunningTasks) {
				myRunningTasks.remove(this);
			}

			if (result) { // 已下载，继续

				// The chapter is available, so the deferred navigation runs.
				mCb.run();

			} else { // 未下载，进支付页
				// With no loading dialog, the chapter page is set up now, or after the current
				// page-turn animation if one is running.
				if(!mShowLoading){
					if( !MTxtNovelReader.this.myAnimationManager.isAnimating()){
						doAfterAnimation();
					}else{
						MTxtNovelReader.this.myAnimationManager.setTurnPageHookCallBack(new Runnable() {
							@Override
							public void run() {
								doAfterAnimation();
							}
						});
					}
				}else if (mResult == null) {
					if (mNetError) {
						errMsg = GlobalApp.getApp().getString(R.string.comm_net_error);
					}
					if (TextUtils.isEmpty(errMsg)) {
						errMsg = GlobalApp.getApp().getString(R.string.txt_unknown_error);
					}
					ToastUtil.show(activity, errMsg);
				} else  if ( activity != null  &&  !activity.isFinishing()){
					activity.openPayPage(mResult.content, mChapter.getName());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if(mShowLoading){
				ReadActivity activity = (ReadActivity) FBReaderApp.Instance().getAppContext();
				if(activity != null ){
					activity.showLoading(activity.getString(R.string.txt_loading), true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog doesn't stop the background fetch. It only
							// makes onPostExecute ignore the result.
							myIsCanceled = true;
							synchronized (myRunningTasks) {
								myRunningTasks.remove(DoReadAyncTask.this);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * States of the chapter list, stored in mChapterStatu.
	 */
	public static final int CHAPTER_STATU_NONE = 0;
	public static final int CHAPTER_STATU_LOADING = 1;
	public static final int CHAPTER_STATU_END = 2;

	int mChapterStatu = CHAPTER_STATU_NONE; // 0 无数据，1 loadding 中，2 loadEnd
}

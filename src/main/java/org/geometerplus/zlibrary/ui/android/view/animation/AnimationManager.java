/*
 * Drives page-turn animation for a reader widget. It keeps one animation provider per animation
 * type, sized to the widget, and sends touch input, page turns and auto-reading through a
 * dedicated rendering HandlerThread. Touch callbacks and turnPage queue messages to that thread's
 * handler, which repaints the widget, runs the auto-update frame loop, or shifts page content
 * through BitmapManager and FBView. The static mLockObj guards provider switching, cached bitmaps
 * and drawing, so draw cannot run while a content shift holds it. start must run before messages
 * or posted runnables take effect, because every sender drops its request while the handler is
 * null.
 */
package org.geometerplus.zlibrary.ui.android.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixneren.reader.ui.ReaderManager;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.geometerplus.zlibrary.ui.android.view.animation.BaseAnimationProvider.AnimationFling;
import org.geometerplus.zlibrary.ui.android.view.animation.BaseAnimationProvider.AnimationState;

public class AnimationManager {
	/**
	 * Width and height start at -1, so the first setSize call with any real size counts as a
	 * change.
	 */
	private int myWidth = -1;
	private int myHeight = -1;
	BitmapManager myBitmapManager;
	HandlerThread mWorkingThread;
	protected org.geometerplus.fbreader.formats.BookReader myBookReader;
	protected FBView myFBView;
	/**
	 * One provider per Animation type, created lazily by getAnimationProvider and reused
	 * afterwards; setSize resizes every entry. doClose clears it and sets it to null.
	 */
	protected HashMap<Animation, BaseAnimationProvider> myAnimations = new HashMap<Animation, BaseAnimationProvider>();

	/**
	 * What codes for messages handled by the rendering-thread Handler built in start.
	 */
	public static final int MSG_START = 1;
	public static final int MSG_CLOSE = 2;
	public static final int MSG_AUTO_UPDATE = 3;
	public static final int MSG_UPDATE = 4;
	public static final int MSG_EVT_TURNPAGE = 5;

	/**
	 * Handler bound to the rendering thread's Looper. It is null before start and after MSG_CLOSE
	 * is processed, and every sender checks it and drops the request when it is null.
	 */
	Handler myWorkingThreadHandler;
	private long mLastPaintTime = System.currentTimeMillis();
	/**
	 * End time of the last finished provider draw; the auto-update loop skips a repaint when no
	 * more than minUpdateInterval (10 ms) has passed since then.
	 */
	long mLastPaintEndTime = System.currentTimeMillis();
	/**
	 * Volatile because the touch methods set it and abortAnimation, which runs on the rendering
	 * thread, clears it.
	 */
	private volatile boolean myIsKeyPressed = false;// 手指按下的状态

	/**
	 * Static, so every instance shares one monitor; it guards provider state, bitmap cache access
	 * and drawing.
	 */
	public final static byte[] mLockObj = new byte[0];
	private final static int minUpdateInterval = 10;

	/**
	 * One-shot hook: when set, the next doShiftTurnPageContent runs it in place of the page shift
	 * and then clears it.
	 */
	private Runnable mTurnPageHookCallBack = null;
	Paint myPaint;
	long mLastCacheRepaintTime = -1;
	protected BaseAnimationProvider myCurAnimationProvider;
	/**
	 * Time of the latest press or accepted move, or -1 once the finger is released.
	 */
	private long mLastPressedTime = -1;

	/**
	 * Reusable pixel buffer for drawCurrentPageOnBitmap, reallocated only when the target bitmap's
	 * pixel count changes.
	 */
	private int[] clipRowPixels = null;

	protected ZLAndroidWidget myWidget;

	/**
	 * Anti-aliasing, dithering and bitmap filtering are all off, so page bitmaps drawn at offset
	 * 0,0 are copied pixel for pixel. The manager registers itself with the widget.
	 */
	public AnimationManager(ZLAndroidWidget widget) {
		myWidget = widget;
		myBitmapManager = new BitmapManager(widget);
		myPaint = new Paint();
		myPaint.setAntiAlias(false);
		myPaint.setDither(false);
		myPaint.setFilterBitmap(false);
		widget.setAnimationManager(this);
	}

	public void setBookReader(
			org.geometerplus.fbreader.formats.BookReader myBookReader) {
		this.myBookReader = myBookReader;
	}

	public void setFBView(FBView myFBView) {
		this.myFBView = myFBView;
	}

	/**
	 * The old provider is closed before the switch so its animation does not continue. The new one
	 * gets the current size and drops its bitmap caches, so it redraws from the current pages;
	 * before the first setSize that size is still -1 by -1.
	 */
	public void setAnimation(Animation animationType) {
		synchronized (mLockObj) {
			if (myCurAnimationProvider != null)
				myCurAnimationProvider.close();
			myCurAnimationProvider = null;
			myCurAnimationProvider = getAnimationProvider(animationType);
			myCurAnimationProvider.setSize(myWidth, myHeight);
			myCurAnimationProvider.resetAllBitmapCache();
		}
	}

	/**
	 * 更新size
	 * 
	 * @return 尺寸是否发生变化
	 */
	public boolean setSize(int width, int height) {
		synchronized (mLockObj) {
			if (myWidth == width && myHeight == height)
				return false;
			myWidth = width;
			myHeight = height;
			myBitmapManager.setSize(myWidth, myHeight);

			// Every cached provider is resized, not only the current one, so switching animation
			// later yields a correctly sized provider.
			for (Map.Entry<Animation, BaseAnimationProvider> entry : myAnimations
					.entrySet()) {
				BaseAnimationProvider provider = entry != null ? entry
						.getValue() : null;
				if (provider != null) {
					provider.setSize(myWidth, myHeight);
					provider.resetAllBitmapCache();
				}
			}

			// If no provider has been chosen yet, the animation type comes from ReadSettings.
			if (myCurAnimationProvider == null)
				myCurAnimationProvider = getAnimationProvider(ReadSettings
						.getAnimation());
			myCurAnimationProvider.setSize(myWidth, myHeight);
			myCurAnimationProvider.resetAllBitmapCache();
			return true;
		}
	}

	public int getWidth() {
		return myWidth;
	}

	public int getHeight() {
		return myHeight;
	}

	/**
	 * Returns the cached provider for the type or creates and caches one; any type without its own
	 * case gets a NoneAnimationProvider. After doClose the map is null, so each call builds a
	 * fresh, uncached provider.
	 */
	public BaseAnimationProvider getAnimationProvider(Animation type) {
		synchronized (mLockObj) {
			BaseAnimationProvider result = null;
			if (myAnimations != null)
				result = myAnimations.get(type);
			if (result != null)
				return result;
			switch (type) {
			case curl:
				result = new CurlAnimationProvider(myWidget, this);
				break;
			case shift:
				result = new ShiftAnimationProvider(myWidget, this);
				break;
			case slide:
				result = new SlideAnimationProvider(myWidget, this);
				break;
			case autoread_overlap:
				result = new OverlapAnimationProvider(myWidget, this);
				break;
			case autoread_scroll:
				result = new ScrollAnimationProvider(myWidget, this);
				break;
			default:
				result = new NoneAnimationProvider(myWidget, this);
			}
			if (myAnimations != null)
				myAnimations.put(type, result);
			return result;
		}
	}

	/**
	 * A repaint is requested only when the provider accepts the press; the message goes to the
	 * front of the queue, ahead of pending auto-update frames.
	 */
	public synchronized void doPress(int x, int y) {
		myIsKeyPressed = true;
		mLastPressedTime = System.currentTimeMillis();
		if (myCurAnimationProvider == null) {
			setAnimation(ReadSettings.getAnimation());
		}
		if (myCurAnimationProvider != null
				&& myCurAnimationProvider.onPressDown(x, y)) {
			if (null != myWorkingThreadHandler) {
				myWorkingThreadHandler.sendMessageAtFrontOfQueue(Message.obtain(
						null, MSG_UPDATE));
			}
		}
	}

	/**
	 * Moves are ignored unless a press is active. mLastPressedTime is refreshed only when the
	 * provider accepts the move.
	 */
	public synchronized void doMove(int x, int y) {
		if (myIsKeyPressed && myCurAnimationProvider != null) {
			long currTime = System.currentTimeMillis();
			if (myCurAnimationProvider.onMove(x, y)) {
				mLastPressedTime = currTime;
				if (null != myWorkingThreadHandler) {
					myWorkingThreadHandler.sendMessageAtFrontOfQueue(Message
							.obtain(null, MSG_UPDATE));
				}
			}
		}
	}

	/**
	 * Acts only on a release that follows a press, handing the fling and position to the provider;
	 * duplicate releases do nothing.
	 */
	public synchronized void doRelease(AnimationFling fling, int x, int y) {
		if (myIsKeyPressed) {
			myIsKeyPressed = false;
			mLastPressedTime = -1;
			if (myCurAnimationProvider == null) {
				setAnimation(ReadSettings.getAnimation());
			}
			if (myCurAnimationProvider != null) {
				LogUtils.debug("ANIPAINT",
						"AnimationManager onRelease====================");
				myCurAnimationProvider.onRelease(fling, x, y);
			}

		}
	}

	public void turnPage(final boolean next) {
		turnPage(next, -1, -1, null);
	}

	/**
	 * msg.obj carries next as a boxed Boolean, arg1 the duration and arg2 the horizontal velocity;
	 * the one-argument form passes -1 for both through to startAutoMode. Dropped when the
	 * rendering thread is not running.
	 */
	public void turnPage(final boolean next, int mDuration, int mVelocityX,
			Object obj) {
		if (null == myWorkingThreadHandler)
			return;
		Message msg = Message.obtain(myWorkingThreadHandler, MSG_EVT_TURNPAGE);
		msg.what = MSG_EVT_TURNPAGE;
		msg.obj = next;
		msg.arg1 = mDuration;
		msg.arg2 = mVelocityX;
		myWorkingThreadHandler.sendMessageAtFrontOfQueue(msg);
	}

	public void setTurnPageHookCallBack(Runnable r) {
		mTurnPageHookCallBack = r;
	}

	/**
	 * After BitmapManager shifts its pages, the provider's three page slots are reloaded from the
	 * cache. Moving forward, the old next page becomes current, so the next slot is cleared to be
	 * redrawn. Needs a current provider.
	 */
	public void doShiftChapter(boolean next) {
		synchronized (mLockObj) {
			BaseAnimationProvider provider = myCurAnimationProvider;
			myBitmapManager.shift(next);
			if (next) {
				provider.myNextPageBitmap = null;
				provider.myCurrentPageBitmap = getBitmapCached(PageIndex.current);
				provider.myPrevPageBitmap = getBitmapCached(PageIndex.previous);
			} else {
				provider.myPrevPageBitmap = null;
				provider.myCurrentPageBitmap = getBitmapCached(PageIndex.current);
				provider.myNextPageBitmap = getBitmapCached(PageIndex.next);
			}
		}
	}

	/**
	 * With a hook set, only the hook runs and no page moves. Otherwise the cache is cleared first
	 * so the target page's paint info is prepared from fresh content; FBView then shifts its
	 * position, BitmapManager shifts its bitmaps, and the provider's slots are refilled.
	 */
	public void doShiftTurnPageContent(boolean next, boolean shift) {
		do {
			if (mTurnPageHookCallBack != null) {
				mTurnPageHookCallBack.run();
				mTurnPageHookCallBack = null;
			} else {
				synchronized (mLockObj) {
					BaseAnimationProvider provider = myCurAnimationProvider;
					// 需要清除缓存
					clearBitmapCache();
					if (next) {
						prepareNextPagePaintInfo();
					} else {
						preparePrevPagePaintInfo();
					}
					myFBView.doShiftPage(next ? PageIndex.next
							: PageIndex.previous);
					myBitmapManager.shift(next);
					if (next) {
						provider.myNextPageBitmap = null;
						provider.myCurrentPageBitmap = getBitmapCached(PageIndex.current);
						provider.myPrevPageBitmap = getBitmapCached(PageIndex.previous);
					} else {
						provider.myPrevPageBitmap = null;
						provider.myCurrentPageBitmap = getBitmapCached(PageIndex.current);
						provider.myNextPageBitmap = getBitmapCached(PageIndex.next);
					}
				}
				// The widget repaint is requested after mLockObj is released.
				myWidget.repaint();
			}
		} while (false);
	}

	public void doTurnPage(final boolean next) {
		doShiftTurnPageContent(next, true);
	}

	public void doShiftPageOnPageContentLoaded(boolean next) {
		doShiftTurnPageContent(next, false);
	}

	public void reset() {
		myBitmapManager.reset();
	}

	/**
	 * 绘制当前动画帧, 无动画时只绘制当前页
	 * 
	 * @param canvas
	 *            目标画布
	 */
	public void draw(Canvas canvas) {
		// The time between the previous draw's end and this draw's start is logged, along with how
		// long the provider's drawing took.
		long paintBeginTime = System.currentTimeMillis();
		LogUtils.debug("ANIPAINT",
				"上次绘制完成与本次绘制时间间隔:" + (paintBeginTime - mLastPaintEndTime));
		mLastPaintTime = paintBeginTime;
		BaseAnimationProvider provider = myCurAnimationProvider;
		if (provider != null) {
			// 当前有动画
			synchronized (mLockObj) {
				provider.onDraw(canvas);
				mLastPaintEndTime = System.currentTimeMillis();
				LogUtils.debug("ANIPAINT", "本次绘制耗时"
						+ (mLastPaintEndTime - paintBeginTime));
			}
		} else {
			synchronized (mLockObj) {
				drawStatic(canvas);
			}
		}
	}

	/**
	 * 仅仅画出当前页(无动画)
	 * 
	 * @param canvas
	 *            目标画布
	 */
	private void drawStatic(Canvas canvas) {
		// Prepares the current page's paint info, then copies its cached bitmap at the top-left
		// corner.
		prepareCurrentPagePaintInfo();
		canvas.drawBitmap(getBitmapCached(PageIndex.current), 0, 0, myPaint);
	}

	/**
	 * 启动绘图线程
	 */
	public synchronized void start() {
		// An existing live thread is quit before a new one is created, so restarting never leaves
		// two rendering loops.
		if (myWorkingThreadHandler != null && null != mWorkingThread
				&& mWorkingThread.isAlive()) {
			// 关闭线程
			mWorkingThread.quit();
		}
		mWorkingThread = null;
		mLastCacheRepaintTime = -1;
		mWorkingThread = new HandlerThread("t_rendering_thread", 5);// 启动绘制线程
		mWorkingThread.start();
		// getLooper waits until the new thread's loop is ready; it returns null only if the thread
		// is not alive, in which case no handler is made.
		Looper looper = mWorkingThread.getLooper();
		if (looper != null) {
			myWorkingThreadHandler = new Handler(looper) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_CLOSE: {
						// The pending queue is emptied before teardown so no queued frame or
						// runnable runs against the fields doClose nulls.
						myWorkingThreadHandler.removeCallbacksAndMessages(null);
						doClose();
						// Locks the manager itself, the same monitor held by start and the
						// synchronized touch methods, while clearing the thread and handler.
						synchronized (AnimationManager.this) {
							if (null != mWorkingThread)
								mWorkingThread.quit();
							myWorkingThreadHandler = null;
							mWorkingThread = null;
						}
						break;
					}
					case MSG_UPDATE: {
						// Repaints only when a provider exists; a press or move queues this
						// message.
						if (myCurAnimationProvider != null) {
							mLastCacheRepaintTime = System.currentTimeMillis();
							myWidget.repaint();
						}
						break;
					}
					// Auto-turn loop: each frame advances the provider under mLockObj, then
					// schedules itself again one frame later at the provider's frame rate. It runs
					// only while the provider is running and not in manual mode. Any pending
					// MSG_AUTO_UPDATE is removed first, so only one frame chain exists at a time.
					case MSG_AUTO_UPDATE: {
						removeMessages(MSG_AUTO_UPDATE);
						BaseAnimationProvider provider = myCurAnimationProvider;
						// 自动翻页或滚屏效果
						if (provider == null) {
							// 无动画
							break;
						} else {
							if (provider.getState() == AnimationState.is_running
									&& !provider.isManualMode()) {
								synchronized (mLockObj) {
									provider.doUpdate();
								}
								mLastCacheRepaintTime = System
										.currentTimeMillis();
								long nowTime = System.currentTimeMillis();

								// Example: if the last draw ended 4 ms ago, this frame's repaint
								// is skipped, but the next frame is still scheduled.
								if ((nowTime - mLastPaintEndTime) > minUpdateInterval) {
									myWidget.repaint();
								}
								// The delay is 1000 divided by the provider's maximum frame rate
								// in integer math; a rate of 60 gives 16 ms between frames.
								if (myWorkingThreadHandler != null)
									myWorkingThreadHandler.sendMessageDelayed(
											Message.obtain(null,
													MSG_AUTO_UPDATE),
											1000 / provider.getMaxFrameRate());
							}
						}
						break;
					}
					// 一般来说, 是通过这个动作来进行翻页工作的
					case MSG_EVT_TURNPAGE: {
						// While a provider is still running, a turn request is ignored rather than
						// queued. The None provider shifts content at once; any other provider
						// starts an auto turn and kicks off the frame loop at the front of the
						// queue.
						if (myCurAnimationProvider == null) {
							setAnimation(ReadSettings.getAnimation());
						}
						BaseAnimationProvider provider = myCurAnimationProvider;
						if (provider != null) {
							// Unboxes the Boolean that turnPage stored in msg.obj.
							boolean isNext = (Boolean) msg.obj;
							LogUtils.debug("ANIEVT",
									"msg_evt_turnpage state:"
											+ provider.getState());
							if (provider.getState() == AnimationState.is_running) {
								break;
							} else {
								if (provider instanceof NoneAnimationProvider) {
									doShiftTurnPageContent(isNext, true);
								} else {
									provider.startAutoMode(isNext, msg.arg1,
											msg.arg2);
									sendMessageAtFrontOfQueue(Message.obtain(
											null, MSG_AUTO_UPDATE));
								}
							}
						}
						break;
					}
					}
				}
			};
		}
		// The animation is re-selected from settings on every start. If that provider is still in
		// a running auto mode, its frame loop is started again.
		setAnimation(ReadSettings.getAnimation());
		BaseAnimationProvider provider = myCurAnimationProvider;
		if (provider != null) {
			// 若当前是自动翻页动作则重新开启
			if (provider.getState() == AnimationState.is_running
					&& !provider.isManualMode() && myWorkingThreadHandler != null)
				myWorkingThreadHandler.sendEmptyMessage(MSG_AUTO_UPDATE);
		}
	}

	/**
	 * 停止绘制线程
	 */
	public void close() {
		// Does nothing if the rendering thread was never started or has already closed. Pending
		// work is removed and MSG_CLOSE goes to the front, so teardown runs next on the rendering
		// thread.
		if (myWorkingThreadHandler == null || mWorkingThread == null)
			return;
		myWorkingThreadHandler.removeCallbacksAndMessages(null);
		myWorkingThreadHandler.sendMessageAtFrontOfQueue(Message.obtain(null,
				MSG_CLOSE));
	}

	/**
	 * 清除掉已绘制的缓存,下次draw时将重新绘制
	 */
	public void clearBitmapCache() {
		myBitmapManager.reset();
	}

	/**
	 * 准备当前页绘制信息
	 */
	public void prepareCurrentPagePaintInfo() {
		myBitmapManager.prepareCurrentPagePaintInfo();
	}

	/**
	 * 准备下一页绘制信息
	 */
	public void prepareNextPagePaintInfo() {
		myBitmapManager.prepareNextPagePaintInfo();
	}

	/**
	 * 准备上一页绘制信息
	 */
	public void preparePrevPagePaintInfo() {
		myBitmapManager.preparePrevPagePaintInfo();
	}

	/**
	 * Closes the provider's current animation, starts forward auto mode with the default -1
	 * duration and velocity, and kicks the frame loop at the front of the queue.
	 */
	public void startAuto() {
		if (myCurAnimationProvider == null)
			myCurAnimationProvider = getAnimationProvider(ReadSettings
					.getAnimation());
		BaseAnimationProvider provider = myCurAnimationProvider;
		provider.close();
		if (provider != null) {
			provider.startAutoMode(true, -1, -1);
			if (myWorkingThreadHandler != null)
				myWorkingThreadHandler.sendMessageAtFrontOfQueue(Message
						.obtain(null, MSG_AUTO_UPDATE));
		}
	}

	/**
	 * Removing the pending MSG_AUTO_UPDATE breaks the self-rescheduling frame chain while leaving
	 * the provider's state intact, so resumeAuto can start it again.
	 */
	public void pauseAuto() {
		if (myCurAnimationProvider == null)
			myCurAnimationProvider = getAnimationProvider(ReadSettings
					.getAnimation());
		BaseAnimationProvider provider = myCurAnimationProvider;
		if (provider != null && myWorkingThreadHandler != null)
			myWorkingThreadHandler.removeMessages(MSG_AUTO_UPDATE);
	}

	/**
	 * Any pending frame is removed before one is queued at the front, so resuming never starts a
	 * second frame chain.
	 */
	public void resumeAuto() {
		if (myCurAnimationProvider == null)
			myCurAnimationProvider = getAnimationProvider(ReadSettings
					.getAnimation());
		BaseAnimationProvider provider = myCurAnimationProvider;
		if (provider != null && myWorkingThreadHandler != null) {
			myWorkingThreadHandler.removeMessages(MSG_AUTO_UPDATE);
			myWorkingThreadHandler.sendMessageAtFrontOfQueue(Message.obtain(
					null, MSG_AUTO_UPDATE));
		}
	}

	/**
	 * With no rendering thread, nothing would drive the rollback frames, so the provider is closed
	 * instead.
	 */
	public void startRollback(boolean down) {
		if (myCurAnimationProvider == null)
			myCurAnimationProvider = getAnimationProvider(ReadSettings
					.getAnimation());
		BaseAnimationProvider provider = myCurAnimationProvider;
		if (provider != null) {
			provider.startRollback(down);
			if (myWorkingThreadHandler != null)
				myWorkingThreadHandler.sendMessageAtFrontOfQueue(Message
						.obtain(null, MSG_AUTO_UPDATE));
			else
				provider.close();
		}
	}

	/**
	 * Only tells the provider; the frame loop ends at the first frame where the provider is not
	 * running or is in manual mode.
	 */
	public void stopAuto() {
		BaseAnimationProvider provider = myCurAnimationProvider;
		if (provider != null) {
			provider.stopAutoMode();
		}
	}

	/**
	 * Copies a window of the current page, centered on (x, y), into the given bitmap, clamped to
	 * the page edges. Example: a 100x100 target on a 720-wide page with x=30 gives tx=-20, clamped
	 * to 0; with x=700 it gives tx=650, and 650+100 exceeds 720, so tx becomes 620.
	 */
	public void drawCurrentPageOnBitmap(Bitmap bitmap, int x, int y) {
		synchronized (mLockObj) {
			Bitmap bmp = myBitmapManager
					.getBitmapCached(ZLViewEnums.PageIndex.current);
			if (bmp != null) {
				int len = bitmap.getWidth() * bitmap.getHeight();
				if (clipRowPixels == null || clipRowPixels.length != len)
					clipRowPixels = new int[len];
				int tx = x - bitmap.getWidth() / 2;
				int ty = y - bitmap.getHeight() / 2;
				if (tx < 0) {
					tx = 0;
				} else if (tx + bitmap.getWidth() > bmp.getWidth()) {
					tx = bmp.getWidth() - bitmap.getWidth();
				}
				if (ty < 0) {
					ty = 0;
				} else if (ty + bitmap.getHeight() > bmp.getHeight()) {
					ty = bmp.getHeight() - bitmap.getHeight();
				}
				bmp.getPixels(clipRowPixels, 0, bitmap.getWidth(), tx, ty,
						bitmap.getWidth(), bitmap.getHeight());
				bitmap.setPixels(clipRowPixels, 0, bitmap.getWidth(), 0, 0,
						bitmap.getWidth(), bitmap.getHeight());
			}
		}
	}

	/**
	 * 判断翻页动画是否正在进行中.
	 * 
	 * @return 返回false代表未在播放动画或动画已经结束.
	 */
	public boolean isAnimating() {
		if (myCurAnimationProvider == null) {
			return false;
		}
		// A held finger counts as animating even before the provider starts running.
		return myIsKeyPressed || myCurAnimationProvider.isRunning();
	}

	/**
	 * 投递到绘制线程中运行
	 */
	public void postRunnableToRenderThread(final Runnable r, boolean atFront) {
		// Requests are dropped before start and after close.
		if (myWorkingThreadHandler == null)
			return;
		if (atFront)
			myWorkingThreadHandler.postAtFrontOfQueue(r);
		else
			myWorkingThreadHandler.post(r);
	}

	/**
	 * 动画中断处理 -- 运行在绘制线程
	 */
	final void abortAnimation() {
		// Clears the press, closes the provider's animation, then queues a full cache reload and
		// repaint at the front of the rendering queue.
		myIsKeyPressed = false;
		BaseAnimationProvider provider = myCurAnimationProvider;
		if (provider != null) {
			provider.close();
		}
		forceRepaintly();
	}

	public void doAbortAnimation() {
		postRunnableToRenderThread(new Runnable() {
			@Override
			public void run() {
				abortAnimation();
			}
		}, true);
	}

	/**
	 * Runs on the rendering thread in response to MSG_CLOSE. It nulls the bitmap manager, widget,
	 * paint and provider map, so any later call that reaches them through this instance will hit
	 * null, and destroys the book reader, which stops its working thread.
	 */
	final void doClose() {
		// Runs under mLockObj so no draw or shift runs in the middle of teardown. The bitmap
		// manager is closed and FBView destroyed before their references are dropped, and
		// ReaderManager.release is called.
		synchronized (mLockObj) {
			myBitmapManager.close();
			if (myFBView != null) {
				myFBView.destroy();
			}
			myFBView = null;
			myBitmapManager = null;
			myAnimations.clear();
			myAnimations = null;
			myWidget = null;
			myCurAnimationProvider = null;
			myPaint = null;
			ReaderManager.release();

			if (myBookReader != null) {
				myBookReader.destroy();
			}
			myBookReader = null;
		}
		System.gc();
		System.gc();
	}

	public void resetAnimation() {
		setAnimation(ReadSettings.getAnimation());
	}

	/**
	 * geometer引擎的setModel后的业务
	 */
	public void setModel(final ZLFile file, final ZLTextModel model) {
		// On the rendering thread, pending page loads are stopped before the model is installed at
		// the file's start position; a forced repaint then drops all caches.
		postRunnableToRenderThread(new Runnable() {
			@Override
			public void run() {
				myFBView.stopPendingLoadPageData();
				myFBView.setModel(model, file.getStartPositioin());
				doForceRepaintly();
			}
		}, true);

	}

	/**
	 * 加载失败
	 */
	public void loadFailed(final ZLFile file, final String errMsg) {
		postRunnableToRenderThread(new Runnable() {
			@Override
			public void run() {
				myFBView.initErrorInfo(errMsg);
			}
		}, true);
	}

	/**
	 * 设置下一章的数据
	 */
	public void setNextModelData(final Chapter nextChapter,
			final ZLTextModel model) {
		postRunnableToRenderThread(new Runnable() {
			@Override
			public void run() {
				myFBView.setNextModel(nextChapter, model);
			}
		}, true);
	}

	/**
	 * 设置上一章的数据
	 */
	public void setPrevModelData(final Chapter prevChapter,
			final ZLTextModel model, final boolean toFirstPage) {
		postRunnableToRenderThread(new Runnable() {
			@Override
			public void run() {
				myFBView.setPrevModel(prevChapter, model, toFirstPage);
			}
		}, true);
	}

	/**
	 * Both bitmap accessors lock mLockObj so they do not read the cache while a shift or draw is
	 * changing it.
	 */
	public Bitmap getEmptyBitmap(PageIndex pageIndex) {
		synchronized (mLockObj) {
			return myBitmapManager.getEmptyBitmap(pageIndex);
		}
	}

	public Bitmap getBitmapCached(PageIndex pageIndex) {
		synchronized (mLockObj) {
			return myBitmapManager.getBitmapCached(pageIndex);
		}
	}

	/**
	 * 切章动作
	 * 
	 * @param isForward
	 *            是否向后切章
	 */
	public void doShiftChapterDirectly(final boolean isForward) {
		// Runs at the front of the rendering queue: clears the provider's cached bitmaps and
		// re-prepares paint info before shifting chapters, then repaints.
		postRunnableToRenderThread(new Runnable() {
			@Override
			public void run() {
				BaseAnimationProvider provider = myCurAnimationProvider;
				if (provider != null) {
					synchronized (mLockObj) {
						provider.clearCacheBitmap();
						provider.preparePaintInfo();
						mLastCacheRepaintTime = System.currentTimeMillis();
						doShiftChapter(isForward);
						myWidget.repaint();
					}
				}
			}
		}, true);
	}

	/**
	 * 清除缓存并重新绘制
	 */
	public void clearCacheAndRePaint() {
		// Runs on the caller's thread and clears only the provider's cache, unlike
		// doForceRepaintly, which also resets BitmapManager.
		BaseAnimationProvider provider = myCurAnimationProvider;
		if (provider != null) {
			synchronized (mLockObj) {
				provider.clearCacheBitmap();
				// 根据动画不同重新准备绘制
				provider.preparePaintInfo();
				mLastCacheRepaintTime = System.currentTimeMillis();
				myWidget.repaint();
			}
		}
	}

	/**
	 * 强制重新绘制, 不延迟
	 */
	public void doForceRepaintly() {
		// Runs on the caller's thread. BitmapManager and every provider bitmap cache are reset
		// before paint info is prepared again, so no page from the old content is reused.
		BaseAnimationProvider provider = myCurAnimationProvider;
		if (provider != null) {
			synchronized (mLockObj) {
				// 清除缓存
				myBitmapManager.reset();
				// 清除provider的缓存, 否则会用到老的缓存
				provider.resetAllBitmapCache();
				// 根据动画不同重新准备绘制
				provider.preparePaintInfo();
				mLastCacheRepaintTime = System.currentTimeMillis();
				myWidget.repaint();
			}
		}
	}

	/**
	 * 在绘制线程中更新下当前的Bitmap
	 */
	public void forceRepaintly() {
		// The same reset and repaint as doForceRepaintly, but posted to the front of the rendering
		// queue so it runs on the rendering thread.
		postRunnableToRenderThread(new Runnable() {
			@Override
			public void run() {
				BaseAnimationProvider provider = myCurAnimationProvider;
				if (provider != null) {
					synchronized (mLockObj) {
						// 清除缓存
						myBitmapManager.reset();
						// 清除provider的缓存, 否则会用到老的缓存
						provider.resetAllBitmapCache();
						// 根据动画不同重新准备绘制
						provider.preparePaintInfo();
						mLastCacheRepaintTime = System.currentTimeMillis();
						myWidget.repaint();
					}
				}
			}
		}, true);
	}
}

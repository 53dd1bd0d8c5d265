package com.ixneren.reader.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.cysanor.common.AppPaths;
import com.cysanor.common.network.NetErrorException;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.file.BookFileUtil;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.ixneren.readerapi.network.ReaderResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a book's catalogue: its volumes and their chapters, from the server (which keeps
 * BOOK_DIR/&lt;bookId&gt;/dir.ski as its cache), from that cache, or from the bundled book's assets.
 * Listeners hear of every catalogue the reader takes in or a request brings.
 */
public class ChapterListLoader {
	/**
	 * One shared loader, so a listener registered here hears catalogues from every caller.
	 */
	private static final ChapterListLoader instance = new ChapterListLoader();

	public interface VolumeChangeListener {
		/**
		 * @param changed the catalogue has more or fewer chapters than the one known before
		 */
		void notifyChanged(String bookId, List<Volume> volumes, boolean changed, int statu);

		void notifyFail(String bookId);
	}

	private final List<VolumeChangeListener> listeners = new ArrayList<VolumeChangeListener>();

	public static ChapterListLoader getInstance() {
		return instance;
	}

	/**
	 * The cached catalogue (BOOK_DIR/<bid>/dir.ski, which ReaderApiClient writes) while its ntime is
	 * the given newest one, else the whole catalogue fetched again.
	 */
	public List<Volume> loadVolumeList(Context context, String bookId, String ntime) throws NetErrorException {
		// This is the same cache path that loadCachedVolumes reads.
		File cache = new File(AppPaths.BOOK_DIR + "/" + bookId + "/dir.ski");
		if (cache.isFile()) {
			try {
				String text = BookFileUtil.readStream(new FileInputStream(cache));
				// The cache is used only when its ntime equals the given one. A cache that cannot
				// be read or parsed falls through to the server.
				if (new JSONObject(text).optString("ntime").equals(ntime)) {
					return ReaderResponseParser.parseVolumeList(text).getVolumes();
				}
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}
		}
		// A mismatch or a failed read fetches the whole catalogue again. Network errors reach the
		// caller as NetErrorException.
		return ReaderApiClient.getVolumeList(bookId, "").getVolumes();
	}

	/**
	 * Adding the same listener twice keeps one entry, so it is called once per event.
	 */
	public synchronized void addVolumeChangeListener(VolumeChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeVolumeChangeListener(VolumeChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The catalogue from the server, or null when it can't be reached.
	 */
	public VolumeListBean loadVolumesFromNet(Context context, String bookId, String ntime, int begin, int count) {
		try {
			return ReaderApiClient.getVolumeList(bookId, ntime, begin, count);
		} catch (NetErrorException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The catalogue last fetched for the book, else the one shipped in the assets; null when there
	 * is neither.
	 */
	public VolumeListBean loadCachedVolumes(String bookId) {
		String text = null;
		File cache = new File(AppPaths.BOOK_DIR + "/" + bookId + "/dir.ski");
		if (cache.isFile()) {
			try {
				text = BookFileUtil.readStream(new FileInputStream(cache));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An empty or unreadable cache falls back to the catalogue bundled in the assets.
		if (TextUtils.isEmpty(text)) {
			text = BookFileUtil.readAssetText(GlobalApp.getInstance(), "book_data/" + bookId + "/dir.ski");
		}
		try {
			// A catalogue that fails to parse yields null rather than an exception.
			return ReaderResponseParser.parseVolumeList(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Passes a catalogue the reader has taken in to every listener.
	 */
	public void notifyVolumes(String bookId, List<Volume> volumes, boolean changed, int statu) {
		// Iterates a copy so listeners can add or remove themselves while being called.
		for (VolumeChangeListener listener : copyListeners(null)) {
			listener.notifyChanged(bookId, volumes, changed, statu);
		}
	}

	/**
	 * Fetches the book's catalogue from the server (in the background when asked) and passes it
	 * to the listeners and to the given one; a failure is passed on as notifyFail.
	 */
	public void requestVolumes(final Context context, final ShelfItemBook book, boolean fromNet, boolean background,
							   final VolumeChangeListener listener) {
		Runnable load = new Runnable() {
			@Override
			public void run() {
				String bookId = book.getBookId();
				// Read before the fetch, so the comparison is with the catalogue held before this
				// request.
				VolumeListBean cached = loadCachedVolumes(bookId);
				VolumeListBean fresh = loadVolumesFromNet(context, bookId, "", 0, -1);
				// The given listener is added to the registered ones, and only once even if it is
				// already registered.
				List<VolumeChangeListener> targets = copyListeners(listener);
				// An empty catalogue is treated as a failure, the same as an unreachable server.
				if (fresh == null || fresh.getVolumes().isEmpty()) {
					for (VolumeChangeListener l : targets) {
						l.notifyFail(bookId);
					}
					return;
				}
				// Only chapter totals are compared. For example, 3 volumes of 10 chapters and 2
				// volumes of 15 both count 30, so changed is false. A missing cache always counts
				// as changed.
				boolean changed = cached == null || countChapters(cached.getVolumes()) != countChapters(fresh.getVolumes());
				for (VolumeChangeListener l : targets) {
					// Each listener gets its own copy of the volume list.
					l.notifyChanged(bookId, new ArrayList<Volume>(fresh.getVolumes()), changed, fresh.getIsRed());
				}
			}
		};
		// Without background, the network call runs on the caller's thread and the listeners are
		// called there.
		if (background) {
			new Thread(load).start();
		} else {
			load.run();
		}
	}

	private synchronized List<VolumeChangeListener> copyListeners(VolumeChangeListener extra) {
		List<VolumeChangeListener> copy = new ArrayList<VolumeChangeListener>(listeners);
		if (extra != null && !copy.contains(extra)) {
			copy.add(extra);
		}
		return copy;
	}

	/**
	 * A null volume list or a null chapter list counts as zero.
	 */
	private static int countChapters(List<Volume> volumes) {
		int count = 0;
		if (volumes != null) {
			for (Volume volume : volumes) {
				if (volume.getChapters() != null) {
					count += volume.getChapters().size();
				}
			}
		}
		return count;
	}
}

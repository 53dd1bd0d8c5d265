package com.ixneren.reader.ui.util;

import android.content.Context;

import com.cysanor.common.AppPaths;
import com.cysanor.common.network.NetErrorException;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.file.BookFileUtil;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.ixneren.readerapi.network.ReaderResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Loads a book's catalogue: its volumes and their chapters.
 */
public class ChapterListLoader {
	private static final ChapterListLoader instance = new ChapterListLoader();

	public static ChapterListLoader getInstance() {
		return instance;
	}

	/**
	 * The cached catalogue (BOOK_DIR/<bid>/dir.ski, which ReaderApiClient writes) while its ntime is
	 * the given newest one, else the whole catalogue fetched again.
	 */
	public List<Volume> loadVolumeList(Context context, String bookId, String ntime) throws NetErrorException {
		File cache = new File(AppPaths.BOOK_DIR + "/" + bookId + "/dir.ski");
		if (cache.isFile()) {
			try {
				String text = BookFileUtil.readStream(new FileInputStream(cache));
				if (new JSONObject(text).optString("ntime").equals(ntime)) {
					return ReaderResponseParser.parseVolumeList(text).getVolumes();
				}
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}
		}
		return ReaderApiClient.getVolumeList(bookId, "").getVolumes();
	}
}

package com.ixneren.readerapi.file;

import android.content.Context;

import com.ixneren.readerapi.entity.Chapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * File helpers for the book store: asset copies of the bundled book, text files, directories.
 */
public class BookFileUtil {

	public static byte[] readBytes(InputStream is) throws IOException {
		// The stream is always closed, even when reading fails. The whole content is held in
		// memory.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	public static String readStream(InputStream is) throws IOException {
		// Bytes that are not valid UTF-8 become replacement characters, not an error.
		return new String(readBytes(is), "UTF-8");
	}

	/**
	 * Returns null when the asset can't be read.
	 */
	public static String readAssetText(Context context, String path) {
		try {
			// A missing asset gives null too.
			return readStream(context.getAssets().open(path));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies the file fileName of the asset directory assetDir into destDir.
	 */
	public static boolean copyAssetFile(Context context, String assetDir, String destDir, String fileName) {
		try {
			// assetDir "book_data/7", destDir "/b/7" and fileName "12.txt" copy
			// "book_data/7/12.txt" to "/b/7/12.txt". readBytes closes the asset stream.
			return writeBytes(destDir + "/" + fileName, readBytes(context.getAssets().open(assetDir + "/" + fileName)));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies a chapter of the bundled book from the assets into the book directory.
	 */
	public static boolean copyChapterFile(Context context, String assetDir, String destDir, String chapterId) {
		return copyAssetFile(context, assetDir, destDir, Chapter.getFileName(chapterId));
	}

	/**
	 * Chapters are stored as the plain text the server sends, so a chapter file needs nothing more
	 * before it is read.
	 */
	public static void prepareChapter(String bookId, String chapterId) {
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/**
	 * Files that fail to delete are left in place, and then the directory's own delete fails. A
	 * missing path throws nothing.
	 */
	public static void deleteDirectory(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * Writes data to the file at path, making its directory; a failed write leaves no file.
	 */
	public static boolean writeBytes(String path, byte[] data) {
		File file = new File(path);
		// The path needs a directory part, since a bare file name has no parent.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			// Opening truncates an existing file. A failed write then deletes it, so the old
			// content is lost as well.
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					// A failed close is only logged and does not change the result.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean writeText(String path, String text) {
		try {
			return writeBytes(path, text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is never reached in practice.
			throw new RuntimeException(e);
		}
	}

	public static boolean renameFile(String from, String to) {
		// Gives false, with no exception, when the rename fails.
		return new File(from).renameTo(new File(to));
	}
}

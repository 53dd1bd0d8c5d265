package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixneren.reader.ui.util.BookshelfManager;
import com.wuye.singlebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ImportLocalBookActivityTest {

	/**
	 * Creates parent folders and writes the text as UTF-8.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("utf-8"));
		out.close();
	}

	/** Runs the main looper until the page's list holds count items. */
	private static ListView waitForList(View page, int count) throws Exception {
		ListView list = (ListView) page.findViewById(R.id.local_book_list);
		// Scan results are posted to the main looper, so this idles it for up to 100 × 50 ms = 5
		// s.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void scanListsTheBooksByHeadLetterAndImportsThemToTheShelf() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// Two .txt files and one .epub, one in a subfolder, should be listed; the .jpg should not,
		// giving 3.
		write(new File(root, "novels/b/西游记.txt"), "第一章");
		write(new File(root, "novels/aesop.txt"), "chapter one");
		write(new File(root, "novels/b/红楼梦.epub"), "epub");
		write(new File(root, "novels/cover.jpg"), "jpg");
		ImportLocalBookActivity activity = Robolectric.buildActivity(ImportLocalBookActivity.class).setup().get();
		// The scan view is the list's third ancestor; a layout change breaks this cast.
		ScanLocalBookView scan = (ScanLocalBookView) activity.findViewById(R.id.local_book_list).getParent().getParent().getParent();
		ListView list = waitForList(scan, 3);
		// Sorted by head letter with the extension dropped: aesop (a), 红楼梦 (h), 西游记 (x).
		assertEquals("aesop", ((com.ixneren.file.FileItem) list.getItemAtPosition(0)).getDisplayName());
		assertEquals("红楼梦", ((com.ixneren.file.FileItem) list.getItemAtPosition(1)).getDisplayName());
		assertEquals("西游记", ((com.ixneren.file.FileItem) list.getItemAtPosition(2)).getDisplayName());
		for (int i = 0; i < 3; i++) {
			list.setItemChecked(i, true);
		}
		// Importing the three checked items must put each on the shelf under its absolute path.
		scan.findViewById(R.id.local_book_import).performClick();
		for (String name : new String[] { "novels/aesop.txt", "novels/b/西游记.txt", "novels/b/红楼梦.epub" }) {
			assertTrue(name, BookshelfManager.getInstance().hasBook(new File(root, name).getAbsolutePath()));
		}
	}

	@Test
	public void anEmptyFolderShowsTheEmptyView() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "empty").mkdirs();
		BrowseLocalBookView browse = new BrowseLocalBookView(Robolectric.buildActivity(ImportLocalBookActivity.class).setup().get());
		ListView list = (ListView) browse.findViewById(R.id.local_book_list);
		// Stays -1 until the browse list shows a folder named "empty"; the loop gives up after
		// about 5 s.
		int empty = -1;
		for (int i = 0; i < 100 && empty < 0; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			for (int j = 0; j < list.getAdapter().getCount(); j++) {
				if ("empty".equals(((com.ixneren.file.FileItem) list.getItemAtPosition(j)).getName())) {
					empty = j;
				}
			}
		}
		// Opening the empty folder must empty the list and show the empty view, and back must then
		// be consumed by the view.
		list.performItemClick(null, empty, 0);
		waitForList(browse, 0);
		assertEquals(View.VISIBLE, browse.findViewById(R.id.local_book_empty).getVisibility());
		assertTrue(browse.handleBackPressed());
	}

	@Test
	public void aBookPostedToTheWifiPageLandsOnTheShelf() throws Exception {
		Robolectric.buildActivity(WifiTranslateBookActivity.class).setup();
		// The activity's setup starts the upload server on PORT.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + WifiTranslateBookActivity.PORT + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		// Multipart body with boundary XyZ, closed by "--XyZ--"; the file name in the part is the
		// name the book is saved under.
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"book\"; filename=\"三国.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n第一回 宴桃园豪杰三结义\r\n--XyZ--\r\n").getBytes("utf-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		assertTrue(BookshelfManager.getInstance().hasBook(new File(com.cysanor.common.AppPaths.LOCAL_BOOK_DIR, "三国.txt").getAbsolutePath()));
	}
}

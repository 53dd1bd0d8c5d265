package com.ixneren.reader.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.AppPaths;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.ixneren.file.FileItem;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.file.BookFileUtil;
import com.wuye.singlebook.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Takes books over Wi-Fi: while it is open, a browser on the same network opens the address shown
 * and uploads .txt or .epub files, which go to the shelf.
 */
public class WifiTranslateBookActivity extends AnalyticsSupportedActivity {
	/**
	 * This is both the port shown in the address and the one the server listens on.
	 */
	static final int PORT = 8080;
	private UploadServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv3_wifi_translate_book_act);
		findViewById(R.id.title_left_imagebutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		int ip = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
		((TextView) findViewById(R.id.wifi_translate_address)).setText(String.format("http://%d.%d.%d.%d:%d",
				ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff, PORT));
		server = new UploadServer();
		try {
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The server stops with the page, so uploads are taken only while it is open.
		server.stop();
	}

	private static class UploadServer extends NanoHTTPD {
		/**
		 * %s is the result line. The form posts back to the same address with a file field named
		 * book.
		 */
		private static final String PAGE = "<html><head><meta charset=\"utf-8\"></head><body><p>%s</p>"
				+ "<form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"book\" accept=\".txt,.epub\">"
				+ "<input type=\"submit\" value=\"上传\"></form></body></html>";

		UploadServer() {
			super(PORT);
		}

		@Override
		public Response serve(IHTTPSession session) {
			String message = "";
			if (Method.POST.equals(session.getMethod())) {
				// This failure message stays unless the book reaches the shelf.
				message = "上传失败";
				try {
					Map<String, String> files = new HashMap<String, String>();
					// browsers send the file name in UTF-8 without naming a charset
					session.getHeaders().put("content-type", session.getHeaders().get("content-type") + "; charset=UTF-8");
					// files maps the field name to the temporary file NanoHTTPD stored the upload
					// in; the field's parameter holds the name the browser sent.
					session.parseBody(files);
					List<String> names = session.getParameters().get("book");
					if (files.get("book") != null && names != null && !names.isEmpty()) {
						// Only the last part of the sent name is kept, so the copy lands directly
						// in the local book folder.
						String name = new File(names.get(0)).getName();
						File book = new File(AppPaths.LOCAL_BOOK_DIR, name);
						FileItem item = new FileItem(null, book);
						ShelfItemBook shelfBook;
						if (BookFileUtil.writeBytes(book.getPath(), BookFileUtil.readBytes(new FileInputStream(files.get("book"))))
								&& (shelfBook = LocalBookPageView.createLocalBook(item)) != null) {
							BookshelfManager.getInstance().addBook(shelfBook);
							message = "已加入书架：" + name;
						} else {
							// A copy that failed, or that could not become a shelf book, is
							// removed.
							book.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The response is always 200 with the form again; the message tells the outcome.
			return newFixedLengthResponse(Response.Status.OK, MIME_HTML, String.format(PAGE, message));
		}
	}
}

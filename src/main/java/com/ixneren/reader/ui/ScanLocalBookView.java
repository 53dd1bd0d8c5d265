package com.ixneren.reader.ui;

import android.app.Activity;
import android.os.Environment;

import com.ixneren.file.FileItem;
import com.wuye.singlebook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scans the whole storage for books and lists them by their head letters.
 */
public class ScanLocalBookView extends LocalBookPageView {
	private final List<FileItem> found = new ArrayList<FileItem>();

	public ScanLocalBookView(Activity activity) {
		super(activity, R.string.local_book_scan);
		File root = Environment.getExternalStorageDirectory();
		pathView.setText(root.getPath());
		// The empty list is shown first, so the page appears before the scan returns anything.
		showItems(found);
		scanner.requestDeepScan(new FileItem(null, root));
	}

	@Override
	public void onScanned(List<FileItem> result, FileItem parent) {
		// Each batch is added and then the whole list is sorted again, so the order holds across
		// batches.
		found.addAll(result);
		Collections.sort(found, new Comparator<FileItem>() {
			@Override
			public int compare(FileItem lhs, FileItem rhs) {
				// Items sort by head letter first and then by display name, so two names with the
				// same letter go in name order.
				int res = lhs.getInitial() - rhs.getInitial();
				return res != 0 ? res : lhs.getDisplayName().compareTo(rhs.getDisplayName());
			}
		});
		showItems(found);
	}
}

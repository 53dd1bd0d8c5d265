package com.ixneren.reader.ui;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.ixneren.file.FileItem;
import com.wuye.singlebook.R;

import java.util.List;

/**
 * Browses the storage folder by folder; back goes up a folder.
 */
public class BrowseLocalBookView extends LocalBookPageView implements AdapterView.OnItemClickListener {
	private FileItem current;

	public BrowseLocalBookView(Activity activity) {
		super(activity, R.string.local_book_browse);
		listView.setOnItemClickListener(this);
		// Starts at the external storage root with no parent, so back from there leaves the view.
		open(new FileItem(null, Environment.getExternalStorageDirectory()));
	}

	private void open(FileItem folder) {
		// current is set before listing, so back works from the folder just requested.
		current = folder;
		pathView.setText(folder.getPath());
		scanner.requestListing(folder);
	}

	@Override
	public void onScanned(List<FileItem> result, FileItem parent) {
		showItems(result);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem item = adapter.getItem(position);
		// Tapping a file does nothing here; files are checked in the list for import.
		if (item.isDirectory()) {
			open(item);
		}
	}

	@Override
	public boolean handleBackPressed() {
		if (current.getParent() == null) {
			// false hands back to the activity.
			return false;
		}
		open(current.getParent());
		return true;
	}
}

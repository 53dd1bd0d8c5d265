package com.ixneren.reader.ui;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.utils.ToastUtil;
import com.cysanor.common.view.PageView;
import com.ixneren.file.FileItem;
import com.ixneren.file.FileScanner;
import com.ixneren.file.FileType;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.wuye.singlebook.R;

import java.util.List;

/**
 * A page of ImportLocalBookActivity: the books FileScanner finds, listed with check boxes; the
 * checked ones go to the shelf.
 */
abstract class LocalBookPageView extends PageView implements FileScanner.ScanListener, View.OnClickListener {
	/**
	 * The scanner reports back to this page and is stopped in destroy.
	 */
	protected final FileScanner scanner = new FileScanner(this);
	protected final ListView listView;
	protected final TextView pathView;
	protected final ArrayAdapter<FileItem> adapter;
	private final TextView emptyView;

	LocalBookPageView(Activity activity, int titleId) {
		super(activity, activity.getString(titleId));
		LayoutInflater.from(activity).inflate(R.layout.rv3_local_book_page, this);
		pathView = (TextView) findViewById(R.id.local_book_path);
		emptyView = (TextView) findViewById(R.id.local_book_empty);
		listView = (ListView) findViewById(R.id.local_book_list);
		// Each row has a check box. Folders show their name with a trailing "/", files their
		// display name.
		adapter = new ArrayAdapter<FileItem>(activity, android.R.layout.simple_list_item_multiple_choice) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				FileItem item = getItem(position);
				view.setText(item.isDirectory() ? item.getName() + "/" : item.getDisplayName());
				return view;
			}
		};
		listView.setAdapter(adapter);
		findViewById(R.id.local_book_import).setOnClickListener(this);
	}

	protected void showItems(List<FileItem> items) {
		// Choices are cleared before refilling, so old checked positions don't carry over to the
		// new items.
		listView.clearChoices();
		// Notifying is off during the refill and happens once at the end. notifyDataSetChanged
		// turns it back on.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		for (FileItem item : items) {
			adapter.add(item);
		}
		adapter.notifyDataSetChanged();
		// The empty text shows only when the listing has no items.
		emptyView.setVisibility(items.isEmpty() ? VISIBLE : GONE);
	}

	/**
	 * Adds the checked books to the shelf.
	 */
	@Override
	public void onClick(View v) {
		int count = 0;
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < adapter.getCount(); i++) {
			FileItem item = adapter.getItem(i);
			// Checked folders are skipped; only files are imported.
			if (checked.get(i) && !item.isDirectory()) {
				ShelfItemBook book = createLocalBook(item);
				// Unsupported files give null and are not counted.
				if (book != null) {
					BookshelfManager.getInstance().addBook(book);
					count++;
				}
			}
		}
		listView.clearChoices();
		adapter.notifyDataSetChanged();
		// count is the number of books added. For example, 3 checked files plus 1 folder gives 3,
		// or 2 if one file is unsupported.
		ToastUtil.showToast(getContext().getString(R.string.local_book_imported, count));
	}

	/**
	 * A shelf book for a local file: its path is its id, as FlashActivity adds a file opened from
	 * outside.
	 */
	static ShelfItemBook createLocalBook(FileItem item) {
		// CHINESE_ALL files are turned into books by BookshelfManager itself.
		if (FileType.CHINESE_ALL.equals(item.getType())) {
			return BookshelfManager.getInstance().readBookFile(item.getFile());
		}
		// Apart from that, only TXT and EPUB become books.
		if (!FileType.TXT.equals(item.getType()) && !FileType.EPUB.equals(item.getType())) {
			return null;
		}
		ShelfItemBook book = new ShelfItemBook(FileType.EPUB.equals(item.getType()) ? BookType.Type_Epub : BookType.Type_Txt);
		// The absolute path is the id, so the same file always gets the same id.
		book.setBookId(item.getFile().getAbsolutePath());
		book.setName(item.getDisplayName());
		// The read time is set to the moment of import.
		book.setLastReadDate(System.currentTimeMillis());
		return book;
	}

	@Override
	public void destroy() {
		scanner.stopScanning();
	}
}

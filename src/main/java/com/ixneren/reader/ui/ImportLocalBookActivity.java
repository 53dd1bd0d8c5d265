/*
 * Shows a ScanLocalBookView and a BrowseLocalBookView as tabs of one pager. Back presses go to the
 * current page first, and both pages are destroyed with the activity.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.view.PageView;
import com.cysanor.common.view.TabIndicateViewPage;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.List;

public class ImportLocalBookActivity extends AnalyticsSupportedActivity {

	private TabIndicateViewPage tabPager;
	private List<PageView> views;

	public static Intent newIntent(Context context) {
		return new Intent(context, ImportLocalBookActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv3_import_local_book_act);
		findViewById(R.id.title_left_imagebutton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tabPager = (TabIndicateViewPage) findViewById(R.id.rv3_import_local_book_viewpage);
		views = new ArrayList<PageView>();
		views.add(new ScanLocalBookView(this));
		views.add(new BrowseLocalBookView(this));
		tabPager.setViews(views);
	}

	@Override
	public void onBackPressed() {
		// A page that returns true from handleBackPressed consumes the press; otherwise the
		// default back closes the activity.
		PageView pageView = tabPager.getCurrView();
		if (pageView != null && pageView.handleBackPressed()) {

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each page gets destroy, and the list is then dropped, so views must not be used after
		// this point.
		for (PageView pageView : views){
			pageView.destroy();
		}
		views.clear();
		views = null;
	}


}

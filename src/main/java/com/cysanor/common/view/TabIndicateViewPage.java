package com.cysanor.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanor.common.AppResources;

import java.util.List;

/**
 * 顶部为标签栏（标签下有指示条），下面为ViewPager的分页控件，每页是一个PageView
 */
public class TabIndicateViewPage extends LinearLayout implements ViewPager.OnPageChangeListener {
	private final LinearLayout tipLayout;
	private final View indicateView;
	private final ViewPager viewPager;
	private final int tipPaddingLeft;
	private final int tipPaddingTop;
	private final int tipPaddingRight;
	private final int tipPaddingBottom;
	private final int tipTextSize;
	private final ColorStateList tipTextColor;
	private List<PageView> views;

	/**
	 * Builds three rows in order: tab bar, divider, pager.
	 */
	public TabIndicateViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.TabIndicateViewPage);
		tipPaddingLeft = a.getDimensionPixelSize(AppResources.Styleable.TabIndicateViewPage_tipPaddingLeft, 0);
		tipPaddingTop = a.getDimensionPixelSize(AppResources.Styleable.TabIndicateViewPage_tipPaddingTop, 0);
		tipPaddingRight = a.getDimensionPixelSize(AppResources.Styleable.TabIndicateViewPage_tipPaddingRight, 0);
		tipPaddingBottom = a.getDimensionPixelSize(AppResources.Styleable.TabIndicateViewPage_tipPaddingBottom, 0);
		// 0 when unset, and setViews then keeps the TextView's default text size.
		tipTextSize = a.getDimensionPixelSize(AppResources.Styleable.TabIndicateViewPage_tipTextSize, 0);
		// Null when unset, and setViews then keeps the default text colour.
		tipTextColor = a.getColorStateList(AppResources.Styleable.TabIndicateViewPage_tipTextColor);

		// 标签栏：标签一行，指示条一行（宽度为一个标签宽）
		LinearLayout tipBar = new LinearLayout(context);
		tipBar.setOrientation(VERTICAL);
		tipBar.setBackgroundDrawable(a.getDrawable(AppResources.Styleable.TabIndicateViewPage_tipBackground));
		tipLayout = new LinearLayout(context);
		tipBar.addView(tipLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout indicateRow = new LinearLayout(context);
		indicateView = new View(context);
		indicateView.setBackgroundDrawable(a.getDrawable(AppResources.Styleable.TabIndicateViewPage_tipIndicate));
		// Weight 1 against a row weight sum equal to the page count makes the indicator exactly
		// one tab wide.
		indicateRow.addView(indicateView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		tipBar.addView(indicateRow, LayoutParams.MATCH_PARENT,
				a.getDimensionPixelSize(AppResources.Styleable.TabIndicateViewPage_tipIndicateHeight, 0));
		addView(tipBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		View divider = new View(context);
		divider.setBackgroundDrawable(a.getDrawable(AppResources.Styleable.TabIndicateViewPage_tipDivider));
		addView(divider, LayoutParams.MATCH_PARENT,
				a.getDimensionPixelSize(AppResources.Styleable.TabIndicateViewPage_tipDividerHeight, 0));
		// Recycled only after every attribute, including the drawables and heights above, has been
		// read.
		a.recycle();

		viewPager = new ViewPager(context);
		viewPager.addOnPageChangeListener(this);
		// Height 0 with weight 1, so the pager fills whatever height the tab bar and divider
		// leave.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setViews(List<PageView> pageViews) {
		this.views = pageViews;
		tipLayout.removeAllViews();
		// One equal-width tab per page; calling this again replaces the old tabs and the adapter.
		for (int i = 0; i < views.size(); i++) {
			TextView tipView = new TextView(getContext());
			tipView.setGravity(Gravity.CENTER);
			tipView.setPadding(tipPaddingLeft, tipPaddingTop, tipPaddingRight, tipPaddingBottom);
			if (tipTextSize > 0) {
				tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
			}
			if (tipTextColor != null) {
				tipView.setTextColor(tipTextColor);
			}
			tipView.setText(views.get(i).getTitle());
			// Copied into a final local so each click listener keeps its own page index.
			final int index = i;
			tipView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tipLayout.addView(tipView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		((LinearLayout) indicateView.getParent()).setWeightSum(Math.max(views.size(), 1));
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are their own keys, because instantiateItem returns the PageView itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A PageView is added while it is in range and removed in destroyItem, so it must
				// have no other parent.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Marks the current tab selected now rather than waiting for a page change.
		onPageSelected(viewPager.getCurrentItem());
	}

	/**
	 * 显示第item页
	 */
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
	}

	/**
	 * 当前显示的页
	 */
	public PageView getCurrView() {
		if (views == null || views.isEmpty()) {
			return null;
		}
		// The index comes from the pager, so it matches only while the list given to setViews
		// stays unchanged.
		return views.get(viewPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Shifts the indicator by the fractional page position in tab widths: position 1 with
		// offset 0.5 at 120 px per tab moves it 180 px.
		indicateView.setTranslationX((position + positionOffset) * indicateView.getWidth());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tipLayout.getChildCount(); i++) {
			// Only the tab at position is selected, so a selector text colour highlights just that
			// tab.
			tipLayout.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

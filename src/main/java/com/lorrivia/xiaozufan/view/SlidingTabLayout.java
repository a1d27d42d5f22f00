/*
 * Renders one tab per page of a ViewPager in a horizontally scrolling strip and keeps the tabs and
 * the pager in step. setViewPager puts a PageChangeForwarder on the pager and builds the tabs
 * through populateTabStrip. Tab clicks go back to the pager through TabClickListener. While pages
 * scroll, the forwarder moves the indicator in the SlidingTabStrip and scrolls this view so the
 * current tab stays in sight. It then passes every event on to the listener given to
 * setOnPageChangeListener. The styling setters are read only while tabs are built, so they take
 * effect on the next setViewPager call.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Supplies the indicator color for a tab position; it is handed straight to the strip, which
	 * does the drawing.
	 */
	public interface TabColorizer {

		int getIndicatorColor(int position);
	}

	/**
	 * Padding on all four sides of a default tab, turned into pixels with the screen density: at
	 * density 2.0 it gives 32 px.
	 */
	private static final int tabPaddingDp = 16;
	
	/**
	 * Default text size of a default tab; a nonzero tabTextSizeSpValue replaces it.
	 */
	private static final int tabTextSizeSp = 12;

	private static final int scrollOffsetDp = 24;

	private final SlidingTabStrip tabStrip;

	private ViewPager viewPager;

	/**
	 * Outside listener that receives every pager event after this view has handled it, because the
	 * pager's own listener slot is taken by PageChangeForwarder.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	private int scrollOffset;

	/**
	 * When true, each tab gets width 0 and weight 1, so the tabs share the strip width equally.
	 */
	private boolean distributeEvenly;

	/**
	 * Tab content descriptions keyed by tab index, applied only while tabs are built.
	 */
	private SparseArray<String> contentDescriptions = new SparseArray<String>();
	
	/**
	 * Zero means no custom layout, so default TextView tabs are made.
	 */
	private int customTabLayoutId;
	
	private int customTabTitleId;
	
	private ColorStateList tabTextColors;
	
	/**
	 * Used only when tabTextColors is null; 0 counts as unset and leaves the default color.
	 */
	private int tabTextColor;
	
	/**
	 * Text size in sp for tabs; 0 keeps the 12 sp from createDefaultTabView.
	 */
	private int tabTextSizeSpValue;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);

		// Make sure that the Tab Strips fills this View
		setFillViewport(true);
		// Distance kept to the left of the target tab when scrolling, computed once here: at
		// density 3.0 it is 72 px.
		scrollOffset = (int) (scrollOffsetDp * getResources().getDisplayMetrics().density);

		tabStrip = new SlidingTabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomColorizer(tabColorizer);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setCustomTabView(int layoutResId, int titleId) {
		customTabLayoutId = layoutResId;
		customTabTitleId = titleId;
	}

	/**
	 * Old tabs are removed first, so calling this again rebuilds them, and passing null leaves the
	 * strip empty. ViewPager.setOnPageChangeListener holds a single listener, so a listener set
	 * directly on the pager afterwards would stop this view from getting page events.
	 */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new PageChangeForwarder());
			populateTabStrip();
		}
	}

	/**
	 * Builds the tab used when no custom layout id is set. The background comes from the theme's
	 * selectableItemBackground so taps get the platform feedback. The params are LinearLayout
	 * ones, so distributeEvenly can cast them. It is protected, so subclasses can supply another
	 * view.
	 */
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeSp);
		textView.setTypeface(null, Typeface.NORMAL);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		textView.setBackgroundResource(outValue.resourceId);
		textView.setAllCaps(true);

		int padding = (int) (tabPaddingDp * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		
		return textView;
	}
	
	public void setTabTextColor(ColorStateList tabTextColor){
		this.tabTextColors = tabTextColor;
	}
	
	public void setTabTextColor(int tabTextColor){
		this.tabTextColor = tabTextColor;
	}
	
	
	/**
	 * @param tabTextSpSize text size in sp
	 */
	public void setTabTextSpSize(int tabTextSpSize){
		this.tabTextSizeSpValue = tabTextSpSize;
	}
	

	/**
	 * Builds one tab per adapter page, in order, so a tab's child index always equals its page
	 * index; TabClickListener, scrollToTab and onPageSelected rely on that.
	 */
	private void populateTabStrip() {
		final PagerAdapter adapter = viewPager.getAdapter();
		final OnClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;

			if (customTabLayoutId != 0) {
				// If there is a custom tab view layout id set, try and inflate
				// it
				tabView = LayoutInflater.from(getContext()).inflate(customTabLayoutId, tabStrip, false);
				tabTitleView = ((TextView) tabView.findViewById(customTabTitleId));
			}

			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}

			// Color and size overrides reach only tabs that are themselves TextViews; a title
			// found inside a custom layout keeps its own styling. tabTextColors wins over
			// tabTextColor when both are set.
			if (tabTitleView == null && TextView.class.isInstance(tabView)) {
				tabTitleView = (TextView) tabView;
				if(tabTextColors != null){
					tabTitleView.setTextColor(tabTextColors);
				} else {
					if(tabTextColor != 0) tabTitleView.setTextColor(tabTextColor);
				}
				
				if(tabTextSizeSpValue != 0){
					tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeSpValue);
				}
			}

			// The params are changed in place before addView, so the strip lays the tab out with
			// width 0 and weight 1.
			if (distributeEvenly) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				lp.width = 0;
				lp.weight = 1;
			}

			tabTitleView.setText(adapter.getPageTitle(i));
			tabView.setOnClickListener(tabClickListener);
			
			String desc = contentDescriptions.get(i, null);
			if (desc != null) {
				tabView.setContentDescription(desc);
			}

			tabStrip.addView(tabView);
			
			// Marks the tab for the pager's current page so its selected-state drawables show from
			// the start; later changes happen in onPageSelected.
			if (viewPager.getCurrentItem() == i) {
				tabView.setSelected(true);
			}
		}
	}

	/**
	 * Rewrites titles from the adapter without rebuilding the tabs, and only for tabs whose root
	 * view is a TextView. It expects setViewPager to have been called and the page count to be
	 * unchanged.
	 */
	public void updateTabTitles() {
		int tabCount = tabStrip.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			View child = tabStrip.getChildAt(i);
			if (child instanceof TextView) {
				TextView tabTitleView = (TextView) child;
				PagerAdapter adapter = viewPager.getAdapter();
				tabTitleView.setText(adapter.getPageTitle(i));
			}
		}
	}

	/**
	 * Stores the description for tab i; it reaches the tab only when setViewPager next builds the
	 * tabs.
	 */
	public void setContentDescription(int i, String desc) {
		contentDescriptions.put(i, desc);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Brings the current tab into view once the view is attached, if a pager is already set.
		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Scrolls so the given tab, shifted by positionOffset pixels, sits scrollOffset from the left
	 * edge; the first tab at rest goes flush to the edge instead. Example: tab left 300, offset 0
	 * and scrollOffset 72 give scrollTo(228), while tab 0 at rest gives scrollTo(0). Out-of-range
	 * indexes are ignored.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			if (tabIndex > 0 || positionOffset > 0) {
				targetScrollX -= scrollOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}


	/**
	 * Turns a tab click into a page change by finding the clicked view's child index, which
	 * matches the page index.
	 */
	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

	private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
		/**
		 * Last scroll state seen, read by onPageSelected to tell a selection at rest from one
		 * reached during a drag or settle.
		 */
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			// Moves the indicator from the tab at position toward the next one by the fraction
			// positionOffset.
			tabStrip.onViewPagerPageChanged(position, positionOffset);

			View selectedTitle = tabStrip.getChildAt(position);
			// Converts the page fraction into pixels of the current tab: a 200 px tab at offset
			// 0.25 scrolls 50 px past its left edge.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// When idle, no onPageScrolled calls follow to move the indicator, so it is snapped to
			// the page here; during a drag or settle those calls already do that.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}

			// Leaves exactly one tab selected: the one at position.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(position == i);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

	}

}

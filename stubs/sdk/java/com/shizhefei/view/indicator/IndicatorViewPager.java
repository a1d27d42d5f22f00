// Stand-in for the ViewPagerIndicator library's IndicatorViewPager (not served by any registry).
// A small working replacement: it joins a ViewPager to a tab strip (any ViewGroup; inside a
// HorizontalScrollView a row is made for it) whose tabs come from the adapter's getViewForTab.
// Tapping a tab shows its page; the current page's tab is selected (setSelected) and scrolled into view.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Links pager and tab strip both ways: setAdapter gives the adapter a back reference and puts its
 * inner PagerAdapter on the ViewPager, so notifyDataSetChanged can rebuild the tabs, while page
 * changes and tab taps both end in selectTab. The inner PagerAdapter gathers attach, add, detach
 * and remove steps into one lazily begun FragmentTransaction and commits it synchronously in
 * finishUpdate; a fragment that getFragmentForPage still returns is only detached, keeping its
 * state. updateTabs passes the old tab at the same index as convertView.
 */
public class IndicatorViewPager {
    private final ViewGroup indicator;
    private final ViewGroup tabs;
    private final ViewPager viewPager;
    private IndicatorFragmentPagerAdapter adapter;

    public IndicatorViewPager(ViewGroup indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        if (indicator instanceof HorizontalScrollView) {
            LinearLayout row = new LinearLayout(indicator.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            indicator.removeAllViews();
            indicator.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tabs = row;
        } else {
            tabs = indicator;
        }
        if (viewPager.getId() == View.NO_ID) {
            viewPager.setId(View.generateViewId());
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.indicatorViewPager = this;
        viewPager.setAdapter(adapter.pagerAdapter);
        updateTabs();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
        selectTab(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    private void updateTabs() {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            old.add(tabs.getChildAt(i));
        }
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getViewForTab(i, i < old.size() ? old.get(i) : null, tabs);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position, true);
                }
            });
            tabs.addView(tab);
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
        if (indicator instanceof HorizontalScrollView && position < tabs.getChildCount()) {
            View tab = tabs.getChildAt(position);
            ((HorizontalScrollView) indicator).smoothScrollTo(
                    tab.getLeft() - (indicator.getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /**
     * 页面为 Fragment 的适配器: 子类给出页数、每页的标签视图和 Fragment。
     */
    public static abstract class IndicatorFragmentPagerAdapter {
        private final FragmentManager fragmentManager;
        private IndicatorViewPager indicatorViewPager;
        private final PagerAdapter pagerAdapter = new PagerAdapter() {
            private FragmentTransaction transaction;

            @Override
            public int getCount() {
                return IndicatorFragmentPagerAdapter.this.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = getFragmentForPage(position);
                if (fragment.isDetached()) {
                    transaction().attach(fragment);
                } else if (!fragment.isAdded()) {
                    transaction().add(container.getId(), fragment);
                }
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                Fragment fragment = (Fragment) object;
                for (int i = 0; i < getCount(); i++) {
                    if (getFragmentForPage(i) == fragment) {
                        // 仍在列表中: 只拆下视图, 保留状态
                        transaction().detach(fragment);
                        return;
                    }
                }
                transaction().remove(fragment);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                if (transaction != null) {
                    transaction.commitNowAllowingStateLoss();
                    transaction = null;
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return ((Fragment) object).getView() == view;
            }

            @Override
            public int getItemPosition(Object object) {
                return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
            }

            private FragmentTransaction transaction() {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                return transaction;
            }
        };

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        /** 数据变化后调用: 重建页面与标签 */
        public void notifyDataSetChanged() {
            pagerAdapter.notifyDataSetChanged();
            if (indicatorViewPager != null) {
                indicatorViewPager.updateTabs();
            }
        }
    }
}

/*
 * Two fixed order pages, today's orders and past orders, whose fragments are built once in the
 * constructor; the caller supplies the tab titles.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorrivia.xiaozufan.fragment.PassOrderFragment;
import com.lorrivia.xiaozufan.fragment.TodayOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private CharSequence[] titles;

    public OrderPagerAdapter(FragmentManager fm, CharSequence[] titles) {
        super(fm);
        this.titles = titles;

        TodayOrderFragment todayOrderFragment = new TodayOrderFragment();
        fragments.add(todayOrderFragment);

        PassOrderFragment passOrderFragment = new PassOrderFragment();
        fragments.add(passOrderFragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The count comes from titles, but only two fragments exist, so titles must have at most
        // two entries or getItem goes out of bounds.
        return titles.length;
    }
}

/*
 * Builds the shop tabs and their pages. Tab views come from shops and pages from fragments at the
 * same index. The caller fills both lists through the getters and must keep them the same length,
 * because the count is taken from shops alone.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.common.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ShopTabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    /**
     * Inflates with the application context, so tab views take the app theme rather than an
     * activity's.
     */
    private LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance().getContext());
    private List<ShopDTO> shops = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public ShopTabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public List<ShopDTO> getShops() {
        return shops;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // A recycled tab view is reused, and its text and badge are set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tab_top, container, false);
        }
        TextView tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
        TextView upgradeView = (TextView) convertView.findViewById(R.id.tv_shop_upgrade);

        ShopDTO shopDTO = shops.get(position);
        String renamedShopName = shopDTO.getShort_name();
        if (TextUtils.isEmpty(renamedShopName)) {
            // Without a short name the label is "小" plus the first character of the front name, so
            // the front name must not be empty.
            renamedShopName = "小" + shopDTO.getFront_name().charAt(0);
        }

        // The upgrade badge shows only when the shop has a host with an upgrade date above zero.
        if (shopDTO.getShop_host() != null && shopDTO.getShop_host().getUpgrade_date() > 0) {
            upgradeView.setVisibility(View.VISIBLE);
        } else {
            upgradeView.setVisibility(View.GONE);
        }

        tvShopName.setText(renamedShopName);
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
        // replaced fragments or shops appear.
        return PagerAdapter.POSITION_NONE;
    }
}

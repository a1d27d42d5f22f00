/*
 * Forwards a tap on a banner page to the banner's click listener, if one is set, passing the
 * banner item whose index was stored as the view's tag under the banner layout id.
 */
package com.lorrivia.xiaozufan.view;

import android.view.View;

import com.lorrivia.xiaozufan.R;

class BannerItemClickListener implements View.OnClickListener {
    final HomePageBanner banner;

    BannerItemClickListener(HomePageBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag(R.layout.home_page_banner);
        if (banner.bannerClickListener != null) {
            banner.bannerClickListener.onClick(banner.banners.get(position));
        }
    }
}

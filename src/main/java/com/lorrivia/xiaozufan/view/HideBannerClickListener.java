/*
 * Click handler that hides its HomePageBanner with GONE, so the banner also gives up its layout
 * space.
 */
package com.lorrivia.xiaozufan.view;

import android.view.View;

class HideBannerClickListener implements View.OnClickListener {
    final HomePageBanner banner;

    HideBannerClickListener(HomePageBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        banner.setVisibility(View.GONE);
    }
}

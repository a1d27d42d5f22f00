/*
 * Keeps a HomePageBanner's dots, images and auto-play in step with its ViewPager. Page positions
 * are reduced modulo the dot count and the banner count, so the pager may have more positions than
 * there are banners.
 */
package com.lorrivia.xiaozufan.view;

import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrivia.xiaozufan.R;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    final HomePageBanner banner;

    BannerPageChangeListener(HomePageBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 更新小圆点显示
        int dotCount = banner.dotsContainer.getChildCount();
        for (int i = 0; i < dotCount; i++) {
            banner.dotsContainer.getChildAt(i).setBackgroundResource(i == position
                    % dotCount ? R.drawable.dot_focused
                    : R.drawable.dot_normal);
        }
        // The chosen banner's image is loaded through ImageLoader into the ImageView at the same
        // index, using the banner's display options.
        int index = position % banner.banners.size();
        String url = banner.banners.get(index).getCcBasePicUrl();
        ImageLoader.getInstance().displayImage(url, banner.imageViews.get(index), banner.displayOptions);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // 无滚动
            case ViewPager.SCROLL_STATE_IDLE:
                // Auto-play is scheduled again 4000 ms after scrolling stops.
                banner.scheduleAutoPlay(4000L);
                break;
            // 拖动中
            case ViewPager.SCROLL_STATE_DRAGGING:
                // Any pending auto-play task is removed while the user drags or the pager settles,
                // so the page does not jump in the middle of a gesture.
                banner.handler.removeCallbacks(banner.autoPlayTask);
                break;
            // 拖动结束，过度滚动
            case ViewPager.SCROLL_STATE_SETTLING:
                banner.handler.removeCallbacks(banner.autoPlayTask);
                break;
            default:
                break;
        }
    }
}

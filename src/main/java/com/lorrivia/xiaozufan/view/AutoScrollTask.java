/*
 * Moves the banner's pager forward one page each time it runs, but only while the pager holds more
 * than one child view.
 */
package com.lorrivia.xiaozufan.view;

class AutoScrollTask extends HomePageBanner.AutoPlayTask {
    final HomePageBanner banner;

    AutoScrollTask(HomePageBanner banner) {
        // AutoPlayTask is an inner class of HomePageBanner, so it needs this enclosing instance.
        banner.super();
        this.banner = banner;
    }

    @Override public void run() {
        if (banner.viewPager.getChildCount() > 1) {
            banner.viewPager.setCurrentItem(banner.viewPager.getCurrentItem() + 1);
        }
    }
}

/*
 * Click handler for a retry control that makes today's order fragment fetch again from the start.
 */
package com.lorrivia.xiaozufan.fragment;

import android.view.View;

class TodayOrderRetryListener implements View.OnClickListener {
    final TodayOrderFragment fragment;


    TodayOrderRetryListener(TodayOrderFragment paramTodayOrderFragment) {
        this.fragment = paramTodayOrderFragment;
    }

    public void onClick(View paramView) {
        // Each click reloads using the initial-load mode.
        this.fragment.fetchOrders(TodayOrderFragment.LOAD_INITIAL);
    }
}

package com.lorrivia.xiaozufan.fragment;

import android.view.View;

class TodayOrderTabClickListener implements View.OnClickListener {
    final TodayOrderFragment fragment;


    TodayOrderTabClickListener(TodayOrderFragment paramTodayOrderFragment) {
        this.fragment = paramTodayOrderFragment;
    }

    public void onClick(View paramView) {
        this.fragment.fetchOrders(0);
    }
}

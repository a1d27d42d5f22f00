package com.lorrivia.xiaozufan.fragment;

import android.view.View;

class PassOrderTabClickListener implements View.OnClickListener {
    final PassOrderFragment fragment;


    PassOrderTabClickListener(PassOrderFragment paramPassOrderFragment) {
        this.fragment = paramPassOrderFragment;
    }

    public void onClick(View paramView) {
        this.fragment.requestOrders(0);
    }
}

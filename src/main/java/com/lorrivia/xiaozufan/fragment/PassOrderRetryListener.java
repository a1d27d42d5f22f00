/*
 * Click handler for a retry control that asks the order fragment to reload its orders.
 */
package com.lorrivia.xiaozufan.fragment;

import android.view.View;

class PassOrderRetryListener implements View.OnClickListener {
    final PassOrderFragment fragment;


    PassOrderRetryListener(PassOrderFragment paramPassOrderFragment) {
        this.fragment = paramPassOrderFragment;
    }

    public void onClick(View paramView) {
        // Each click starts a fresh request in reload mode.
        this.fragment.requestOrders(PassOrderFragment.MODE_RELOAD);
    }
}

/*
 * On click, asks the fragment's reloadListener, when one is set, to reload food for that
 * fragment's category and shop info; otherwise the click does nothing.
 */
package com.lorrivia.xiaozufan.fragment;

import android.view.View;

class BuyFoodRetryListener implements View.OnClickListener {
    final BuyFoodFragment fragment;

    BuyFoodRetryListener(BuyFoodFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.reloadListener != null) {
            fragment.reloadListener.reloadFood(fragment, fragment.category, fragment.shopInfo);
        }
    }
}

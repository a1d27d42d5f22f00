/*
 * Forwards BuyFoodFragment's cart-query requests straight to HomePageActivity.queryCart, with no
 * logic of its own.
 */
package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.fragment.BuyFoodFragment;

class HomePageQueryCartListener implements BuyFoodFragment.QueryCartListener {
    @Override
    public void queryCart() {
        activity.queryCart();
    }

    final HomePageActivity activity;

    HomePageQueryCartListener(HomePageActivity activity) {
        this.activity = activity;
    }
}

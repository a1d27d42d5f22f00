package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.fragment.BuyFoodFragment;

class HomePageActivityClosure5 implements BuyFoodFragment.QueryCartListener {
    @Override
    public void queryCart() {
        activity.queryCart();
    }

    final HomePageActivity activity;

    HomePageActivityClosure5(HomePageActivity activity) {
        this.activity = activity;
    }
}

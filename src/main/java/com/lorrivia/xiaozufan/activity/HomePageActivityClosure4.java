package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.fragment.BuyFoodFragment;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;

class HomePageActivityClosure4 implements BuyFoodFragment.ReloadListener {
    final HomePageActivity activity;

    @Override
    public void reloadFood(BuyFoodFragment self, FoodCategoryDTO category, ShopDTO shop) {
        activity.clearInvalidOrder();
        activity.loadFoodInShop(self, category, shop);
    }

    HomePageActivityClosure4(HomePageActivity activity) {
        this.activity = activity;
    }
}

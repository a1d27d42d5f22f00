/*
 * Answers BuyFoodFragment reload requests by having HomePageActivity clear its invalid order and
 * then load the food for the given fragment, category and shop.
 */
package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.fragment.BuyFoodFragment;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;

class HomePageReloadListener implements BuyFoodFragment.ReloadListener {
    final HomePageActivity activity;

    @Override
    public void reloadFood(BuyFoodFragment fragment, FoodCategoryDTO category, ShopDTO shop) {
        // Clearing runs first, so the food load only starts after that cleanup is done.
        activity.clearInvalidOrder();
        activity.loadFoodInShop(fragment, category, shop);
    }

    HomePageReloadListener(HomePageActivity activity) {
        this.activity = activity;
    }
}

/*
 * Switches the home page to a newly chosen food category. It clears the invalid order and the
 * pending order, replaces the activity's shop list with the category's shops, shows them, and
 * expands the top drag layout.
 */
package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.adapter.FoodCategoryAdapter;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;

import java.util.List;

class HomePageCategorySelectListener implements FoodCategoryAdapter.FoodSelectListener {
    @Override
    public void onSelectedFood(FoodCategoryDTO category) {
        // Selecting the category that is already current does nothing, so the pending order and
        // shop list survive a repeat tap.
        if (activity.currentCategory != null && activity.currentCategory.equals(category)) {
            return;
        }
        activity.clearInvalidOrder();
        activity.currentCategory = category;
        activity.pendingOrder = null;
        activity.shops.clear();
        List<ShopDTO> ccShops = category.getCcShops();
        // Each shop gets its own clone of the category. Later setaType calls on one shop's
        // category then leave the others and the original untouched. If cloning fails, the stack
        // trace is printed and that shop keeps its old category.
        for (ShopDTO shop : ccShops) {
            try {
                shop.setFoodCategory((FoodCategoryDTO) category.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        activity.shops.addAll(ccShops);
        activity.showShops(ccShops);
        activity.dragTopLayout.expand(true);
    }

    final HomePageActivity activity;

    HomePageCategorySelectListener(HomePageActivity activity) {
        this.activity = activity;
    }
}

/*
 * Applies a successful add-one-dish response to the menu. The dish count goes up locally, the list
 * redraws, the tapped view flies to the cart, and the cart is queried again to resync.
 */
package com.lorrivia.xiaozufan.activity;

import android.view.View;

import com.lorrivia.xiaozufan.adapter.FoodAdapter;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.task.AddCartTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

/**
 * 菜单上加一份菜品的结果
 */
class HomePageMenuAddCallback implements TaskCallback<AddCartTask.ResDTO> {

    @Override
    public void success(AddCartTask.ResDTO response) {
        // The blocking overlay is hidden first, so it goes away even when the response is null.
        outer.activity.hideBlock();
        if (response != null) {
            int resultNum = response.getResultNum();
            if (resultNum == 200) {
                // A 200 result with any body other than "ok" changes nothing on screen.
                if ("ok".equalsIgnoreCase(response.getResponse())) {
                    // 先在菜单上加上并飞入购物车, 购物车返回后再同步
                    itemDTO.setFoodOrderCount(itemDTO.getFoodOrderCount() + 1);
                    adapter.notifyDataSetChanged();
                    outer.activity.flyToCart(animateView);
                    outer.activity.queryCart();
                }
            } else {
                // Non-200 results are handed to the activity's showCartError, and the local count
                // is left untouched.
                outer.activity.showCartError(response);
            }
        }
    }

    @Override
    public void fail(AddCartTask.ResDTO response) {
        outer.activity.hideBlock();
    }

    final HomePageCartActionListener outer;
    final View animateView;
    final FoodDetailDTO itemDTO;
    final FoodAdapter adapter;

    HomePageMenuAddCallback(HomePageCartActionListener outer, View animateView, FoodDetailDTO itemDTO,
                                FoodAdapter adapter) {
        this.outer = outer;
        this.animateView = animateView;
        this.itemDTO = itemDTO;
        this.adapter = adapter;
    }
}

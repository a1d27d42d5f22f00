/*
 * Applies a successful remove-one-dish response to the menu. The dish count drops locally, the
 * list redraws, and the cart is queried to resync; non-200 results go to showCartError.
 */
package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.adapter.FoodAdapter;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.task.ChangeCartTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

/**
 * 菜单上减少一份菜品的结果
 */
class HomePageMenuDecreaseCallback implements TaskCallback<ChangeCartTask.ResDTO> {

    @Override
    public void success(ChangeCartTask.ResDTO response) {
        outer.activity.hideBlock();
        if (response != null) {
            int resultNum = response.getResultNum();
            if (resultNum == 200) {
                if ("ok".equalsIgnoreCase(response.getResponse())) {
                    // 先在菜单上减掉, 购物车返回后再同步
                    if (delItem.getFoodOrderCount() > 0) {
                        // The count check keeps a dish at 0 from going negative; for example,
                        // count 1 becomes 0, and a second call leaves it at 0.
                        delItem.setFoodOrderCount(delItem.getFoodOrderCount() - 1);
                    }
                    adapter.notifyDataSetChanged();
                    outer.activity.queryCart();
                }
            } else {
                outer.activity.showCartError(response);
            }
        }
    }

    @Override
    public void fail(ChangeCartTask.ResDTO response) {
        // A failed request only removes the overlay; the count on the menu is unchanged.
        outer.activity.hideBlock();
    }

    final HomePageCartActionListener outer;
    final FoodDetailDTO delItem;
    final FoodAdapter adapter;

    HomePageMenuDecreaseCallback(HomePageCartActionListener outer, FoodDetailDTO delItem, FoodAdapter adapter) {
        this.outer = outer;
        this.delItem = delItem;
        this.adapter = adapter;
    }
}

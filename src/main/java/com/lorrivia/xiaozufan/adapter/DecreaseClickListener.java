package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;

/**
 * Click handler for a food's decrease button: it logs an analytics event and asks the listener to
 * remove one of the food from the cart, but only after the group check passes.
 */
class DecreaseClickListener implements View.OnClickListener {

    final FoodAdapter host;
    final FoodDetailDTO food;

    DecreaseClickListener(FoodAdapter host, FoodDetailDTO food) {
        this.host = host;
        this.food = food;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(v.getContext(), "event_shop_remove_food_single");
        if (host.checkGroupSwitch(v)) {
            host.listener.delCart(host, food);
        }
    }
}

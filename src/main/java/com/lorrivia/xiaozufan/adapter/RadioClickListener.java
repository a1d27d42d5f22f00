package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;

/**
 * Click handler for a food's radio button. It makes the tagged food the adapter's featured food,
 * clears the selection of other foods with cat_id 15, redraws every row and reports the new
 * featured food to the listener.
 */
class RadioClickListener implements View.OnClickListener {

    final FoodAdapter host;

    RadioClickListener(FoodAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(v.getContext(), "event_shop_add_food_radio");
        if (!host.checkGroupSwitch(v)) {
            return;
        }
        FoodDetailDTO food = (FoodDetailDTO) v.getTag();

        // Tapping the food that is already featured changes nothing.
        if (food == host.featuredFood) {
            return;
        }

        // The match is by reference, so the tag must hold the same object that host.foods
        // contains.
        for (FoodDetailDTO listFood : host.foods) {
            if (listFood == food) {
                host.featuredFood = food;
                host.featuredFood.setCcSelected(true);
            } else {
                if (listFood.getCat_id() == 15L) {
                    listFood.setCcSelected(false);
                }
            }
        }
        // A full redraw is needed because radios in other rows changed state.
        host.notifyDataSetChanged();
        host.listener.addHunsuPei(host.featuredFood, null);
    }
}

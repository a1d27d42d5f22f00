package com.lorrivia.xiaozufan.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.ToastUtil;

/**
 * Click handler for a food's multi-select checkbox. The box has already toggled when onClick runs,
 * so isChecked is the new state. A refused group switch or a shown credit-pay dialog reverts the
 * toggle. Otherwise checking asks the listener to add the tagged food to the featured dish and
 * removing unchecks it.
 */
class CheckboxClickListener implements View.OnClickListener {

    final FoodAdapter host;

    CheckboxClickListener(FoodAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        boolean checked = cb.isChecked();
        if (checked) {
            MobclickAgent.onEvent(v.getContext(), "event_shop_add_food_multi");
            MobclickAgent.onEvent(v.getContext(), "event_ld_check_hunsupei");
        } else {
            MobclickAgent.onEvent(v.getContext(), "event_shop_remove_food_multi");
        }
        // A failed group check puts the box back to its previous state.
        if (!host.checkGroupSwitch(v)) {
            cb.setChecked(!checked);
        } else {
            if (FormatUtils.showCreditPayDialogIfNeeded((Activity) v.getContext())) {
                cb.setChecked(!checked);
                return;
            }
            FoodDetailDTO food = (FoodDetailDTO) v.getTag();
            if (checked) {
                // A positive return means the food was refused because the limit was reached. The
                // toast names that limit, e.g. 3, and the box is unchecked.
                int afterCount = host.listener.addHunsuPei(host.featuredFood, food);
                if (afterCount > 0) {
                    ToastUtil.showLong("一份荤素配最多" + afterCount + "个菜，如需再点请先确定搭配");
                    cb.setChecked(false);
                }
            } else {
                host.listener.removeHunsuPei(food);
            }
            // Records the final box state, so a refused add leaves the food marked unselected.
            food.setCcSelected(cb.isChecked());
        }
    }
}

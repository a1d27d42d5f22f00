package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.task.GetTempUserIdTask;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;

/**
 * Click handler for a food's increase button. It adds one of the food to the cart under the
 * session user, or else under the session's temporary user id, fetched first when there is none,
 * and shows a toast when there is no network.
 */
class IncreaseClickListener implements View.OnClickListener {

    final FoodAdapter host;
    final FoodDetailDTO food;

    IncreaseClickListener(FoodAdapter host, FoodDetailDTO food) {
        this.host = host;
        this.food = food;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(v.getContext(), "event_shop_add_food_single");
        MobclickAgent.onEvent(v.getContext(), "event_ld_add_cart_common");
        // When the group check fails, nothing is added.
        if (!host.checkGroupSwitch(v)) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {

            // The cart key is the food id plus ":1"; for id 42 it becomes "42:1".
            String cartKey = food.getId() + ":1";

            long userId = host.session.getUserId() > 0 ? host.session.getUserId() : host.session.getTempUserId();
            // A non-positive id means no logged-in user and no temporary id yet.
            if (userId > 0) {
                host.listener.addCart(host, v, cartKey, userId, food);
            } else {
                // The callback keeps this listener, the view and the key, so the add can run once
                // a temporary id arrives.
                new GetTempUserIdTask(host.requestQueue, new TempUserAddCartCallback(this, v, cartKey));
            }
        } else {
            ToastUtil.show(host.resources.getString(R.string.str_no_network));
        }
    }
}

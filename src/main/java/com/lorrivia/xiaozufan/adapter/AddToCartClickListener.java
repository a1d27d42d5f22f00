package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.task.GetTempUserIdTask;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;

/**
 * Click handler for a food's add-to-cart button. After the group check it builds the key "<food
 * id>:1" and adds the food under the session user, or else under the session's temporary user id,
 * fetched first through GetTempUserIdTask when there is none. Without a network it only shows a toast.
 */
class AddToCartClickListener implements View.OnClickListener {

    final FoodAdapter host;
    final FoodDetailDTO food;

    AddToCartClickListener(FoodAdapter host, FoodDetailDTO food) {
        this.host = host;
        this.food = food;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(v.getContext(), "event_shop_add_food_single");
        MobclickAgent.onEvent(v.getContext(), "event_ld_add_cart_common");
        if (!host.checkGroupSwitch(v)) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {
            // For food id 42 the key is "42:1".
            String cartKey = food.getId() + ":1";
            long userId = host.session.getUserId() > 0 ? host.session.getUserId() : host.session.getTempUserId();
            // A non-positive id means no logged-in user and no temporary id yet, so a temporary id
            // is requested and the add happens in the callback.
            if (userId > 0) {
                host.listener.addCart(host, v, cartKey, userId, food);
            } else {
                new GetTempUserIdTask(host.requestQueue, new TempUserAddCartRetryCallback(this, v, cartKey));
            }
        } else {
            ToastUtil.show(host.resources.getString(R.string.str_no_network));
        }
    }
}

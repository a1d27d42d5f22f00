/*
 * Click handler for a cart row's add button: it logs two analytics events, then asks the adapter's
 * listener to raise the bound order's count by one.
 */
package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.model.OrderContentDTO;

class OrderAddClickListener implements View.OnClickListener {

    final OrderCartAdapter host;
    final OrderContentDTO order;

    OrderAddClickListener(OrderCartAdapter host, OrderContentDTO order) {
        this.host = host;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(v.getContext(), "event_shop_cart_add_food");
        MobclickAgent.onEvent(v.getContext(), "event_ld_add_cart_common");
        // With no listener set, only the events are logged and the count stays unchanged.
        if (null != host.listener) {
            host.listener.changeOrderCount(1, order);
        }
    }
}

/*
 * Handles the cart's decrease button. It logs an analytics event through MobclickAgent, then asks
 * the cart's listener to change this order's quantity by -1. When no listener is set, only the
 * event is logged.
 */
package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.model.OrderContentDTO;

class RemoveFoodClickListener implements View.OnClickListener {
    final OrderCartAdapter adapter;
    final OrderContentDTO order;

    RemoveFoodClickListener(OrderCartAdapter adapter, OrderContentDTO order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(v.getContext(), "event_shop_cart_remove_food");

        if (adapter.listener != null) {
            adapter.listener.changeOrderCount(-1, order);
        }
    }
}

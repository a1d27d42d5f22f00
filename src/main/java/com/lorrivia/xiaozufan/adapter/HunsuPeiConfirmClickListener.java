/*
 * Click handler for the confirm button of the cart's hunsupei list: it logs an analytics event,
 * then asks the adapter's listener to confirm the selection, if a listener is set.
 */
package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

class HunsuPeiConfirmClickListener implements View.OnClickListener {

    final OrderCartAdapter host;

    HunsuPeiConfirmClickListener(OrderCartAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(v.getContext(), "event_shop_cart_confirm_hunsupei_list");
        if (null != host.listener) {
            host.listener.confirmHunsuPeiFood();
        }
    }
}

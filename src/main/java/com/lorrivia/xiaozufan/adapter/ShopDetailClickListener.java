/*
 * Click handler that opens ShopDetailActivity for the host adapter's shop and passes it under the
 * "extra_shop_info" extra.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.activity.ShopDetailActivity;

class ShopDetailClickListener implements View.OnClickListener {

    final FoodAdapter host;

    ShopDetailClickListener(FoodAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // The shop-status refresh event is posted before the activity starts.
        EventHandler.notifyEvent(EventHandler.Event.regetShopStatusEvent);
        Context context = v.getContext();
        Intent it = new Intent(context, ShopDetailActivity.class);
        it.putExtra("extra_shop_info", host.shop);
        context.startActivity(it);
    }
}

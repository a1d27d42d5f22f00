/*
 * Applies the time picked in the delivery chooser. It looks the tapped index up in the shown
 * array, sets the time on the order and stores it per pid so later automatic selection keeps it.
 * Then it redraws the cart.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.DialogInterface;

class DeliveryTimeClickListener implements DialogInterface.OnClickListener {
    final DeliveryTimeCallback callback;
    final String[] times;

    DeliveryTimeClickListener(DeliveryTimeCallback callback, String[] times) {
        this.callback = callback;
        this.times = times;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String delivery = times[which];
        callback.dto.setCandao(delivery);
        callback.adapter.candaoMap.put(callback.dto.getPid(), delivery);
        callback.adapter.notifyDataSetChanged();
    }
}

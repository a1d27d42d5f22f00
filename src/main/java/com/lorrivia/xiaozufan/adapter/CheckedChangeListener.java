/*
 * Stores the balance switch state on the shopping cart adapter, then recomputes the pay total and
 * redraws the cart list.
 */
package com.lorrivia.xiaozufan.adapter;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ShoppingCartAdapter adapter;

    CheckedChangeListener(ShoppingCartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.balanceChecked = isChecked;

        adapter.computePayTotal();
        adapter.notifyDataSetChanged();
    }
}

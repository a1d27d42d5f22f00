/*
 * When clicked, splits the stored shop phone text into phone numbers and shows them in a new dialog built
 * on the order view's context.
 */
package com.lorrivia.xiaozufan.view;

import android.view.View;

class ShopPhoneClickListener implements View.OnClickListener {
    final OrderInfoView view;
    final String shopPhone;

    ShopPhoneClickListener(OrderInfoView view, String shopPhone) {
        this.view = view;
        this.shopPhone = shopPhone;
    }
    @Override
    public void onClick(View v) {
        // Full-width commas become ASCII ones, so "a，b,c" splits into three entries.
        String phones = shopPhone.replaceAll("，", ",");
        String[] numbers = phones.split(",");
        PhoneListDialog dialog = new PhoneListDialog(view.getContext());
        dialog.showPhoneNumbers(numbers);
        dialog.show();
    }
}

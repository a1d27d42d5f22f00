/*
 * When clicked, splits the stored tag text into phone numbers and shows them in a new dialog built
 * on the order view's context.
 */
package com.lorrivia.xiaozufan.view;

import android.view.View;

class TagsClickListener implements View.OnClickListener {
    final OrderInfoView view;
    final String tags;

    TagsClickListener(OrderInfoView v, String tags) {
        this.view = v;
        this.tags = tags;
    }
    @Override
    public void onClick(View v) {
        // Full-width commas become ASCII ones, so "a，b,c" splits into three entries.
        String str = tags.replaceAll("，", ",");
        String[] numbers = str.split(",");
        PhoneListDialog dialog = new PhoneListDialog(view.getContext());
        dialog.showPhoneNumbers(numbers);
        dialog.show();
    }
}

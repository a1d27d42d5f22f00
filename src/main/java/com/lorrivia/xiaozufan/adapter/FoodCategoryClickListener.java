/*
 * Handles a tap on a food category row: it reads the row position from the tag, reports that
 * category to the adapter's listener, then moves the highlight to it.
 */
package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;

class FoodCategoryClickListener implements View.OnClickListener {
    final FoodCategoryAdapter adapter;

    FoodCategoryClickListener(FoodCategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(v.getContext(), "event_home_page_change_food");
        int position = (Integer)v.getTag(R.layout.item_home_page_food);
        if (adapter.selectListener != null) {
            adapter.selectListener.onSelectedFood(adapter.categories.get(position));
        }
        adapter.selectedPosition = position;
        // A full rebind is needed because both the old and the new selected rows change state.
        adapter.notifyDataSetChanged();
    }
}

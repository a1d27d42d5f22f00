/*
 * Gives SelectableFanpiaoAdapter single selection. A tap toggles the tapped ticket's flag, clears
 * it on every other ticket, rebinds the whole list and then notifies the adapter's selection
 * listener.
 */
package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;

class SelectClickListener implements View.OnClickListener {
    final SelectableFanpiaoAdapter adapter;

    SelectClickListener(SelectableFanpiaoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set at bind time, so it is the index the row had when it
        // was last bound.
        int position = (Integer) v.getTag(R.layout.item_fragment_fanpiao);
        // toggle the clicked item and clear every other selection
        for (int i = 0; i < adapter.fanpiaos.size(); i++) {
            FanpiaoDTO f = adapter.fanpiaos.get(i);
            if (i == position) {
                f.setCcSelected(!f.isCcSelected());
            } else {
                f.setCcSelected(false);
            }
        }
        // The whole list is rebound because any other row may just have lost its selection.
        adapter.notifyDataSetChanged();
        if (adapter.selectionListener != null) {
            adapter.selectionListener.onSelectionChanged();
        }
    }
}

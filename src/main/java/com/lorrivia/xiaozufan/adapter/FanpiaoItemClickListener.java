/*
 * Handles taps on clickable rows of FanpiaoListAdapter. It reads the ticket stored in the view's
 * tag under the item layout id and passes that ticket's description to the adapter's callback when
 * one is set.
 */
package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;

class FanpiaoItemClickListener implements View.OnClickListener {
    final FanpiaoListAdapter adapter;

    FanpiaoItemClickListener(FanpiaoListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // FanpiaoListAdapter sets this tag only on rows for available or not-yet-usable tickets.
        FanpiaoDTO fanpiao = (FanpiaoDTO) v.getTag(R.layout.item_fragment_fanpiao);
        fanpiao.getStatus();
        if (fanpiao != null && adapter.clickListener != null) {
            adapter.clickListener.click(fanpiao.getDesc());
        }
    }
}

/*
 * Closes the fanpiao dialog when the adapter reports a new selection, then redraws its header from
 * the adapter's current list.
 */
package com.lorrivia.xiaozufan.view;

import com.lorrivia.xiaozufan.adapter.SelectableFanpiaoAdapter;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;

import java.util.List;

class FanpiaoSelectListener implements SelectableFanpiaoAdapter.SelectionListener {
    final FanpiaoListDialog dialog;

    FanpiaoSelectListener(FanpiaoListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSelectionChanged() {
        dialog.dismiss();
        List<FanpiaoDTO> list = dialog.adapter.getFanpiaos();
        dialog.updateHeader(list);
    }
}

/*
 * Opens a dialog listing one group's fanpiao tickets when that group's row is tapped, and hooks
 * the dialog's dismissal back to the owning adapter so the row is rebound afterwards.
 */
package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.lorrivia.xiaozufan.view.FanpiaoListDialog;

import java.util.List;

class ChooseClickListener implements View.OnClickListener {
    final ChooseFanpiaoAdapter adapter;
    final List items;

    ChooseClickListener(ChooseFanpiaoAdapter adapter, List items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        FanpiaoListDialog dialog = new FanpiaoListDialog(v.getContext());
        dialog.setFanpiaos(items);
        // Routes dismissal back through this listener to its adapter, so the tapped row refreshes
        // once the dialog closes.
        dialog.setOnDismissListener(new ChooseDismissListener(this));
        dialog.show();
    }
}

/*
 * Refreshes every row of the adapter reached through the stored click listener each time the
 * fanpiao dialog is dismissed, so group selection summaries update.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.DialogInterface;

class ChooseDismissListener implements DialogInterface.OnDismissListener {
    final ChooseClickListener clickListener;

    ChooseDismissListener(ChooseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        clickListener.adapter.notifyDataSetChanged();
    }
}

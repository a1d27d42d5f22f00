/*
 * Click handler that closes the FanpiaoDescDialog it was built with, whichever view was clicked.
 */
package com.lorrivia.xiaozufan.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final FanpiaoDescDialog dialog;

    DismissClickListener(FanpiaoDescDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

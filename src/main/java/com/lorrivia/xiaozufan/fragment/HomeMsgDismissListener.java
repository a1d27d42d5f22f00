/*
 * Closes the home message dialog fragment by calling dismiss when the view it is set on is
 * clicked.
 */
package com.lorrivia.xiaozufan.fragment;

import android.view.View;

class HomeMsgDismissListener implements View.OnClickListener {
    final HomeMsgDialogFragment fragment;


    HomeMsgDismissListener(HomeMsgDialogFragment paramHomeMsgDialogFragment) {
        this.fragment = paramHomeMsgDialogFragment;
    }

    public void onClick(View paramView) {
        this.fragment.dismiss();
    }
}

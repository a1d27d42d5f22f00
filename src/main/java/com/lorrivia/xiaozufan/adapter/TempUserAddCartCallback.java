package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.lorrivia.xiaozufan.task.TaskCallback;

/**
 * Callback for GetTempUserIdTask that finishes an IncreaseClickListener add. success casts its
 * result to Long and adds the cart under that temporary id. Failures are ignored, so the click
 * then has no effect.
 */
class TempUserAddCartCallback implements TaskCallback {

    final IncreaseClickListener outer;
    final String cartKey;
    final View view;

    TempUserAddCartCallback(IncreaseClickListener outer, View view, String cartKey) {
        this.outer = outer;
        this.view = view;
        this.cartKey = cartKey;
    }

    public void onTempUserReady(Long tempUserId) {
        // A null or non-positive id skips the add.
        if (null != tempUserId && tempUserId > 0) {
            outer.host.listener.addCart(outer.host, view, cartKey, tempUserId, outer.food);
        }
    }

    public void onTempUserFailed(Long notUse) {
    }

    @Override
    public void fail(Object result) {
        // The result must be a Long or null, or the cast throws.
        onTempUserFailed((Long) result);
    }

    @Override
    public void success(Object result) {
        onTempUserReady((Long) result);
    }
}

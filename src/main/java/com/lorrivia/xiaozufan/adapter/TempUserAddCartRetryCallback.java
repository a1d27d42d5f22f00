package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.lorrivia.xiaozufan.task.TaskCallback;

/**
 * Callback for GetTempUserIdTask that finishes an AddToCartClickListener add. success casts its
 * result to Long and adds the food to the cart under that temporary id when the id is positive.
 * Failures are ignored.
 */
class TempUserAddCartRetryCallback implements TaskCallback {

    final AddToCartClickListener outer;
    final String cartKey;
    final View view;

    TempUserAddCartRetryCallback(AddToCartClickListener outer, View view, String cartKey) {
        this.outer = outer;
        this.view = view;
        this.cartKey = cartKey;
    }

    public void onTempUserReady(Long tempUserId) {
        // A zero or negative id skips the add.
        if (tempUserId > 0) {
            outer.host.listener.addCart(outer.host, view, cartKey, tempUserId, outer.food);
        }
    }

    public void onTempUserFailed(Long notUse) {
    }

    @Override
    public void fail(Object result) {
        onTempUserFailed((Long) result);
    }

    @Override
    public void success(Object result) {
        onTempUserReady((Long) result);
    }
}

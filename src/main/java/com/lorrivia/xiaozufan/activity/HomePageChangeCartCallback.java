/*
 * Handles a cart-change task's result for the home page by always hiding the blocking view, then
 * refreshing the cart on success or showing the error.
 */
package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.task.ChangeCartTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

class HomePageChangeCartCallback implements TaskCallback<ChangeCartTask.ResDTO> {

    @Override
    public void success(ChangeCartTask.ResDTO response) {
        outer.activity.hideBlock();
        if (response != null) {
            int resultNum = response.getResultNum();
            // A 200 result whose response is not "ok" (case ignored) does nothing more, and a null
            // response only hides the blocking view.
            if (resultNum == 200) {
                if ("ok".equalsIgnoreCase(response.getResponse())) {
                    outer.activity.queryCart();
                }
            } else {
                outer.activity.showCartError(response);
            }
        }
    }

    @Override
    public void fail(ChangeCartTask.ResDTO response) {
        outer.activity.hideBlock();
    }

    final HomePageCartChangeListener outer;

    HomePageChangeCartCallback(HomePageCartChangeListener outer) {
        this.outer = outer;
    }
}

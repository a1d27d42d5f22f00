/*
 * Handles the result of adding a hunsupei combination to the cart. A 200 result whose body is "ok"
 * refreshes the cart and, when an IPayOrder was supplied, goes on to payment. Other results show
 * the server message and may broadcast an event. For any non-null response, the activity's pending
 * order is then dropped and the panel reset.
 */
package com.lorrivia.xiaozufan.activity;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.task.AddCartTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

class HomePageHunsuPeiCallback implements TaskCallback<AddCartTask.ResDTO> {

    @Override
    public void success(AddCartTask.ResDTO response) {
        // Both analytics events are sent before the response is checked, so they fire even for a
        // null or unsuccessful response.
        MobclickAgent.onEvent(activity.context, "event_ld_add_cart_common");
        MobclickAgent.onEvent(activity.context, "event_ld_add_cart_hunsupei");
        activity.hideBlock();
        if (response != null) {
            int resultNum = response.getResultNum();
            if (resultNum == 200 && "ok".equalsIgnoreCase(response.getResponse())) {
                activity.queryCart();
                ToastUtil.show("荤素配搭配已完成");
                if (order != null) {
                    order.toPay();
                }
            } else {
                ToastUtil.show("" + response.getResultMessage());
                // Only these two result numbers broadcast regetShopStatusEvent or
                // resetFoodNumEvent through EventHandler; any other number only shows the toast.
                if (resultNum == 31019) {
                    EventHandler.notifyEvent(EventHandler.Event.regetShopStatusEvent);
                } else if (resultNum == 31015) {
                    EventHandler.notifyEvent(EventHandler.Event.resetFoodNumEvent);
                }
            }
            // This runs for every non-null response, success or not. The pending order is removed
            // from the cart adapter before the field is cleared, because clearing it first would
            // pass null to removeOrder.
            activity.cartAdapter.removeOrder(activity.pendingOrder);
            activity.pendingOrder = null;
            activity.currentFragment.resetFoods();
            activity.refreshHunsuPanel();
        }
    }

    @Override
    public void fail(AddCartTask.ResDTO response) {
        // Only the blocking overlay is hidden here; pendingOrder and the panel stay as they are.
        activity.hideBlock();
    }


    final HomePageActivity activity;
    final HomePageActivity.IPayOrder order;

    HomePageHunsuPeiCallback(HomePageActivity activity, HomePageActivity.IPayOrder order) {
        this.activity = activity;
        this.order = order;
    }
}

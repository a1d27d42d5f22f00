/*
 * Handles the reply to a cancel-order request for the order detail screen. It hides the activity's
 * loading indicator on every reply, success or failure. On a non-200 result it shows the server's
 * message. On a confirmed cancellation it marks the held order as cancelled and stops the
 * activity's countdown for an unpaid order. It then redraws the status and broadcasts a
 * cancelOrder event that carries the pids string.
 */
package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;
import com.lorrivia.xiaozufan.task.CancelOrderTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

class OrderDetailCancelCallback implements TaskCallback<CancelOrderTask.ResDTO> {
    OrderDetailCancelCallback(OrderDetailActivity activity, Object order, String pids) {
        this.activity = activity;
        this.order = order;
        this.pids = pids;
    }

    final OrderDetailActivity activity;

    /**
     * Typed as Object because either an UnpayOrderInfoDTO or a FinalOrderDTO may be passed; any
     * other type is redrawn without a field change.
     */
    final Object order;

    final String pids;

    @Override
    public void success(CancelOrderTask.ResDTO res) {
        activity.hideLoading();
        if (res != null) {
            int result = res.getResultNum();
            if (result != 200) {
                String message = res.getResultMessage();
                // Code 39006 replaces the server text with a fixed "order does not exist" message.
                if (result == 39006) {
                    message = "订单不存在";
                }
                // Prefixing with "" turns a null message into the text "null" instead of throwing.
                ToastUtil.show("" + message);
            } else {
                Boolean cancelled = res.getResponse();
                // A 200 result whose response is null or false changes nothing and shows no toast.
                if ((cancelled != null) && cancelled) {
                    if (order instanceof UnpayOrderInfoDTO) {
                        ((UnpayOrderInfoDTO) order).setIs_delete(2);
                        // Removes the pending countdownTask runnable from the activity's handler
                        // so it stops running for this cancelled order.
                        activity.handler.removeCallbacks(activity.countdownTask);
                    } else if (order instanceof FinalOrderDTO) {
                        ((FinalOrderDTO) order).setTui("y");
                    }
                    activity.showOrderStatus(order);
                    EventHandler.notifyEvent(EventHandler.Event.cancelOrder, pids);
                    ToastUtil.show("订单已取消");
                }
            }
        }
    }

    @Override
    public void fail(CancelOrderTask.ResDTO res) {
        activity.hideLoading();
    }
}

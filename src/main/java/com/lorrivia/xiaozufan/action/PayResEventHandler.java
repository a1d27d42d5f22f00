/*
 * Reacts to payRes events, which report the outcome of a payment, by recording analytics, showing
 * a toast and broadcasting orderStatusChange so other screens can react. Callers set the order
 * ids, call registerEventHandler before the payment starts and call unregisterEventHandler
 * afterwards; unregistering reuses the events array stored at registration. For confirmed online
 * payments it first asks the server through GetOrderStatusTask whether the orders are paid.
 */
package com.lorrivia.xiaozufan.action;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.task.GetOrderStatusTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;

public class PayResEventHandler extends EventHandler {

    /**
     * registerEventHandler sets this and unregisterEventHandler reuses it, so unregistering before
     * registering passes null and does nothing.
     */
    private Event[] events;

    /**
     * These order ids go to GetOrderStatusTask for both online payment types, so they must be set
     * before the payRes event arrives.
     */
    private String orderIds;

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    @Override
    public void payRes(Object... args) {
        final Context context = AppContext.getInstance().getContext();
        final RequestQueue queue = AppContext.getInstance().getRequestQueue();
        // args[0] is the payment type, unboxed from an Integer, and args[1] is the provider's
        // result; type 1 also reads an ignore list from args[2].
        if (args == null || args.length <= 0) return;
        int payType = (int) args[0];
        Object res = args[1];
        switch (payType) {
            case 1:// 支付宝支付
                String resCode = (String) res;
                // Only code 9000 starts the status check. Any code other than 9000 or 6001
                // produces no toast and no event.
                if ("9000".equals(resCode)) {
                    final String ignoreOrderIds = (String) args[2];
                    new GetOrderStatusTask(queue, orderIds, ignoreOrderIds,
                            new TaskCallback<GetOrderStatusTask.ResDTO>() {
                        @Override
                        public void success(GetOrderStatusTask.ResDTO resDTO) {
                            Boolean status = resDTO.getResponse();
                            // A null or false response leaves everything as it is; only true
                            // records analytics and broadcasts finish.
                            if (status != null && status) {
                                // 统计数据 - 购买成功
                                MobclickAgent.onEvent(context, "event_ld_buy_success");
                                // 统计数据 - 成功支付方式
                                MobclickAgent.onEvent(context, "event_ld_success_pay_ali");
                                ToastUtil.show("支付成功");
                                notifyEvent(Event.orderStatusChange, "finish");
                            }
                        }
                        @Override
                        public void fail(GetOrderStatusTask.ResDTO result) {
                        }
                    });
                } else if ("6001".equals(resCode)) { // 已经取消了支付
                    ToastUtil.show("您已经取消了支付");
                    // The extra cancel argument lets orderStatusChange handlers tell a
                    // cancellation apart from a success.
                    notifyEvent(Event.orderStatusChange, "finish", "cancel");
                }
                break;
            case 2:// 微信支付
                // For type 2 the result is an int error code, and codes other than 0 and -2
                // produce no toast and no event.
                int errCode = (int) res;
                if (errCode == -2) { // 已经取消了支付
                    ToastUtil.show("您已经取消了支付");
                    notifyEvent(Event.orderStatusChange, "finish", "cancel");
                } else if (errCode == 0) {
                    // Shows a dialog through the event bus while the status request runs; success
                    // and failure dismiss it before broadcasting finish.
                    notifyEvent(Event.showEventDialog, "");
                    // Unlike type 1, this check ignores no orders.
                    new GetOrderStatusTask(queue, orderIds, "",
                            new TaskCallback<GetOrderStatusTask.ResDTO>() {
                        @Override
                        public void success(GetOrderStatusTask.ResDTO resDTO) {
                            Boolean status = resDTO.getResponse();
                            if (status != null && status) {
                                // 统计数据 - 购买成功
                                MobclickAgent.onEvent(context, "event_ld_buy_success");
                                // 统计数据 - 成功支付方式
                                MobclickAgent.onEvent(context, "event_ld_success_pay_wx");
                                ToastUtil.show("支付成功");

                            }
                            // This runs whatever the response is, so finish is broadcast even when
                            // the server does not confirm the payment.
                            notifyEvent(Event.dismissEventDialog);
                            notifyEvent(Event.orderStatusChange, "finish");
                        }

                        @Override
                        public void fail(GetOrderStatusTask.ResDTO result) {
                            notifyEvent(Event.dismissEventDialog);
                            notifyEvent(Event.orderStatusChange, "finish");
                        }
                    });

                }
                break;
            // Types 3 and 0 skip the server check and count as an immediate success. Type 0
            // records its own method event, and then the stored pay way, 1 or 2, can add one more.
            case 3:
            case 0: // 货到付款
                // 统计数据 - 购买成功
                MobclickAgent.onEvent(context, "event_ld_buy_success");
                if (payType == 0) {
                    MobclickAgent.onEvent(context, "event_ld_success_pay_dao");
                }

                int wayToPay = UserSession.getInstance().getPayType();
                if (wayToPay == 1) {
                    // 统计数据 - 成功支付方式
                    MobclickAgent.onEvent(context, "event_ld_success_pay_ali");
                } else if (wayToPay == 2) {
                    MobclickAgent.onEvent(context, "event_ld_success_pay_wx");
                }
                ToastUtil.show("支付成功");
                notifyEvent(Event.orderStatusChange, "finish");
                break;
        }
    }

    public void registerEventHandler() {
        // Subscribes to payRes only.
        events = new Event[] { Event.payRes };
        EventHandler.addEventHandler(events, this);
    }

    public void unregisterEventHandler() {
        EventHandler.removeEventHandler(events, this);
    }
}

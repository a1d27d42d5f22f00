/*
 * Takes the result of the order-creation request started by CartOptionClickListener and drives the
 * next payment step. Both outcomes first dismiss the loading dialog that the submit click opened.
 * A successful reply resets the cart and refreshes the user's info. When the server reports "ok",
 * it then acts on the pay type the server returned: a payRes event for delivery or balance
 * payment, or a hand-off to WeChat or Alipay.
 */
package com.lorrivia.xiaozufan.adapter;

import android.app.Activity;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.activity.ShoppingCartActivity;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.PayMoneyInfoDTO;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.task.CreateOrderTask;
import com.lorrivia.xiaozufan.task.GetUserInfoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

class CreateOrderCallback implements TaskCallback {

    final CartOptionClickListener outer;
    final ShoppingCartActivity activity;
    final long userId;

    CreateOrderCallback(CartOptionClickListener outer, ShoppingCartActivity activity, long userId) {
        this.outer = outer;
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void fail(Object data) {
        // Both callbacks assume the task delivers a CreateOrderTask.ResDTO or null; any other type
        // fails the cast.
        handleFailure((CreateOrderTask.ResDTO) data);
    }

    @Override
    public void success(Object data) {
        handleResponse((CreateOrderTask.ResDTO) data);
    }

    public void handleResponse(final CreateOrderTask.ResDTO resDTO) {
        activity.dismissLoadingDialog();

        // Anything other than resultNum 200 with a response body counts as failure. An error toast
        // appears only when a response object arrived at all.
        if (resDTO == null || resDTO.getResultNum() != 200 || resDTO.getResponse() == null) {
            if (resDTO != null) {
                int resultNum = resDTO.getResultNum();
                ToastUtil.show(outer.cartAdapter.getErrorMessage(resultNum, resDTO.getResultMessage()));
            }

            return;
        }

        // The cart reset and user refresh happen for every 200 reply with a body, whether or not
        // its result is "ok".
        EventHandler.notifyEvent(EventHandler.Event.resetCartEvent);
        // 刷新一下用户信息
        GetUserInfoTask.refresh(userId);

        // 是否下单成功了
        CreateOrderTask.ResDTO.CreateOrderDTO order = resDTO.getResponse();

        String payStatus = order.getResult();

        if ("ok".equalsIgnoreCase(payStatus)) {
            // 使用服务端返回的支付方式
            int cc_pay_type = order.getCcPayType();

            if (cc_pay_type == PayOrderDTO.PAY_TYPE_DAO || cc_pay_type == PayOrderDTO.PAY_TYPE_BALANCE) {
                EventHandler.notifyEvent(EventHandler.Event.payRes, cc_pay_type, 0);

            } else if (cc_pay_type == PayOrderDTO.PAY_TYPE_WX) {
                // 微信支付
                PayMoneyInfoDTO wxPayInfo = order.getPayInfo();

                if (wxPayInfo != null) {
                    // The pending-jump flag is set just before WeChat is opened. If the server
                    // sent no pay info, nothing is started and the flag stays unchanged.
                    activity.setJumpPending(true);
                    // 调到微信支付吧
                    FormatUtils.payWithWeChat(wxPayInfo);
                }

            } else if (cc_pay_type == PayOrderDTO.PAY_TYPE_ALI) {
                PayMoneyInfoDTO aliPayInfo = order.getPayInfo();

                FormatUtils.startAliPay((Activity) outer.cartAdapter.context, aliPayInfo.getParam_str());
            }
        }

    }

    /**
     * Failure only closes the dialog; no message is shown from here.
     */
    public void handleFailure(CreateOrderTask.ResDTO response) {
        // 解锁
        activity.dismissLoadingDialog();
    }
}

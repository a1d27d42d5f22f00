/*
 * Handles the pay button on unpaid order rows. The order's type decides whether a toast sends the
 * user to pay on the PC or WeChat side, or the app opens OrderPayActivity. The position comes from
 * the button tag set in OrderListAdapter.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.OrderPayActivity;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;

/**
 * 待支付订单的去支付按钮
 */
class UnpayOrderPayClickListener implements View.OnClickListener {

    final OrderListAdapter orderAdapter;

    UnpayOrderPayClickListener(OrderListAdapter orderAdapter) {
        this.orderAdapter = orderAdapter;
    }

    @Override
    public void onClick(View v) {
        int itemPosition = (Integer) v.getTag(R.layout.item_order);

        UnpayOrderInfoDTO unpayOrder = (UnpayOrderInfoDTO) orderAdapter.orderList.get(itemPosition);

        int payType = unpayOrder.getType();

        // Types 1 and 2 point to the PC side and type 3 to WeChat; every other type can be paid in
        // the app.
        if (payType == 1 || payType == 2) {
            ToastUtil.show("请到PC端支付");
        } else if (payType == 3) {
            ToastUtil.show("请到微信端支付");
        } else {
            // Expiry is checked again at tap time, since the row may have been bound before the
            // limit passed. If it has expired, rebinding the row lets onBindViewHolder recompute
            // expiry, which hides the pay button and shows the order as cancelled.
            if (!OrderListAdapter.isOrderExpired(unpayOrder)) {
                Context ctx = v.getContext();

                Intent intent = new Intent(ctx, OrderPayActivity.class);

                intent.putExtra("extra_order_info", unpayOrder);

                ctx.startActivity(intent);
            } else {
                // 过期了，刷新一遍列表
                orderAdapter.notifyItemChanged(itemPosition);
            }
        }

    }

}

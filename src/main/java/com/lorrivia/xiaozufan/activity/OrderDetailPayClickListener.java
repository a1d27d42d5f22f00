/*
 * Click handler for the pay button on the order detail screen. It reads the activity's unpaid
 * order and, by its type, either shows a toast pointing to another payment channel, marks an
 * expired order and redraws it, or opens OrderPayActivity with the order as an extra.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrivia.xiaozufan.adapter.OrderListAdapter;
import com.lorrivia.xiaozufan.common.ToastUtil;

class OrderDetailPayClickListener implements View.OnClickListener {
    OrderDetailPayClickListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    final OrderDetailActivity activity;

    @Override
    public void onClick(View view) {
        int type = activity.unpayOrder.getType();
        // Types 1 and 2 fall to the PC-payment toast in the else branch, and type 3 gets the
        // WeChat toast; any other type goes on to payment, so type 0 that has not expired opens
        // the pay screen.
        if ((type != 1) && (type != 2)) {
            if (type == 3) {
                ToastUtil.show("请到微信端支付");
            } else {
                if (OrderListAdapter.isOrderExpired(activity.unpayOrder)) {
                    // An expired order is marked with is_delete 3 and redrawn instead of opening
                    // payment.
                    activity.unpayOrder.setIs_delete(3);
                    activity.showUnpayStatus();
                } else {
                    Context context = view.getContext();
                    Intent payIn = new Intent(context, OrderPayActivity.class);
                    payIn.putExtra("extra_order_info", activity.unpayOrder);
                    context.startActivity(payIn);
                }
            }
        } else {
            ToastUtil.show("请到PC端支付");
        }
    }
}

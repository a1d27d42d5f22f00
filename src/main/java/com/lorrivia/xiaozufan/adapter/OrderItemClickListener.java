/*
 * Opens the order detail screen for a tapped row of OrderListAdapter. It reads the row position
 * from the tag set during binding and picks the intent extra by row type. An unpaid order past its
 * time limit is first marked with is_delete 3 and its row rebound. The list then shows it as
 * cancelled, and the detail screen receives the updated object.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.OrderDetailActivity;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;

/**
 * 点击订单项进入订单详情
 */
class OrderItemClickListener implements View.OnClickListener {

    final OrderListAdapter orderAdapter;

    OrderItemClickListener(OrderListAdapter orderAdapter) {
        this.orderAdapter = orderAdapter;
    }

    @Override
    public void onClick(View v) {
        // Only order and unpaid rows get this tag and listener in onBindViewHolder, so the
        // load-more footer never reaches here.
        int position = (Integer) v.getTag(R.layout.item_order);

        int type = orderAdapter.getItemViewType(position);

        if (type == OrderListAdapter.TYPE_ORDER) {
            FinalOrderDTO order = (FinalOrderDTO) orderAdapter.orderList.get(position);

            Context ctx = v.getContext();

            Intent intent = new Intent(ctx, OrderDetailActivity.class);

            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("extra_order_info", order);

            ctx.startActivity(intent);
        } else if (type == OrderListAdapter.TYPE_UNPAY) {
            // Only still-pending orders (is_delete 0) are checked for expiry, the same rule the
            // adapter applies when binding.
            UnpayOrderInfoDTO order = (UnpayOrderInfoDTO) orderAdapter.orderList.get(position);

            // 过期超时
            if (order.getIs_delete() == 0 && OrderListAdapter.isOrderExpired(order)) {
                order.setIs_delete(3);

                orderAdapter.notifyItemChanged(position);
            }

            Context ctx = v.getContext();

            Intent intent = new Intent(ctx, OrderDetailActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("extra_unpay_order_info", order);

            ctx.startActivity(intent);
        }
    }

}

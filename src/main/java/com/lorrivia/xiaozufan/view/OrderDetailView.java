/*
 * One line item of an order: food name, quantity with a "份" suffix and price with a "￥" prefix.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;

/**
 * 订单明细
 */
public class OrderDetailView extends LinearLayout {
    private TextView foodName;
    private TextView quantity;
    private TextView price;

    public OrderDetailView(Context context) {
        super(context);
        initView(context);
    }

    public OrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View item = inflater.inflate(R.layout.item_order_details, this);

        foodName = (TextView) item.findViewById(R.id.tv_food_name);
        quantity = (TextView) item.findViewById(R.id.tv_quantity);
        price = (TextView) item.findViewById(R.id.tv_price);
    }

    public void setData(String foodNameStr, int amount, double priceNo) {
        foodName.setText(FormatUtils.emptyIfNull(foodNameStr));
        // The count is printed as a plain integer, for example 2 becomes "2份".
        quantity.setText(amount + "份");
        // The price text is the symbol followed by FormatUtils.formatPrice output.
        price.setText("￥" + FormatUtils.formatPrice(priceNo));
    }
}

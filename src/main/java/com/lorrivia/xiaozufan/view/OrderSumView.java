/*
 * A price summary row: a currency symbol, an amount, a description and a divider. setData chooses
 * the symbol from the amount's sign, the two-argument form also sets the description, and
 * setMarginLeft indents the divider.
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

public class OrderSumView extends LinearLayout {
    private View divider;
    private TextView descText;
    private TextView priceText;
    private TextView symbolText;

    public OrderSumView(Context context) {
        super(context);
        initView(context);
    }

    public OrderSumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderSumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View item = inflater.inflate(R.layout.item_order_sum, this);

        descText = (TextView) item.findViewById(R.id.tv_price_des);
        priceText = (TextView) item.findViewById(R.id.tv_order_sum_price);
        symbolText = (TextView) item.findViewById(R.id.tv_money_symbol);
        divider = item.findViewById(R.id.v_separate);
    }

    public void setData(double price) {
        // A negative amount shows "-￥" with its absolute value, for example -5 becomes "-￥" and 5;
        // zero takes the positive branch.
        if (price < 0) {
            this.symbolText.setText("-￥");
            priceText.setText(FormatUtils.formatPrice(Math.abs(price)));
        } else {
            this.symbolText.setText("￥");
            priceText.setText(FormatUtils.formatPrice(price));
        }
    }

    public void setData(double price, String desc) {
        setData(price);

        // The one-argument setData leaves the description text as inflated.
        descText.setText(FormatUtils.emptyIfNull(desc));
    }

    public void setMarginLeft(int marginLeft) {
        // The cast requires the divider's parent in item_order_sum to be a LinearLayout; any other
        // parent type throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
        layoutParams.leftMargin = marginLeft;
        divider.setLayoutParams(layoutParams);
    }

}

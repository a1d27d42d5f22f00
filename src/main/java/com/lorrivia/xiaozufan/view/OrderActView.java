/*
 * A row showing one order promotion: content text, a type icon and a saved-amount text. setData
 * formats a money-off amount into both texts, while setActView takes ready strings and a drawable
 * and hides the amount for "send_food" and "send_coupon". setIsEnable greys out or restores a row
 * only when the type stored by setActView is "save_money". The onlineAct flag is stored and
 * returned and affects nothing here.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;

public class OrderActView extends LinearLayout {
    private Resources resources;
    private TextView contentText;
    private TextView saveMoneyText;
    private TextView typeIcon;
    private String promotionType;
    private boolean onlineAct = true;

    public OrderActView(Context context) {
        super(context);
        initView(context);
    }

    public OrderActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderActView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Cached for the color lookups in setIsEnable.
        resources = this.getContext().getResources();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View item = inflater.inflate(R.layout.item_order_act, this);

        contentText = (TextView) item.findViewById(R.id.tv_act_content);
        saveMoneyText = (TextView) item.findViewById(R.id.tv_save_money);
        typeIcon = (TextView) item.findViewById(R.id.tv_act_type);
    }

    /**
     * Leaves promotionType and the icon untouched; both texts show the same formatted amount, once
     * as a money-off phrase and once after "￥-".
     */
    public void setData(double saveMoney) {
        String moneyOffStr = FormatUtils.formatPrice(saveMoney);

        contentText.setText("优惠" + moneyOffStr + "元");

        saveMoneyText.setText("￥" + "-" + moneyOffStr);
    }

    public void setActView(String actContent, String actType, int drawId, String priceDes) {
        promotionType = actType;
        contentText.setText(actContent);

        typeIcon.setBackgroundResource(drawId);

        saveMoneyText.setText(priceDes);

        // Any type other than the two gift types, including null or an unknown value, keeps the
        // amount visible.
        boolean visibleSaveMoney = true;
        if ("save_money".equals(actType)) {
            visibleSaveMoney = true;
        } else if ("send_food".equals(actType)) {
            visibleSaveMoney = false;
        } else if ("send_coupon".equals(actType)) {
            visibleSaveMoney = false;
        }

        if (visibleSaveMoney) {
            saveMoneyText.setVisibility(VISIBLE);
        } else {
            saveMoneyText.setVisibility(GONE);
        }
    }

    public boolean isOnlineAct() {
        return onlineAct;
    }

    public void setIsOnlineAct(boolean onlineAct) {
        this.onlineAct = onlineAct;
    }

    /**
     * Does nothing until setActView has stored "save_money". Enabling shows the amount, colors the
     * content text with the green color and sets the normal icon; disabling uses the gray color,
     * hides the amount and sets the disabled icon.
     */
    public void setIsEnable(boolean enable) {
        if ("save_money".equals(promotionType)) {
            int graytextColor = resources.getColor(R.color.gray_check_code);
            int xzfGreenTextColor = resources.getColor(R.color.stroke_fanpiao_xzf);

            if (enable) {
                saveMoneyText.setVisibility(VISIBLE);
                contentText.setTextColor(xzfGreenTextColor);
                typeIcon.setBackgroundResource(R.drawable.ic_discount_money);
            } else {
                contentText.setTextColor(graytextColor);
                saveMoneyText.setVisibility(GONE);
                typeIcon.setBackgroundResource(R.drawable.ic_discount_money_disable);
            }
        }
    }

}

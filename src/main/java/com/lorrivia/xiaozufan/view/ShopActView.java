/*
 * A row showing one shop activity: an icon picked from the activity type and a description text,
 * with setTextSize scaling both together.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;

public class ShopActView extends LinearLayout {
    private View typeIcon;
    private TextView descText;

    public ShopActView(Context context) {
        super(context);
        initView(context);
    }

    public ShopActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShopActView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View item = inflater.inflate(R.layout.item_shop_act, this);

        typeIcon = item.findViewById(R.id.tv_act_type);
        descText = (TextView) item.findViewById(R.id.tv_act_des);
    }

    public void setAct(String type, String actDes) {
        String des = actDes;
        // A null description is shown as empty text.
        if (des == null)
            des = "";

        int imgId = R.drawable.ic_discount_money;

        // Matched ignoring case: "save_money" gets the money icon, "send_food" the gift icon, and
        // any other value, including null, gets ic_give_fanpiao.
        if ("save_money".equalsIgnoreCase(type)) {
            imgId = R.drawable.ic_discount_money;
        } else if ("send_food".equalsIgnoreCase(type)) {
            imgId = R.drawable.ic_give_gift;
        } else {
            imgId = R.drawable.ic_give_fanpiao;
        }
        typeIcon.setBackgroundResource(imgId);

        descText.setText(des);
    }

    public void setTextSize(int textSize) {
        // The icon side is 3 units larger than the text size, in dp converted to pixels, for
        // example text size 12 gives a 15 dp square icon.
        int iconSize = textSize + 3;
        iconSize = FormatUtils.dpToPx(iconSize);

        ViewGroup.LayoutParams cycleParams = typeIcon.getLayoutParams();
        cycleParams.width = iconSize;
        cycleParams.height = iconSize;
        typeIcon.setLayoutParams(cycleParams);

        // The text size is applied in sp, so it follows the system font scale while the icon
        // follows density only.
        this.descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}

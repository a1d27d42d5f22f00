/*
 * A LinearLayout holding one text view that shows a points-prize description, filled through
 * setData.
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

public class JifenPrizeView extends LinearLayout {
    private TextView prizeText;

    public JifenPrizeView(Context context) {
        super(context);
        initView(context);
    }

    public JifenPrizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JifenPrizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this as root, so the text view becomes a child of this layout.
        final View item = inflater.inflate(R.layout.layout_jifen_prize, this);

        prizeText = (TextView) item.findViewById(R.id.tv_jifen_prize);
    }

    public void setData(String prizeDes) {
        // OrderInfoView passes text with each comma already turned into a line break, so the prize
        // list shows one item per line.
        prizeText.setText(FormatUtils.emptyIfNull(prizeDes));
    }

}

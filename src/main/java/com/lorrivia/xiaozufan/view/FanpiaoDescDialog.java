/*
 * Full-width dialog that shows a fanpiao's name and description; a tap on the content container
 * closes it through DismissClickListener.
 */
package com.lorrivia.xiaozufan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.FanpiaoDesc;
import com.lorrivia.xiaozufan.common.FormatUtils;

public class FanpiaoDescDialog extends Dialog {
    private Context context;

    private View contentView;
    private TextView nameText;
    private TextView descText;


    public FanpiaoDescDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        initViews();
    }

    public FanpiaoDescDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    /**
     * Goes to Dialog's cancelable constructor, without the CustomDialog style.
     */
    protected FanpiaoDescDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }


    private void initViews() {
        // The layout must be set before the window is sized and before its views are looked up.
        setContentView(R.layout.dialog_fanpiao_desc);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = findViewById(R.id.ll_fanpiao_desc);
        nameText = (TextView) findViewById(R.id.tv_fanpiao_name);
        descText = (TextView) findViewById(R.id.tv_fanpiao_desc);

        bindListeners();
    }

    private void bindListeners() {
        contentView.setOnClickListener(new DismissClickListener(this));
    }


    /**
     * A null argument leaves both texts unchanged. Otherwise the name gets a "型" suffix, and both
     * values pass through FormatUtils.emptyIfNull first.
     */
    public void setFanpiaoDesc(FanpiaoDesc fanpiaoDesc) {
        if(fanpiaoDesc != null) {
            nameText.setText(FormatUtils.emptyIfNull(fanpiaoDesc.getName()) + "型");
            descText.setText(FormatUtils.emptyIfNull(fanpiaoDesc.getDesc()));
        }
    }

}

/*
 * Full-width dialog that shows a payment description and offers two actions: one opens
 * AfterPayActivity and closes the dialog, the other only closes it. Views are found and click
 * handlers bound once during construction, so setPayDescription works any time after that.
 */
package com.lorrivia.xiaozufan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.AfterPayActivity;
import com.lorrivia.xiaozufan.common.FormatUtils;

public class AfterPayDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private TextView payDescView;

    public AfterPayDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        initViews();
    }

    public AfterPayDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    /**
     * Goes to Dialog's cancelable constructor, without the CustomDialog style.
     */
    protected AfterPayDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * setContentView must run before the window is sized and before findViewById, which finds
     * nothing until the layout is inflated.
     */
    private void initViews() {
        setContentView(R.layout.dialog_after_pay);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        payDescView = (TextView) findViewById(R.id.tv_after_pay_des);
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_dismiss).setOnClickListener(this);
        findViewById(R.id.tv_to_pay).setOnClickListener(this);
    }

    /*-----------------     method    ----------------*/


    public void setPayDescription(double price, String name) {
        // Fills the string resource's two format slots with the formatted price and the name, in
        // that order.
        payDescView.setText(String.format(
                context.getResources().getString(R.string.str_after_pay_des),
                FormatUtils.formatPrice(price),
                FormatUtils.emptyIfNull(name)));
    }

    /*-----------------     on-click-listener    ----------------*/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_pay:
                // Starts the activity from the Context given to the constructor, then dismisses
                // the dialog.
                Intent intent = new Intent(context, AfterPayActivity.class);
                context.startActivity(intent);
                AfterPayDialog.this.dismiss();
                break;

            case R.id.tv_dismiss:
                AfterPayDialog.this.dismiss();
                break;
        }
    }
}

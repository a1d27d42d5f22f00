/*
 * Lets the user pick a phone number and then dial it, add it to contacts or copy it. The number to
 * act on always lives in phoneText. showPhoneNumbers writes it directly for a single number. For
 * several numbers it builds radio buttons, and CallPhoneCheckedListener copies the checked one
 * into phoneText. Every button press reads that text, acts only when it is non-empty, and then
 * dismisses the dialog.
 */
package com.lorrivia.xiaozufan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.ToastUtil;

public class PhoneListDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private RadioGroup phoneRadioGroup;
    /**
     * Package-private so CallPhoneCheckedListener can write the chosen number into it.
     */
    TextView phoneText;
    private TextView callButton;
    private TextView addContactButton;
    private TextView copyButton;

    public PhoneListDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        initViews();
    }

    public PhoneListDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    protected PhoneListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_call_phone);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneRadioGroup = (RadioGroup) findViewById(R.id.rg_phone);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        callButton = (TextView) findViewById(R.id.tv_call);
        addContactButton = (TextView) findViewById(R.id.tv_add_contact);
        copyButton = (TextView) findViewById(R.id.tv_copy);
        bindListeners();
    }

    private void bindListeners() {
        callButton.setOnClickListener(this);
        addContactButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        phoneRadioGroup.setOnCheckedChangeListener(new CallPhoneCheckedListener(this));
    }

    /*-----------------     method    ----------------*/

    public void showPhoneNumbers(String[] phoneList) {
        // Null or empty input returns before anything is cleared, so the earlier numbers stay
        // shown.
        if(phoneList == null || phoneList.length == 0) return;

        // Clears the buttons from an earlier call so they do not pile up.
        phoneRadioGroup.removeAllViews();
        if(phoneList.length > 1) {
            for (int i = 0; i < phoneList.length; i++) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setButtonDrawable(R.drawable.selector_bg_rb);
                radioButton.setTextColor(context.getResources().getColor(R.color.black));
                radioButton.setText(phoneList[i]);
                phoneRadioGroup.addView(radioButton);
            }
            // Checking the first button means a number is always chosen when several are shown;
            // phoneText is also set directly here.
            RadioButton checked = (RadioButton) phoneRadioGroup.getChildAt(0);
            checked.setChecked(true);
            phoneText.setText(checked.getText());
        } else {
            // A single number shows no radio buttons at all, only the text.
            phoneText.setText(phoneList[0]);
        }
    }

    /**
     * Opens a contacts insert screen with the number in the "phone" extra; FLAG_ACTIVITY_NEW_TASK
     * lets the start work from a Context that is not an Activity.
     */
    private void addToContacts(String phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/person");
        intent.putExtra("phone", phone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*-----------------     on-click-listener    ----------------*/

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Trimmed, so a number made only of spaces counts as empty and is skipped.
        String phone = phoneText.getText().toString().trim();
        switch (id) {
            case R.id.tv_call:
                if (!TextUtils.isEmpty(phone)) {

                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;

            case R.id.tv_add_contact:
                if (!TextUtils.isEmpty(phone)) {
                    addToContacts(phone);
                }
                break;

            case R.id.tv_copy:
                if (!TextUtils.isEmpty(phone)) {
                    ToastUtil.show("复制成功");
                    FormatUtils.copyToClipboard(phone);
                }
                break;
        }
        // Runs after every click, including ones skipped because the number was empty.
        PhoneListDialog.this.dismiss();
    }
}

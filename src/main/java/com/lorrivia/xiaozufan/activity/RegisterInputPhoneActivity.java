/*
 * First registration step: it checks the typed phone number and, when it is valid, opens
 * SetPasswordActivity with the number under "extra_phone". It also registers for the
 * registerSuccess event so that this screen closes once a later step finishes registration. The
 * listener is added in onCreate and removed in onDestroy.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.ToastUtil;

/**
 * 注册第一步：输入手机号
 */
public class RegisterInputPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private View nextButton;

    private EventHandler registerHandler;
    private EventHandler.Event[] registerEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_input_phone);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        nextButton = findViewById(R.id.bt_next_step);
    }

    private void initData() {
        nextButton.setOnClickListener(this);

        // Finishing on registerSuccess lets the last registration step close this screen too,
        // since startActivity below leaves this activity open beneath the next one.
        registerHandler = new EventHandler() {
            @Override
            public void registerSuccess(Object... args) {
                finish();
            }
        };
        registerEvents = new EventHandler.Event[]{EventHandler.Event.registerSuccess};
        EventHandler.addEventHandler(registerEvents, registerHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same array and handler instances that were added, so this activity stops
        // receiving registerSuccess after it is destroyed.
        EventHandler.removeEventHandler(registerEvents, registerHandler);
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            String phone = phoneEdit.getText().toString().trim();
            // The number is trimmed first; the format rule itself is in FormatUtils.isPhoneNumber.
            if (FormatUtils.isPhoneNumber(phone)) {
                Intent intent = new Intent(context, SetPasswordActivity.class);
                intent.putExtra("extra_phone", phone);
                startActivity(intent);
            } else {
                // An invalid number only shows a toast, and the user stays on this screen.
                ToastUtil.show("手机号格式不正确");
            }
        }
    }
}

/*
 * Signs the user in with an account and password. Input is checked locally, a loading dialog
 * covers the LoginTask request, and a 200 result is handed to FastLoginActivity.loggedIn. The
 * screen closes itself only when a loginSuccess or registerSuccess event reaches its EventHandler,
 * which is registered in initData and removed in onDestroy. The other links open the fast login,
 * forgot-password and registration screens.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.LoginTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

/**
 * 账号密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEdit;
    private EditText pwdEdit;
    private View loginButton;
    private View fastLoginView;
    private View forgetPwdView;
    private View registerView;

    private EventHandler eventHandler;
    private EventHandler.Event[] loginEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.et_account);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        loginButton = findViewById(R.id.bt_login);
        fastLoginView = findViewById(R.id.tv_fast_login);
        forgetPwdView = findViewById(R.id.tv_forget_pwd);
        registerView = findViewById(R.id.tv_register);
    }

    private void initData() {
        loginButton.setOnClickListener(this);
        fastLoginView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        registerView.setOnClickListener(this);

        // 登录或注册成功后关闭
        eventHandler = new EventHandler() {
            @Override
            public void loginSuccess(Object... args) {
                finish();
            }

            @Override
            public void registerSuccess(Object... args) {
                finish();
            }
        };
        loginEvents = new EventHandler.Event[] {
                EventHandler.Event.loginSuccess,
                EventHandler.Event.registerSuccess
        };
        // This must be matched by removeEventHandler with the same array and handler, which is why
        // both are fields.
        EventHandler.addEventHandler(loginEvents, eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHandler.removeEventHandler(loginEvents, eventHandler);
    }

    private void showLoginDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // The dialog is tagged "loading" so that dismissLoginDialog can find it again.
        LoadDialogFragment.newInstance("正在登录...").show(fm, "loading");
    }

    final void dismissLoginDialog() {
        // Looks the dialog up by tag instead of holding a reference, and does nothing if it is
        // already gone.
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // The account is trimmed but the password is not, so leading or trailing spaces count
            // as part of the password, and a password made only of spaces passes the empty check.
            String account = accountEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show("账号不能为空");
            } else if (TextUtils.isEmpty(pwd)) {
                ToastUtil.show("密码不能为空");
            } else if (NetworkUtil.isNetworkAvailable()) {
                showLoginDialog();
                LoginTask.loginWithPassword(requestQueue, account, pwd, new TaskCallback<UserInfoDTO>() {
                    @Override
                    public void success(UserInfoDTO res) {
                        dismissLoginDialog();
                        // There are three outcomes: a 200 result continues the login; otherwise
                        // the server's message is shown if it has one; failing that, a fixed error
                        // is shown. The activity is not finished on this path.
                        if (res != null && res.getResultNum() == 200) {
                            FastLoginActivity.loggedIn(requestQueue, res);   // 与验证码登录相同的后续步骤
                        } else if (res != null && !TextUtils.isEmpty(res.getResultMessage())) {
                            ToastUtil.show(res.getResultMessage());
                        } else {
                            ToastUtil.show("账号或密码错误");
                        }
                    }

                    @Override
                    public void fail(UserInfoDTO res) {
                        // A failed request only closes the dialog; no message is shown here.
                        dismissLoginDialog();
                    }
                });
            } else {
                ToastUtil.show(getString(R.string.str_no_network));
            }
        } else if (v == fastLoginView) {
            Intent intent = new Intent(context, FastLoginActivity.class);
            // Whatever is in the account field, trimmed, is passed on as extra_phone, even if it
            // is empty.
            intent.putExtra("extra_phone", accountEdit.getText().toString().trim());
            startActivity(intent);
        } else if (v == forgetPwdView) {
            startActivity(new Intent(context, ForgetPwdStep1Activity.class));
        } else if (v == registerView) {
            startActivity(new Intent(context, RegisterInputPhoneActivity.class));
        }
    }
}

/*
 * Second step of registration. It shows the phone number passed in, sends and resends an SMS
 * verification code, and locks the resend button for 60 seconds after each send. It then checks
 * the typed code together with a new password. When the server accepts the code, it opens
 * SetDestinationActivity with the phone and password, and this screen closes itself when a
 * registerSuccess event arrives. A Handler posts countdownTask, which redraws the resend button
 * once a second from the send time. onDestroy removes both that pending task and the event
 * listener.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.ArgsRunnable;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.task.CheckCodeTask;
import com.lorrivia.xiaozufan.task.GetCheckCodeTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.Date;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneView;
    EditText checkCodeEdit;
    TextView getCodeButton;
    private EditText passwordEdit;
    private ImageView showPwdIcon;
    private View registerButton;

    private UserSession session;
    /**
     * Phone number from the "extra_phone" extra; it is used for the code request, the check and
     * the next step.
     */
    String phone;
    private EventHandler registerHandler;
    private EventHandler.Event[] registerEvents;

    private Handler handler = new Handler();
    /**
     * true while the password field masks its text; each tap on the eye icon flips it.
     */
    private Boolean pwdHidden = true;
    /**
     * args[0] holds the send time as a Long. Each run calls updateCountdown, which posts this task
     * again until 60 seconds have passed.
     */
    private ArgsRunnable countdownTask = new ArgsRunnable() {

        @Override
        public void doSomething() {
            updateCountdown((Long) args[0]);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        setHomeAsUpEnabled(true);

        initViews();
        initData();
    }

    private void initViews() {
        this.phoneView = (TextView) findViewById(R.id.tv_phone);
        this.checkCodeEdit = (EditText) findViewById(R.id.et_check_code);
        this.getCodeButton = (TextView) findViewById(R.id.bt_get_check_code);
        this.passwordEdit = (EditText) findViewById(R.id.et_pwd);
        this.showPwdIcon = (ImageView) findViewById(R.id.ib_show_pwd);
        this.registerButton = findViewById(R.id.bt_register);
        TextView step = (TextView) findViewById(R.id.step_2);
        step.setTextColor(getResources().getColor(R.color.red_normal));
    }

    private void initData() {
        this.session = UserSession.getInstance();
        requestQueue = AppContext.getInstance().getRequestQueue();

        phone = getIntent().getStringExtra("extra_phone");
        this.phoneView.setText(phone);
        this.checkCodeEdit.setText("");

        this.getCodeButton.setOnClickListener(this);
        this.showPwdIcon.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);

        // The stored send time for this phone decides whether a lock is still running. If none is
        // running and the network is up, a code is requested at once.
        long lastTime = session.getSmsSendTime(phone);
        registerEventListener();
        if (!updateCountdown(lastTime) && NetworkUtil.isNetworkAvailable()) {
            requestCheckCode();
        }
    }

    private void registerEventListener() {
        registerHandler = new EventHandler() {
            @Override
            public void registerSuccess(final Object... args) {
                finish();
            }
        };
        registerEvents = new EventHandler.Event[]{
                EventHandler.Event.registerSuccess
        };
        EventHandler.addEventHandler(registerEvents, registerHandler);
    }

    private void unregisterEventListener() {
        EventHandler.removeEventHandler(registerEvents, registerHandler);
    }

    /**
     * @param sentTime
     * @return false if it has been one minute since sent time, otherwise true.
     */
    private boolean updateCountdown(long sentTime) {
        long currTime = new Date().getTime();
        // The remaining time is worked out from the original send time on every tick rather than
        // counted down, so late ticks do not add up.
        if (currTime - sentTime >= 60 * 1000) {
            this.getCodeButton.setText("获取验证码");
            this.getCodeButton.setClickable(true);
            getCodeButton.setTextColor(getResources().getColor(R.color.red_normal));
            return false;
        } else {
            // Integer division floors the elapsed time. For example, a code sent 15,400 ms ago
            // gives 60 - 15 = 45 seconds left.
            long seconds = 60 - (currTime - sentTime) / 1000;
            this.getCodeButton.setText(String.format("%1$ 2d", seconds) + "s后重新获取");
            this.getCodeButton.setClickable(false);
            countdownTask.setArgs(sentTime);
            // Posts the same send time again one second later; the branch above does not post,
            // which ends the loop.
            handler.postDelayed(countdownTask, 1000);
            getCodeButton.setTextColor(getResources().getColor(R.color.gray_check_code));
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showLoading() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = LoadDialogFragment.newInstance("正在加载...");
        df.show(fm, "loading");
    }

    final void hideLoading() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag("loading");
        if (df != null) {
            df.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventListener();
        // Removes a pending tick so it cannot update the button after the activity is destroyed.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onClick(final View view) {
        if (view == this.getCodeButton) {
            MobclickAgent.onEvent(context, "event_register_step2_get_code");
            if (NetworkUtil.isNetworkAvailable()) {
                requestCheckCode();
            } else {
                ToastUtil.show(getString(R.string.str_no_network));
            }
        } else if (view == this.showPwdIcon) {

            // Switches between plain and masked text and moves the cursor back to the end of the
            // password.
            if (pwdHidden) {
                pwdHidden = !pwdHidden;
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                showPwdIcon.setImageResource(R.drawable.ic_not_show_pwd);
            } else {
                pwdHidden = !pwdHidden;
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                showPwdIcon.setImageResource(R.drawable.ic_show_pwd);
            }

        } else if (view == this.registerButton) {
            MobclickAgent.onEvent(context, "event_register_step2_confirm");
            final String checkCode = this.checkCodeEdit.getText().toString();
            final String pwd = this.passwordEdit.getText().toString();
            // The checks run in order and only the first failure is shown. Both length bounds are
            // inclusive: 4 and 16 characters pass, 3 and 17 do not.
            if (TextUtils.isEmpty(checkCode)) {
                ToastUtil.show("验证码不能为空");
            } else if (TextUtils.isEmpty(pwd)) {
                ToastUtil.show("密码不能为空");
            } else if (pwd.length() < 4 || pwd.length() > 16) {
                ToastUtil.show("密码长度需要在4~16个字符内");
            } else {

                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show(getString(R.string.str_no_network));
                    return;
                }

                showLoading();
                new CheckCodeTask(requestQueue, phone, checkCode, new TaskCallback<CheckCodeTask.ResDTO>() {
                    @Override
                    public void success(CheckCodeTask.ResDTO res) {
                        hideLoading();
                        // A null reply shows nothing. Result 44004 replaces the server message
                        // with a wrong-code text.
                        if (res != null) {
                            int resNum = res.getResultNum();
                            if (resNum == 200 &&
                                    res.getResponse()) {
                                // The password goes to the next step as an extra, and this screen
                                // stays open until the registerSuccess event finishes it.
                                Intent intent = new Intent(context, SetDestinationActivity.class);
                                intent.putExtra("extra_phone", phone);
                                intent.putExtra("extra_pwd", pwd);
                                startActivity(intent);
                            } else {
                                String msg = res.getResultMessage();
                                if (resNum == 44004) {
                                    msg = "验证码错误";
                                }
                                ToastUtil.show(msg);
                            }
                        }
                    }

                    @Override
                    public void fail(CheckCodeTask.ResDTO res) {
                        hideLoading();
                    }
                });
            }
        }
    }

    private void requestCheckCode() {
        // The button is disabled while the request is running. On success it is enabled and
        // updateCountdown locks it again at once for 60 seconds from now; on failure it simply
        // becomes usable again.
        getCodeButton.setClickable(false);
        new GetCheckCodeTask(requestQueue, phone, new TaskCallback<GetCheckCodeTask.ResCodeDTO>() {
            @Override
            public void success(GetCheckCodeTask.ResCodeDTO dto) {
                getCodeButton.setClickable(true);
                checkCodeEdit.setText("");
                updateCountdown(new Date().getTime());
            }

            @Override
            public void fail(GetCheckCodeTask.ResCodeDTO dto) {
                getCodeButton.setClickable(true);
            }
        });
    }
}

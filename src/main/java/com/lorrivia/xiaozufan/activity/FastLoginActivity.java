/*
 * Signs a user in with a phone number and an SMS code. The get-code button checks the phone format
 * and the 60-second resend interval from the last send time in UserSession, then requests a code
 * and starts the countdown. updateCountdown drives the countdown by re-posting countdownAction on
 * the handler each second. The login button calls LoginTask.loginWithCode and passes a user with
 * result code 200 to loggedIn. The handler registered in setupViews finishes this screen on
 * loginSuccess or registerSuccess, and onDestroy stops the countdown and removes that handler.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.ArgsRunnable;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.GetCheckCodeTask;
import com.lorrivia.xiaozufan.task.GetGroupInfoByHidTask;
import com.lorrivia.xiaozufan.task.LoginTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.Date;

public class FastLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    TextView getCodeButton;
    EditText checkCodeEdit;
    private View loginButton;
    private TextView accountLoginView;

    private UserSession userPrefs;

    private EventHandler eventHandler;
    /**
     * Kept so unregisterEvents removes the same handler for the same events it was added for.
     */
    private EventHandler.Event[] loginEvents;
    /**
     * Created with the activity on the UI thread, so countdownAction runs where it can update the
     * button.
     */
    private Handler handler = new Handler();

    /**
     * args[0] holds the send time as a Long, set through setArgs before each post. Each run calls
     * updateCountdown, which posts it again until the interval ends.
     */
    private ArgsRunnable countdownAction = new ArgsRunnable() {
        @Override
        public void doSomething() {
            updateCountdown((Long) args[0]);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login);
        setHomeAsUpEnabled(true);
        bindViews();
        setupViews();
    }

    private void bindViews() {
        phoneEdit = (EditText)findViewById(R.id.et_phone_number);
        checkCodeEdit = (EditText)findViewById(R.id.et_check_code);
        getCodeButton = (TextView)findViewById(R.id.bt_get_check_code);
        loginButton = findViewById(R.id.bt_login);
        accountLoginView = (TextView)findViewById(R.id.tv_login_with_account);
    }

    private void setupViews() {
        userPrefs = UserSession.getInstance();
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountLoginView.setOnClickListener(this);
        // A number passed in as "extra_phone" is filled in ahead of time.
        String dialPhone = getIntent().getStringExtra("extra_phone");
        if (!TextUtils.isEmpty(dialPhone)) {
            phoneEdit.setText(dialPhone);
        }
        registerEvents();
    }

    private void registerEvents() {
        eventHandler = new EventHandler() {
            @Override
            public void loginSuccess(Object... objs) {
                finish();
            }

            @Override
            public void registerSuccess(Object... objs) {
                finish();
            }
        };
        loginEvents = new EventHandler.Event[] {
                EventHandler.Event.loginSuccess,
                EventHandler.Event.registerSuccess
        };
        EventHandler.addEventHandler(loginEvents, eventHandler);
    }

    private void unregisterEvents() {
        EventHandler.removeEventHandler(loginEvents, eventHandler);
    }

    private void updateLoginButtonState() {
        if (TextUtils.isEmpty(phoneEdit.getText().toString())
                || TextUtils.isEmpty(checkCodeEdit.getText().toString())) {
            loginButton.setClickable(false);
        } else {
            loginButton.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps the countdown from touching the button after the screen
        // is gone.
        handler.removeCallbacks(countdownAction);
        unregisterEvents();
    }

    // Returns true while the 60 second resend interval is still running
    private boolean updateCountdown(long lastSend) {
        boolean handleInterval = false;
        long now = new Date().getTime();
        // Elapsed time is measured in milliseconds from lastSend. Once 60 000 ms have passed, the
        // button turns red and clickable again and no further tick is posted.
        if (now - lastSend >= 60 * 1000) {
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(getResources().getColor(R.color.red_normal));
            getCodeButton.setClickable(true);
        } else {
            // Integer division rounds elapsed seconds down: a code sent 15 400 ms ago gives 15, so
            // 45 is shown. The format's space flag prints it as " 45", and 5 as " 5".
            long countdown = 60 - (now - lastSend) / 1000;
            getCodeButton.setText(String.format("%1$ 2d", countdown) + "s后重新获取");
            getCodeButton.setTextColor(getResources().getColor(R.color.gray_check_code));
            getCodeButton.setClickable(false);
            countdownAction.setArgs(lastSend);
            handler.postDelayed(countdownAction, 1000);
            handleInterval = true;
        }
        return handleInterval;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fast_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showLoginDialog() {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment dialogFragment = LoadDialogFragment.newInstance(
                "正在登录...");
        dialogFragment.show(fm, "loading");
    }

    /**
     * Looks up the "loading" tag that showLoginDialog uses and does nothing when no such dialog is
     * shown.
     */
    final void dismissLoginDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("loading");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            MobclickAgent.onEvent(context, "event_fast_login_page_get_code");
            String phoneNumber = phoneEdit.getText().toString();
            if (FormatUtils.isPhoneNumber(phoneNumber)) {
                // The stored send time for this number decides whether a code may be requested.
                // While the interval runs, updateCountdown only resumes the countdown and returns
                // true, so no request is sent.
                long last = userPrefs.getSmsSendTime(phoneNumber);
                if (!updateCountdown(last)) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        // The button stays unclickable until the request answers, so repeated taps
                        // don't send more requests.
                        getCodeButton.setClickable(false);
                        new GetCheckCodeTask(requestQueue, phoneNumber, new TaskCallback<GetCheckCodeTask.ResCodeDTO>() {
                            @Override
                            public void success(GetCheckCodeTask.ResCodeDTO result) {
                                getCodeButton.setClickable(true);
                                checkCodeEdit.setText("");
                                // A successful send clears the code field and starts a new
                                // 60-second countdown from now; a failure only makes the button
                                // clickable again.
                                updateCountdown(new Date().getTime());
                            }

                            @Override
                            public void fail(GetCheckCodeTask.ResCodeDTO result) {
                                getCodeButton.setClickable(true);
                            }
                        });
                    } else {
                        ToastUtil.show(getString(R.string.str_no_network));
                    }
                }
            } else {
                ToastUtil.show("手机号格式不正确");
            }
        } else if (v == loginButton) {
            MobclickAgent.onEvent(context, "event_fast_login_page_login");
            String phoneNumber = phoneEdit.getText().toString();
            String checkCode = checkCodeEdit.getText().toString();
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtil.show("手机号不能为空");
            } else if (TextUtils.isEmpty(checkCode)) {
                ToastUtil.show("验证码不能为空");
            } else if (NetworkUtil.isNetworkAvailable()) {
                showLoginDialog();
                LoginTask.loginWithCode(requestQueue, phoneNumber, checkCode, new TaskCallback<UserInfoDTO>() {
                    @Override
                    public void success(UserInfoDTO res) {
                        dismissLoginDialog();
                        // Only result code 200 signs in. Otherwise the toast shows the server's
                        // message, or the fallback text when the response is null.
                        if (res != null && res.getResultNum() == 200) {
                            loggedIn(requestQueue, res);
                        } else {
                            ToastUtil.show(res != null ? res.getResultMessage() : "账号不存在");
                        }
                    }

                    @Override
                    public void fail(UserInfoDTO res) {
                        dismissLoginDialog();
                    }
                });
            } else {
                ToastUtil.show(getString(R.string.str_no_network));
            }
        } else if (v == accountLoginView) {
            MobclickAgent.onEvent(context, "event_fast_login_page_login_with_account");
            // Opens LoginActivity on top of this screen without finishing it; a later loginSuccess
            // event closes this one too.
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 登录成功后: 通知用户信息, 注册推送, 保存用户和所在小组
     */
    static void loggedIn(RequestQueue requestQueue, UserInfoDTO res) {
        // Static and given the request queue, so it reads no activity state. The user-info event
        // goes out first. Then the push service is registered with the user id as its account, the
        // session gets the id and login type 0, and the user is inserted into UserInfoDao.
        EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, res);
        long userId = res.getId();
        XGPushManager.registerPush(AppContext.getInstance().getContext(), "" + userId);
        UserSession.getInstance().setUserId(userId);
        UserSession.getInstance().setLoginType(0);
        UserInfoDao.getInstance().insert(res);
        // The group lookup by hid answers later. A non-null result is cached and a failure is
        // ignored.
        new GetGroupInfoByHidTask(requestQueue, res.getHid(), new TaskCallback<GroupInfoDTO>() {
            @Override
            public void success(GroupInfoDTO result) {
                if (result != null) {
                    GroupInfoDao.getInstance().insert(result);
                }
            }

            @Override
            public void fail(GroupInfoDTO result) {

            }
        });
        // loginSuccess is sent without waiting for the group lookup; the handler from
        // registerEvents answers it by finishing this screen.
        EventHandler.notifyEvent(EventHandler.Event.loginSuccess);
        ToastUtil.show("登录成功");
    }
}

/*
 * First step of password recovery: checks the entered phone number, looks up the account by phone
 * and opens ForgetPwdStep2Activity with the phone and user id. A resetForgetPwd event registered
 * when listeners are set up finishes this activity, and onDestroy removes that registration. The
 * loading dialog is shown only during the lookup and is dismissed by either callback.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.task.GetUserInfoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

public class ForgetPwdStep1Activity extends BaseActivity implements View.OnClickListener
{
    private EditText phoneInput;
    private View nextButton;

    /**
     * The handler and its event array are kept so that onDestroy can unregister exactly what was
     * registered.
     */
    private EventHandler eventHandler;
    private EventHandler.Event[] events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_step1);

        setHomeAsUpEnabled(true);
        initViews();
        initListeners();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        nextButton = findViewById(R.id.bt_next_step);
    }

    private void initListeners() {
        nextButton.setOnClickListener(this);

        registerEvents();
    }

    private void registerEvents() {
        eventHandler = new EventHandler()
        {
            @Override
            public void resetForgetPwd(Object... args) {
                // Any resetForgetPwd event closes this step, whatever arguments it carries.
                ForgetPwdStep1Activity.this.finish();
            }
        };

        events = new EventHandler.Event[] {EventHandler.Event.resetForgetPwd};

        EventHandler.addEventHandler(events, eventHandler);
    }

    private void unregisterEvents() {
        EventHandler.removeEventHandler(events, eventHandler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forget_pwd_step1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
    }


    private void showLoading(String msg) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialogFragment = LoadDialogFragment.newInstance(msg);
        dialogFragment.show(fm, "loading");
    }

    final void hideLoading() {
        DialogFragment newFragment = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("loading");
        if (newFragment != null) {
            newFragment.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // The analytics event is recorded on every tap, before any input check.
            MobclickAgent.onEvent(context, "event_forget_pwd_1_next_step");
            final String phone = phoneInput.getText().toString();
            // Checks run in order (empty, then phone format, then network), and each failure only
            // shows a toast without starting a request.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show("手机号不能为空");
            } else {
                if (FormatUtils.isPhoneNumber(phone)) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        showLoading("正在加载...");
                        GetUserInfoTask.findByPhone(requestQueue, phone, new TaskCallback<GetUserInfoTask.ResUserInfoDTO>() {
                            @Override
                            public void success(GetUserInfoTask.ResUserInfoDTO res) {
                                // The dialog is hidden before the result is inspected, so every
                                // outcome clears it.
                                ForgetPwdStep1Activity.this.hideLoading();
                                // Any non-null result without code 200 is reported as an unknown
                                // account. A null result produces no message and no navigation.
                                if (res != null && res.getResultNum() != 200) {
                                    ToastUtil.show("账号不存在，请确认后再试");
                                } else if (res != null && res.getResultNum() == 200) {
                                    // A null response or user in this chain throws, and the catch
                                    // only prints the stack trace, so the user stays on this
                                    // screen.
                                    try {
                                        Intent intent = new Intent(context, ForgetPwdStep2Activity.class);
                                        intent.putExtra("extra_phone", phone);
                                        // The phone number and user id go to the next step under
                                        // the extra keys extra_phone and extra_user_id.
                                        intent.putExtra("extra_user_id", res.getResponse().getUser().getId());
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void fail(GetUserInfoTask.ResUserInfoDTO res) {
                                // On failure the dialog is only dismissed, with no toast, and the
                                // input stays for another try.
                                ForgetPwdStep1Activity.this.hideLoading();
                            }
                        });
                    } else {
                        ToastUtil.show(getString(R.string.str_no_network));
                    }
                } else {
                    ToastUtil.show("手机号格式不正确");
                }
            }
        }
    }

}

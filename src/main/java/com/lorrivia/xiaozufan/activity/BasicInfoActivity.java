/*
 * Shows the user's name, phone, account name (labelled Email) and delivery address, and sends each
 * row to an editor. Name, phone and email open ChangeInfoActivity for a result. On return, name
 * and phone are submitted here through ChangeUserInfoTask, while email is only applied locally.
 * Successful updates are saved to UserInfoDao and broadcast as updateUserInfo. This screen is
 * itself subscribed to that event, so showUserInfo redraws from whichever UserInfoDTO is
 * broadcast; the subscription is removed in onDestroy.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.ChangeUserInfoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

/**
 * 基本信息：姓名、手机号、Email、送餐地址、设置密码
 */
public class BasicInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each request code is also passed as extra_request_code to ChangeInfoActivity and selects the
     * branch in onActivityResult.
     */
    static final int REQUEST_PHONE = 10002;
    static final int REQUEST_EMAIL = 10003;
    static final int REQUEST_NAME = 10004;

    private TextView nameText;
    private TextView phoneText;
    private TextView emailText;
    private TextView addressText;
    private View setPasswordView;

    /**
     * showUserInfo dereferences this directly, so the launching intent must supply
     * extra_user_info.
     */
    UserInfoDTO userInfo;

    private EventHandler eventHandler;
    private EventHandler.Event[] events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        emailText = (TextView) findViewById(R.id.tv_email);
        addressText = (TextView) findViewById(R.id.tv_address);
        setPasswordView = findViewById(R.id.ll_set_password);

        findViewById(R.id.ll_name).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        findViewById(R.id.ll_email).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        setPasswordView.setOnClickListener(this);
    }

    private void initData() {
        userInfo = (UserInfoDTO) getIntent().getSerializableExtra("extra_user_info");
        showUserInfo();

        eventHandler = new EventHandler() {
            @Override
            public void updateUserInfo(Object... args) {
                // Only a UserInfoDTO payload replaces the local copy. args[0] is read without a
                // length check, so notifiers must pass at least one argument.
                if (args[0] instanceof UserInfoDTO) {
                    userInfo = (UserInfoDTO) args[0];
                    showUserInfo();
                }
            }
        };
        events = new EventHandler.Event[]{EventHandler.Event.updateUserInfo};
        // Pairs with removeEventHandler in onDestroy, which uses the same events array and handler
        // instance.
        EventHandler.addEventHandler(events, eventHandler);
    }

    final void showUserInfo() {
        nameText.setText(FormatUtils.emptyIfNull(userInfo.getTname()));
        phoneText.setText(FormatUtils.emptyIfNull(userInfo.getPhone()));
        // The Email row shows uname.
        emailText.setText(FormatUtils.emptyIfNull(userInfo.getUname()));

        StringBuilder address = new StringBuilder();
        // The group name comes from the local cache by hid; if the group is not cached, the
        // address starts with the building part.
        GroupInfoDTO group = GroupInfoDao.getInstance().getById(userInfo.getHid());
        if (group != null) {
            address.append(FormatUtils.emptyIfNull(group.getGroupName())).append(" ");
        }
        // Building, unit and floor are joined without separators, then a space and the room. For
        // example, group A, building 3, unit 2, floor 5 and room 501 give "A 325 501".
        address.append(FormatUtils.emptyIfNull(userInfo.getJihao()))
                .append(FormatUtils.emptyIfNull(userInfo.getDanyuan()))
                .append(FormatUtils.emptyIfNull(userInfo.getFloor()))
                .append(" ")
                .append(FormatUtils.emptyIfNull(userInfo.getRoom()));
        // trim drops the leading or trailing spaces left when the group or room is empty.
        addressText.setText(address.toString().trim());

        // 没有密码的账号才显示设置密码
        setPasswordView.setVisibility(userInfo.isHave_password() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHandler.removeEventHandler(events, eventHandler);
    }

    private void showLoading(String msg) {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment.newInstance(msg).show(fm, "loading");
    }

    final void dismissLoading() {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * ChangeInfoActivity receives the current value to prefill and returns the edited text as
     * extra_content, which onActivityResult reads.
     */
    private void changeInfo(int requestCode, String title, String hint, String content) {
        Intent intent = new Intent(context, ChangeInfoActivity.class);
        intent.putExtra("extra_request_code", requestCode);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_hint", hint);
        intent.putExtra("extra_content", content);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_name:
                changeInfo(REQUEST_NAME, "修改姓名", "请输入姓名", userInfo.getTname());
                break;
            case R.id.ll_phone:
                changeInfo(REQUEST_PHONE, "修改手机号", "请输入手机号", userInfo.getPhone());
                break;
            case R.id.ll_email:
                changeInfo(REQUEST_EMAIL, "修改Email", "请输入Email", userInfo.getUname());
                break;
            case R.id.ll_address:
                // No result is awaited here, so any refresh of this screen depends on the
                // updateUserInfo event.
                intent = new Intent(context, ResetDestinationActivity.class);
                intent.putExtra("extra_user_info", userInfo);
                startActivity(intent);
                break;
            case R.id.ll_set_password:
                // Password setup opens ForgetPwdStep2Activity with the phone, the id and the whole
                // user record.
                intent = new Intent(context, ForgetPwdStep2Activity.class);
                intent.putExtra("extra_phone", userInfo.getPhone());
                intent.putExtra("extra_user_id", userInfo.getId());
                intent.putExtra("extra_user_info", userInfo);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits, or a result without data, change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        final String value = data.getStringExtra("extra_content");
        switch (requestCode) {
            case REQUEST_EMAIL:
                // Email 已由 ChangeInfoActivity 提交
                userInfo.setUname(value);
                showUserInfo();
                break;
            case REQUEST_NAME:
            case REQUEST_PHONE:
                // When offline the edited value is discarded, and the user has to edit it again.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show(getString(R.string.str_no_network));
                    return;
                }
                // Captured as final so the callback knows which field to apply after the reply.
                final boolean isName = requestCode == REQUEST_NAME;
                ChangeUserInfoTask.Builder builder = new ChangeUserInfoTask.Builder(requestQueue)
                        .setLoginUserId(userInfo.getId());
                if (isName) {
                    builder.setUserName(value);
                } else {
                    builder.setUserPhone(value);
                }
                showLoading("正在提交中...");
                // userInfo changes only after the server says ok, so a failed update leaves the
                // displayed value as it was.
                builder.build(new TaskCallback<ChangeUserInfoTask.ResDTO>() {
                    @Override
                    public void success(ChangeUserInfoTask.ResDTO res) {
                        dismissLoading();
                        if (res != null && res.getResultNum() == 200
                                && "ok".equalsIgnoreCase(res.getResponse().getResult())) {
                            ToastUtil.show("更新成功");
                            if (isName) {
                                userInfo.setTname(value);
                            } else {
                                userInfo.setPhone(value);
                            }
                            UserInfoDao.getInstance().update(userInfo);
                            // Subscribed handlers, including this screen's own, receive the
                            // updated record.
                            EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, userInfo);
                        } else {
                            ToastUtil.show("更新失败");
                        }
                    }

                    @Override
                    public void fail(ChangeUserInfoTask.ResDTO res) {
                        dismissLoading();
                    }
                });
                break;
        }
    }
}

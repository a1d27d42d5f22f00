/*
 * Collects one edited value (name, phone number, Email or an order remark) and hands it back to
 * the calling activity. initData reads its setup from the launching Intent: request code, current
 * text, hint, title and optional length limit. onClick then checks the text against the rule for
 * that request code. Email is the exception: it is sent to the server, and a result is set only
 * once the server accepts it. The other codes return the text at once through setResult and
 * finish. The loading dialog helpers share the fragment tag "loading".
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.ChangeUserInfoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;

import java.util.HashMap;

/**
 * 修改个人信息之 修改手机号、Email等
 * @see com.lorrivia.xiaozufan.R.id#et_content
 * @see com.lorrivia.xiaozufan.R.id#bt_confirm
 */
public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener{

    /** For fetching current login user info. */
    UserSession userSession = UserSession.getInstance();

    private EditText contentEditText;
    private View confirmButton;

    /** current request code. */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    /** make Object-field mapping just like ButterKnife library dose. */
    private void initViews(){
        contentEditText = (EditText)findViewById(R.id.et_content);
        confirmButton = findViewById(R.id.bt_confirm);
    }

    private void initData(){
        // get info which this activity is planning to modified
        Intent intent = getIntent();
        // A missing request code becomes -1, which matches no case in onClick, so the text is then
        // returned without any check.
        requestCode = intent.getIntExtra("extra_request_code", -1);
        String content = intent.getStringExtra("extra_content");
        // limit length of the content
        int maxLength = intent.getIntExtra("extra_max_length", -1);
        contentEditText.setHint(intent.getStringExtra("extra_hint"));
        // title
        getSupportActionBar().setTitle(intent.getStringExtra("extra_title"));

        confirmButton.setOnClickListener(this);

        // 10002: 修改手机号
        if (requestCode == BasicInfoActivity.REQUEST_PHONE) {
            // Phone mode (10002) gets a numeric keyboard and an 11-character limit, set before the
            // current text is filled in.
            contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            contentEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        }

        // 显示当前的内容
        String str = FormatUtils.emptyIfNull(content);
        // The null-safe copy is used for both the text and the cursor position, so a missing
        // extra_content gives an empty field with the cursor at 0.
        contentEditText.setText(str);
        // 把光标定位到末尾
        contentEditText.setSelection(str.length());

        // use specified length limitation first
        if (maxLength > 0) {
            // setFilters replaces the whole filter array, so a positive extra_max_length overrides
            // the phone limit. With 10002 and max 20, up to 20 characters are allowed. The filter
            // is set after setText, so it limits later edits, not the text already shown.
            contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_info, menu);
        return true;
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog under the tag "loading", which dismissLoading later looks up.
     */
    private void showLoading(String msg) {
        FragmentManager manager = getSupportFragmentManager();
        LoadDialogFragment fragment = LoadDialogFragment.newInstance(msg);
        fragment.show(manager, "loading");
    }

    /**
     * Does nothing if no fragment with the tag "loading" is attached, so it can be called whether
     * or not showLoading ran.
     */
    final void dismissLoading() {
        DialogFragment fragment =
                (DialogFragment) (getSupportFragmentManager().findFragmentByTag("loading"));
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from dismissing here is printed and swallowed, so it cannot stop the
        // activity from being destroyed.
        try {
            dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** modify user info. */
    @Override
    public void onClick(View v) {
        // Only bt_confirm is handled. Every failed check shows a toast and returns early, leaving
        // the activity open and no result set.
        switch (v.getId()) {
            case R.id.bt_confirm:
                // The value is final because the Email network callback below also reads it.
                final String value = contentEditText.getText().toString();
                final Intent intent = new Intent();
                switch (requestCode) {
                    case BasicInfoActivity.REQUEST_NAME:// 修改用户名

                        // 判断姓名的合法性
                        if (!FormatUtils.isChineseName(value)) {
                            ToastUtil.show("姓名格式错误");
                            return;
                        }
                        // The length check runs only after the name format check passes. A
                        // 2-character name is accepted; 1 or 6 characters are rejected.
                        int len = value.length();
                        if (len < 2 || len > 5) {
                            ToastUtil.show("姓名只能是2到5个字符");
                            return;
                        }
                        break;
                    case BasicInfoActivity.REQUEST_PHONE:// 修改手机号
                        // A valid phone number falls through to the shared result code after the
                        // switch.
                        if (!FormatUtils.isPhoneNumber(value)) {
                            ToastUtil.show("手机号格式不正确");
                            return;
                        }
                        break;
                    case BasicInfoActivity.REQUEST_EMAIL:// 修改Email
                        // A failed Email format check stops here, before any network check or
                        // request.
                        if (!FormatUtils.isValidEmail(value)) {
                            ToastUtil.show("请输入正确的Email");
                            return;
                        }

                        // 提交到服务器
                        if (NetworkUtil.isNetworkAvailable()) {
                            // Only the Email case goes to the server. The request is built with
                            // the session user id, and control returns below without setting a
                            // result.
                            new ChangeUserInfoTask.Builder(requestQueue)
                                    .setLoginUserId(userSession.getUserId())
                                    .setEmail(value)
                                    .build(new TaskCallback<ChangeUserInfoTask.ResDTO>() {
                                        @Override
                                        public void success(ChangeUserInfoTask.ResDTO response) {
                                            dismissLoading();
                                            // Success needs a non-null response, result number 200
                                            // and the result "ok" in any letter case. Anything
                                            // else shows the failure toast and keeps the activity
                                            // open.
                                            if (response != null && response.getResultNum() == 200
                                                    && "ok".equalsIgnoreCase(response.getResponse().getResult())) {
                                                ToastUtil.show("更新成功");
                                                // 更新本地存储的用户信息
                                                long userId = userSession.getUserId();
                                                // The local record is updated only for a positive
                                                // user id with a cached entry. The event is sent to
                                                // listeners before the record is stored with
                                                // update.
                                                if (userId > 0) {
                                                    UserInfoDao infoDao = UserInfoDao.getInstance();
                                                    UserInfoDTO userInfo = infoDao.getById(userId);
                                                    if (userInfo != null) {
                                                        userInfo.setUname(value);
                                                        EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, userInfo);
                                                        infoDao.update(userInfo);
                                                    }
                                                }

                                                // A separate Intent is used because the result can
                                                // only be set here, inside the asynchronous
                                                // callback.
                                                Intent intent1 = new Intent();
                                                intent1.putExtra("extra_content", value);
                                                setResult(RESULT_OK, intent1);
                                                finish();

                                            } else {
                                                ToastUtil.show("更新失败");
                                            }
                                        }

                                        @Override
                                        public void fail(ChangeUserInfoTask.ResDTO response) {
                                            // On failure only the dialog is closed. The user stays
                                            // on the screen and can try again.
                                            dismissLoading();
                                        }
                                    });

                        } else {
                            ToastUtil.show(getString(R.string.str_no_network));
                        }
                        // This return skips the shared setResult and finish below. Without a
                        // network only a toast is shown.
                        return;
                    case ShoppingCartActivity.REQUEST_BEIZHU:// 订单备注
                        // The remark is returned as a one-entry map from order id to text. The id
                        // is 0 if the extra is missing.
                        final long orderId = getIntent().getLongExtra("extra_order_id", 0);
                        HashMap<Long, String> map = new HashMap<>();
                        map.put(orderId, value);
                        intent.putExtra("extra_bei_zhu", map);
                        break;
                }
                // Every path that reaches here returns the entered text under extra_content. The
                // order-remark case also sets extra_bei_zhu.
                intent.putExtra("extra_content", value);
                // 把结果返回给调用者
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}

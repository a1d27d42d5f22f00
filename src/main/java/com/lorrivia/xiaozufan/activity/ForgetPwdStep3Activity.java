/*
 * Final step of the forgotten-password flow: it reads the user id, phone and optional user info
 * from the intent, checks the new password locally and sends it through ResetPwdTask.resetByPhone.
 * On an accepted reset it fires resetForgetPwd. When user info was passed, it also marks that info
 * as having a password, saves it through UserInfoDao and broadcasts updateUserInfo. It then
 * finishes.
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
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.action.EventHandler.Event;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.ResetPwdTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

public class ForgetPwdStep3Activity extends BaseActivity implements OnClickListener {

	private EditText pwdInput;
	private EditText confirmPwdInput;
	private View submitButton;
	
	/**
	 * Defaults to 0 when the intent has no extra_user_id. Step two forwards either its own value
	 * or the user info's id.
	 */
	private long userId;
	private String phone;
	UserInfoDTO userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_step3);
		setHomeAsUpEnabled(true);
		
		initViews();
		initData();
	}
	
	private void initViews() {
		pwdInput = (EditText) findViewById(R.id.et_set_pwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_confirm_pwd);
		submitButton = findViewById(R.id.bt_set_pwd);
	}
	
	private void initData() {
		Intent intent = getIntent();
		userId = intent.getLongExtra("extra_user_id", 0);
		phone = intent.getStringExtra("extra_phone");
		userInfo = (UserInfoDTO) getIntent().getSerializableExtra("extra_user_info");
        if (userInfo!=null) {
        	getSupportActionBar().setTitle("设置密码");
        	pwdInput.setHint("请输入4~16位密码");
        }
        submitButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_forget_pwd_step3, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	

	/**
	 * 显示加载对话框
	 */
	private void showLoading(String msg) {
		FragmentManager fm = getSupportFragmentManager();
		String loadtag = "loading";
		DialogFragment loadFrag = LoadDialogFragment.newInstance(msg);
		loadFrag.show(fm, loadtag);
	}

	private void hideLoading() {
		FragmentManager fm = getSupportFragmentManager();
		String loadtag = "loading";
		DialogFragment loadFrag = (DialogFragment) fm
				.findFragmentByTag(loadtag);
		if (loadFrag!=null) {
			loadFrag.dismiss();	
		}
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			MobclickAgent.onEvent(context, "event_forget_pwd_3_confirm");
			String pwd = pwdInput.getText().toString();
			String confirmPwd = confirmPwdInput.getText().toString();
			// The checks run in order, so only the first failure is reported: an empty field, then
			// a length outside 4 to 16 inclusive, then a mismatch. For example, "abc" with an
			// empty confirmation reports the length, not the mismatch.
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil.show("密码不能为空");
			} else if (pwd.length() < 4 || pwd.length() > 16) {
				ToastUtil.show("密码长度需要在4~16个字符内");
			} else if (pwd.equals(confirmPwd)) {
				if (NetworkUtil.isNetworkAvailable()) {
					showLoading("正在加载...");
					// The loading dialog is dismissed in both callbacks. A null result in success
					// shows nothing further.
					ResetPwdTask.resetByPhone(requestQueue, userId, phone, pwd, new TaskCallback<ResetPwdTask.ResResetPwdDTO>() {
						
						@Override
						public void success(ResetPwdTask.ResResetPwdDTO result) {
							hideLoading();
							if (result != null) {
								int resultnum = result.getResultNum();
								Object response = result.getResponse();
								// Short-circuit order matters here: the null test runs before
								// getResponse is used as a boolean.
								if (resultnum == 200 && response != null
										&& result.getResponse()) {
									ToastUtil.show("设置成功");
									// Notifies resetForgetPwd listeners, such as a step-two screen
									// that is still alive, which then finish themselves.
									EventHandler.notifyEvent(Event.resetForgetPwd);
									// The local user info is updated and saved, so the stored copy
									// records that a password now exists. Listeners then receive
									// the updated object.
									if (userInfo != null) {
										userInfo.setHave_password(true);
										UserInfoDao.getInstance().update(userInfo);
										EventHandler.notifyEvent(Event.updateUserInfo, userInfo); //发送更新
									}
									finish();
								} else {
									String msg = result.getResultMessage();
									// For this result number, a fixed message replaces the
									// server's text. The message then passes through
									// FormatUtils.emptyIfNull before the toast.
									if (resultnum == 15010) {
										msg = "您曾经使用过这个密码，请重新设置密码";
									}
									msg = FormatUtils.emptyIfNull(msg);
									ToastUtil.show(msg);
								}
							}
						}
						
						@Override
						public void fail(ResetPwdTask.ResResetPwdDTO result) {
							hideLoading();
						}
					});
				} else {
					ToastUtil.show(getString(R.string.str_no_network));
				}
			} else {
				ToastUtil.show("两次输入的密码不一致");
			}
		}
	}

}

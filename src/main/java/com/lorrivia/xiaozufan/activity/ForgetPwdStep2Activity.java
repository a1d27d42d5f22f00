/*
 * Second step of the forgotten-password flow: it shows the phone number from the launching intent,
 * requests a check code for that number, then verifies the code the user types. Requesting a code
 * starts a 60-second countdown on the request button, which re-posts itself on the handler every
 * second until the minute is up. A verified code opens ForgetPwdStep3Activity with the phone, a
 * user id and any user info, then closes this screen. A resetForgetPwd listener also closes it,
 * and onDestroy removes that listener and any pending countdown tick.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.action.EventHandler.Event;
import com.lorrivia.xiaozufan.common.ArgsRunnable;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.CheckCodeTask;
import com.lorrivia.xiaozufan.task.GetCheckCodeTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.Date;

public class ForgetPwdStep2Activity extends BaseActivity implements OnClickListener {
	
	/**
	 * Both values come from the launching intent. userInfo is null unless the caller sent
	 * extra_user_info, and when present it changes the title and decides which user id is
	 * forwarded.
	 */
	String phone;
	UserInfoDTO userInfo;

	private UserSession userManager;

	private TextView phoneText;
	private EditText checkCodeInput;
	TextView getCodeButton;
	private View nextButton;
	/**
	 * Bound to the looper of the thread that constructs the activity, the main thread, so
	 * countdown ticks can update the button.
	 */
	private Handler handler = new Handler();
	
	private EventHandler eventHandler;
	private Event[] events;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_step2);
		setHomeAsUpEnabled(true);

        initViews();
        initData();
	}

	private void initViews() {
		phoneText = (TextView) findViewById(R.id.tv_phone);
		checkCodeInput = (EditText) findViewById(R.id.et_check_code);
		getCodeButton = (TextView) findViewById(R.id.bt_get_check_code);
		nextButton = findViewById(R.id.bt_next_step);
	}
	
	private void initData() {
        userManager = UserSession.getInstance();
        phone = getIntent().getStringExtra("extra_phone");
        userInfo = (UserInfoDTO) getIntent().getSerializableExtra("extra_user_info");
        if (userInfo != null) {
        	getSupportActionBar().setTitle("设置密码");
        }
        phoneText.setText(phone);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        registerEvents();
	}
	
	private void registerEvents() {
		// When another screen fires resetForgetPwd, as the third step does after an accepted
		// reset, this screen finishes if it is still alive.
		eventHandler = new EventHandler() {
			
			@Override
			public void resetForgetPwd(Object... args) {
				finish();
			}
		};
		events = new Event[]{Event.resetForgetPwd};
		EventHandler.addEventHandler(events, eventHandler);
	}
	
	private void unregisterEvents() {
		EventHandler.removeEventHandler(events, eventHandler);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown tick. Without this, the self-reposting runnable would keep
		// calling updateCountdown on a destroyed activity.
		handler.removeCallbacks(countdownTask);
		unregisterEvents();
	}
	
	/**
	 * Reads the request time stored by setArgs. updateCountdown stores it as a Long before each
	 * post, so args[0] is set whenever this runs.
	 */
	private ArgsRunnable countdownTask = new ArgsRunnable() {
		
		@Override
		public void doSomething() {
			updateCountdown((Long) args[0]);
		}
	};
	
	/**
	 * Takes the time a code was requested and returns true while the minute has not yet passed.
	 * The remaining seconds come from that fixed timestamp, not from counting ticks, so a late
	 * tick still shows the right value.
	 */
	private boolean updateCountdown(long lastGetTime) {
		boolean needCountdown = false;
		long now = new Date().getTime();
		if (now - lastGetTime >= 60 * 1000) {
			getCodeButton.setText("获取验证码");
			getCodeButton.setTextColor(getResources().getColor(R.color.red_normal));
			getCodeButton.setClickable(true);
		} else {
			// Integer division truncates: 12,500 ms elapsed gives 12, so 48 is shown, and the
			// format's space flag renders it as " 48".
			long countdown = 60 - (now - lastGetTime) / 1000;
			getCodeButton.setText(String.format("%1$ 2d", countdown) + "s后重新获取");
			getCodeButton.setTextColor(getResources().getColor(R.color.gray_check_code));
			getCodeButton.setClickable(false);
			// Reposts with the same start time, so each tick recomputes from the original request
			// until the 60,000 ms branch resets the button.
			countdownTask.setArgs(lastGetTime);
			handler.postDelayed(countdownTask, 1000);
			needCountdown = true;
		}
		return needCountdown;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_forget_pwd_step2, menu);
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
	private void showLoading() {
		FragmentManager fm = getSupportFragmentManager();
		String loadtag = "loading";
		DialogFragment loadFrag = LoadDialogFragment.newInstance("正在加载...");
		loadFrag.show(fm, loadtag);
	}

	/**
	 * Looks the dialog up by the same "loading" tag that showLoading used. If no dialog is
	 * attached, nothing happens.
	 */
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
		if (v == getCodeButton) {
			MobclickAgent.onEvent(context, "event_forget_pwd_2_get_code");
			if (NetworkUtil.isNetworkAvailable()) {
				// Disabled while the request is in flight so repeated taps do not send several
				// codes. Both callbacks enable it again.
				getCodeButton.setClickable(false);
				new GetCheckCodeTask(requestQueue, phone, new TaskCallback<GetCheckCodeTask.ResCodeDTO>() {
					
					@Override
					public void success(GetCheckCodeTask.ResCodeDTO result) {
						// Enabled only briefly: updateCountdown with the current time always takes
						// the counting branch and disables the button again.
						getCodeButton.setClickable(true);
						getCodeButton.setText("");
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
		} else if (v == nextButton) {
			MobclickAgent.onEvent(context, "event_forget_pwd_2_next_step");
			String checkCode = checkCodeInput.getText().toString();
			if (TextUtils.isEmpty(checkCode)) {
				ToastUtil.show("验证码不能为空");
				return;
			}
			
			if (NetworkUtil.isNetworkAvailable()) {
				showLoading();
				new CheckCodeTask(requestQueue, phone, checkCode, new TaskCallback<CheckCodeTask.ResDTO>() {
					
					@Override
					public void success(CheckCodeTask.ResDTO result) {
						hideLoading();
						if (result != null) {
							int resultnum = result.getResultNum();
							// Only result number 200 together with a true response moves on to the
							// next step. Any other non-null result shows the server's message, and
							// a null result shows nothing.
							if (resultnum == 200 && result.getResponse()) {
								Intent nextIntent = new Intent(context, ForgetPwdStep3Activity.class);
								nextIntent.putExtra("extra_phone", phone);
								// The user id from this screen's intent, defaulting to 0, is
								// forwarded first. It is replaced by userInfo's id when user info
								// is present.
								nextIntent.putExtra(
										"extra_user_id",
										getIntent().getLongExtra(
												"extra_user_id", 0));
								
								if (userInfo!=null) {
									nextIntent.putExtra("extra_user_info", userInfo);
									nextIntent.putExtra("extra_user_id", userInfo.getId());
								}
								
								startActivity(nextIntent);
								finish();
							} else {
								String msg = result.getResultMessage();
								// For this result number, a fixed message replaces the server's
								// text before the toast.
								if (resultnum == 44004) { //验证码错误
									msg = "验证码错误";
								}
								ToastUtil.show(msg);
							}
						}
					}
					
					@Override
					public void fail(CheckCodeTask.ResDTO result) {
						hideLoading();
					}
				});
			} else {
				ToastUtil.show(getString(R.string.str_no_network));
			}
		}
	}

}

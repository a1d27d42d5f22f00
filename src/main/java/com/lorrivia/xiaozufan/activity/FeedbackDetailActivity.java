package com.lorrivia.xiaozufan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.adapter.MessageAdapter;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.MessageDTO;
import com.lorrivia.xiaozufan.model.MsgStatusDTO;
import com.lorrivia.xiaozufan.task.ChangeMsgStatusTask;
import com.lorrivia.xiaozufan.task.FeedbackTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackDetailActivity extends BaseActivity implements View.OnClickListener {

	private RecyclerView recyclerView;
	TextView statusView;
	View actionLayout;
	private TextView resolvedButton;
	private TextView askButton;
	View inputLayout;
	EditText contentInput;
	private TextView submitButton;
	private LinearLayoutManager layoutManager;
	MessageAdapter adapter;
	List<MessageDTO> messageList;
	MessageDTO message;

	private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM.dd HH:mm:ss");

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		setHomeAsUpEnabled(true);

		bindViews();
		setupListeners();
	}

	private void bindViews() {
		recyclerView = (RecyclerView) findViewById(R.id.rv_record);
		statusView = (TextView) findViewById(R.id.tv_feedback_status);
		actionLayout = findViewById(R.id.ll_action);
		resolvedButton = (TextView) findViewById(R.id.bt_resolved);
		askButton = (TextView) findViewById(R.id.bt_ask);

		inputLayout = findViewById(R.id.ll_input_feedback);
		contentInput = (EditText) findViewById(R.id.et_content);
		submitButton = (TextView) findViewById(R.id.bt_submit);
	}

	private void setupListeners() {
		askButton.setOnClickListener(this);
		resolvedButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		inputLayout.setVisibility(View.GONE);

		layoutManager = new LinearLayoutManager(FeedbackDetailActivity.this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MessageAdapter();
		recyclerView.setAdapter(adapter);
		messageList = adapter.getMessages();

		message = (MessageDTO) getIntent().getSerializableExtra("extra_feedback_detail");

		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent motionEvent) {
				//如果没有处理,且输入框是打开状态,则需要关闭输入框
				if (null != message && "n"
						.equalsIgnoreCase(message.getStatus()) && inputLayout.getVisibility()
						== View.VISIBLE) {
					inputLayout.setVisibility(View.GONE);
					actionLayout.setVisibility(View.VISIBLE);
					FormatUtils.hideSoftInput(view);
					return true;
				}
				return false;
			}
		});

		if (null != message) {

			if ("y".equalsIgnoreCase(message.getStatus())) {
				actionLayout.setVisibility(View.GONE);
				inputLayout.setVisibility(View.GONE);
			}

			List<MsgStatusDTO> statusDTOList = message.getStatusList();
			if (null != statusDTOList && statusDTOList.size() > 0) {
				MsgStatusDTO msgStatus = statusDTOList.get(statusDTOList.size() - 1);
				String s = msgStatus.getContent();
				statusView.setText(FormatUtils.emptyIfNull(s));
			} else {
				statusView.setText("");
			}

			List<MessageDTO> tempList = new ArrayList<>();
			tempList.add(message);

			List<MessageDTO> replyList = message.getReplyList();
			if (null != replyList && replyList.size() > 0) {
				tempList.addAll(replyList);

				if (message.getCcNotReadCount() > 0 && NetworkUtil.isNetworkAvailable()) {
					//将消息设置成已读状态
					new ChangeMsgStatusTask(requestQueue, message.getId(), 1,
							new TaskCallback<ChangeMsgStatusTask.ResDTO>() {
								@Override public void success(ChangeMsgStatusTask.ResDTO result) {
									if (null != result && result.getResultNum() == 200) {
										Boolean changed = result.getResponse();
										if (null != changed && changed) {
											//更新未读消息数
											EventHandler.notifyEvent(EventHandler.Event.msgChange,
													message.getCcNotReadCount() * -1);
										}
									}
								}

								@Override
								public void fail(ChangeMsgStatusTask.ResDTO result) {
								}
							});
				}
			}
			messageList.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_feedback_detail, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showLoading(String tips) {
		FragmentManager manager = getSupportFragmentManager();
		LoadDialogFragment loadDialogFragment = LoadDialogFragment.newInstance(tips);
		loadDialogFragment.show(manager, "loading");
	}

	final void hideLoading() {
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag("loading");
		if (null != fragment) {
			DialogFragment loadDialogFragment = (DialogFragment) fragment;
			loadDialogFragment.dismiss();
		}
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_submit:
			final String content = contentInput.getText().toString();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.show("请输入内容进行提交");
			} else {
				//1.关闭输入框
				actionLayout.setVisibility(View.VISIBLE);
				inputLayout.setVisibility(View.GONE);
				FormatUtils.hideSoftInput(contentInput);

				Map<String, String> options = new HashMap<>();

				final long msgId = this.message.getId();
				options.put("user_id", "" + UserSession.getInstance().getUserId());
				options.put("parent_id", "" + msgId);
				options.put("content", content);

				final MessageDTO dto = new MessageDTO();
				dto.setUid(UserSession.getInstance().getUserId());
				dto.setShopName(this.message.getShopName());
				dto.setCreate_time(formatTime(new Date()));
				dto.setContent(content);

				//2.显示追问
				if (NetworkUtil.isNetworkAvailable()) {
					showLoading("正在提交...");
					new FeedbackTask(requestQueue, options, new TaskCallback<FeedbackTask.ResMsgIdDTO>() {
						@Override public void success(FeedbackTask.ResMsgIdDTO result) {
							hideLoading();
							if (null != result && result.getResultNum() == 200) {
								contentInput.setText("");
								ToastUtil.show("投诉成功");
								messageList.add(dto);
								adapter.notifyDataSetChanged();
								//更新投诉列表界面

								EventHandler.notifyEvent(EventHandler.Event.addMessage,
										message.getId(),
										dto);
							} else {
								ToastUtil.show("投诉失败");
							}
						}

						@Override
						public void fail(FeedbackTask.ResMsgIdDTO result) {
							hideLoading();
							ToastUtil.show("投诉失败");
						}
					});
				} else {
					ToastUtil.show(getString(R.string.str_no_network));
				}
			}
			break;
		case R.id.bt_resolved:
			if (null != message) {
				if (NetworkUtil.isNetworkAvailable()) {
					showLoading("正在加载中...");
					new ChangeMsgStatusTask(requestQueue, message.getId(), 2,
							new TaskCallback<ChangeMsgStatusTask.ResDTO>() {
								@Override public void success(ChangeMsgStatusTask.ResDTO result) {
									hideLoading();
									if (null != result && result.getResultNum() == 200) {
										Boolean changed = result.getResponse();
										if (null != changed && changed) {
											//1.修改状态,更新界面
											statusView.setText("满意，已解决");
											//2.更新投诉列表的状态
											EventHandler.notifyEvent(
													EventHandler.Event.msgStatusChange,
													message.getId());

											//3.隐藏按钮栏
											actionLayout.setVisibility(View.GONE);
											inputLayout.setVisibility(View.GONE);
										}
									}
								}

								@Override
								public void fail(ChangeMsgStatusTask.ResDTO result) {
									hideLoading();
								}
							});
				} else {
					ToastUtil.show(getString(R.string.str_no_network));
				}
			}
			break;
		case R.id.bt_ask:
			contentInput.requestFocus();
			showSoftInput();

			actionLayout.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private String formatTime(Date date) {
		Date cur = new Date();
		if (cur.getYear() == date.getYear()){
			return shortDateFormat.format(date);
		}else {
			return fullDateFormat.format(date);
		}

	}


}

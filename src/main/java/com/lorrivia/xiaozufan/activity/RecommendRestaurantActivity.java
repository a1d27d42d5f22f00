/*
 * Form where the user recommends a restaurant by name, phone and description. Submitting checks
 * the name and the network, shows a loading dialog under a tag, and sends a
 * RecommendRestaurantTask with the session's user and group ids. The task callback dismisses the
 * dialog. A 200 result thanks the user and closes the screen, and any other non-null result shows
 * the server's message.
 */
package com.lorrivia.xiaozufan.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.task.RecommendRestaurantTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

/**
 * 推荐餐厅
 */
public class RecommendRestaurantActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText descEdit;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_restaurant);
        setHomeAsUpEnabled(true);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        descEdit = (EditText) findViewById(R.id.et_desc);
        submitButton = findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Shown under the tag "loading", which dismissLoading looks up, so both methods must keep the
     * same tag.
     */
    private void showLoading() {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment.newInstance("正在提交中...").show(fm, "loading");
    }

    /**
     * Finds the dialog by tag instead of holding a reference, and does nothing if it is already
     * gone; both task callbacks call it.
     */
    final void dismissLoading() {
        DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading");
        if (f != null) {
            f.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The activity is the listener, but only the submit button is acted on.
        if (v != submitButton) {
            return;
        }
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String desc = descEdit.getText().toString().trim();
        // Only the name is required; phone and description may be sent empty after trimming.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("餐厅名称不能为空");
            return;
        }
        // The network check comes after the name check, so an empty name is reported even when
        // offline.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(getString(R.string.str_no_network));
            return;
        }
        showLoading();
        UserSession session = UserSession.getInstance();
        new RecommendRestaurantTask(requestQueue, session.getUserId(), session.getGroupId(), name, phone, desc,
                new TaskCallback<RecommendRestaurantTask.ResRecommendDTO>() {
                    @Override
                    public void success(RecommendRestaurantTask.ResRecommendDTO res) {
                        dismissLoading();
                        // A null response only dismisses the dialog, with no toast, and the screen
                        // stays open.
                        if (res != null && res.getResultNum() == 200) {
                            ToastUtil.show("推荐成功，谢谢您的推荐");
                            // The screen closes only on code 200, so on any other result the user
                            // can edit and submit again.
                            finish();
                        } else if (res != null) {
                            ToastUtil.show(FormatUtils.emptyIfNull(res.getResultMessage()));
                        }
                    }

                    @Override
                    public void fail(RecommendRestaurantTask.ResRecommendDTO res) {
                        dismissLoading();
                    }
                });
    }
}

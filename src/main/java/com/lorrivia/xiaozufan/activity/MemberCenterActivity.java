/*
 * Shows the logged-in user's level icon and value from the local user cache, and opens level
 * dialogs on demand. Level data comes from the same score-rule request the prize screen uses. The
 * first dialog opening fetches it under a loading dialog and keeps it in userLevels, and later
 * openings reuse it without a request. The options menu opens UserValueActivity.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.model.UserLevelDTO;
import com.lorrivia.xiaozufan.task.GetJifenPrizeTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.HowGrowUpDialog;
import com.lorrivia.xiaozufan.view.RuleDialog;
import com.lorrivia.xiaozufan.view.UserLevelDialog;

import java.util.List;

/**
 * 我的会员
 */
public class MemberCenterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView userLevelView;
    private ImageView howGrowUpView;

    private TextView userValueView;
    private TextView ruleView;

    /**
     * This stays null until the first successful fetch, and both dialog types share it.
     */
    List<UserLevelDTO> userLevels = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        userLevelView = (ImageView) findViewById(R.id.iv_user_level);
        howGrowUpView = (ImageView) findViewById(R.id.iv_how_grow_up);
        userValueView = (TextView) findViewById(R.id.tv_user_value);
        ruleView = (TextView) findViewById(R.id.tv_rule);
    }

    private void initData() {
        long userId = UserSession.getInstance().getUserId();
        // With no logged-in user, or no cached record, nothing is bound and no click listener is
        // set, so the dialogs cannot open.
        if (userId > 0L) {
            UserInfoDTO user = UserInfoDao.getInstance().getById(userId);
            if (user != null) {
                String level = user.getUser_level();
                userLevelView.setBackgroundResource(FormatUtils.getLevelIcon(level));
                // Concatenating with an empty string makes the argument a String, so a numeric
                // value is not taken as a string resource id by setText(int).
                userValueView.setText(user.getUser_value() + "");

                howGrowUpView.setOnClickListener(this);
                ruleView.setOnClickListener(this);
            }
        }
    }

    private void showLoading() {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment loadDialog = LoadDialogFragment.newInstance("正在加载中...");
        loadDialog.show(fm, "loading");
    }

    final void dismissLoading() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment loadDialog = (DialogFragment) fm.findFragmentByTag("loading");
        if (null != loadDialog)
            loadDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_member_center, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_user_value_record) {

            Intent intent = new Intent(context, UserValueActivity.class);

            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_how_grow_up:
                showLevelDialog(new HowGrowUpDialog(context));
                break;
            case R.id.tv_rule:
                showLevelDialog(new RuleDialog(context));
                break;
            default:
                break;
        }
    }

    private void showLevelDialog(final UserLevelDialog dialog) {
        // Cached levels show the dialog at once, with no network check or request.
        if (userLevels != null) {
            dialog.updateLevels(userLevels);
            dialog.show();
        } else {
            if (NetworkUtil.isNetworkAvailable()) {
                showLoading();
                GetJifenPrizeTask task = new GetJifenPrizeTask(requestQueue, new TaskCallback<GetJifenPrizeTask.ResScoreRuleDTO>() {

                    @Override
                    public void success(GetJifenPrizeTask.ResScoreRuleDTO responseDTO) {

                        dismissLoading();
                        // A null or non-200 response shows no dialog and leaves userLevels null,
                        // so the next tap fetches again.
                        if (null != responseDTO && responseDTO.getResultNum() == 200) {
                            GetJifenPrizeTask.ResScoreRuleDTO.ScoreRuleList res = responseDTO.getResponse();
                            userLevels = res.getUserLevelList();
                            dialog.updateLevels(userLevels);
                            dialog.show();
                        }
                    }

                    @Override
                    public void fail(GetJifenPrizeTask.ResScoreRuleDTO responseDTO) {
                        dismissLoading();
                    }
                });
            } else {
                // Offline with no cached levels, only a toast is shown.
                ToastUtil.show(getString(R.string.str_no_network));
            }
        }
    }
}

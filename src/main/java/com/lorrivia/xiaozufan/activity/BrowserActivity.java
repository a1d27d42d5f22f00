/*
 * Shows an HTML page chosen by the extra_more_type intent value. The title is mapped from the type
 * first. Then, if online, GetMoreHtmlTask fetches the page for the current group, and the returned
 * markup is loaded directly into the WebView. When offline, the screen shows a toast, keeps its
 * title and stays blank.
 */
package com.lorrivia.xiaozufan.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.task.GetMoreHtmlTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

/**
 * 更多信息的网页：团体订餐、积分奖品、常见问题、关于我们、加入我们、联系我们
 */
public class BrowserActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        setHomeAsUpEnabled(true);
        webView = (WebView) findViewById(R.id.wv_content);
        initData();
    }

    private void initData() {
        String type = getIntent().getStringExtra("extra_more_type");
        // getSupportActionBar is used without a null check, so this screen needs a theme that has
        // an action bar.
        getSupportActionBar().setTitle(titleOf(type));
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(getString(R.string.str_no_network));
            return;
        }
        showLoading();
        new GetMoreHtmlTask(requestQueue, UserSession.getInstance().getGroupId(), type, new TaskCallback<GetMoreHtmlTask.ResHtmlDTO>() {
            @Override
            public void success(GetMoreHtmlTask.ResHtmlDTO res) {
                dismissLoading();
                if (res != null && res.getResultNum() == 200 && res.getResponse() != null) {
                    // The HTML is loaded as data with a null base URL, so relative links and
                    // resources in it have no origin to resolve against.
                    webView.loadDataWithBaseURL(null, res.getResponse().getData(), "text/html", "utf-8", null);
                } else {
                    ToastUtil.show("加载失败");
                }
            }

            @Override
            public void fail(GetMoreHtmlTask.ResHtmlDTO res) {
                dismissLoading();
            }
        });
    }

    /**
     * Unknown or null types fall back to the app name; equals is called on the constants, so a
     * null type does not throw.
     */
    private String titleOf(String type) {
        if (MoreInfoActivity.GROUP_TYPE.equals(type)) {
            return "团体订餐";
        } else if (MoreInfoActivity.POINTS_TYPE.equals(type)) {
            return "积分奖品";
        } else if (MoreInfoActivity.QUESTION_TYPE.equals(type)) {
            return "常见问题";
        } else if (MoreInfoActivity.ABOUT_TYPE.equals(type)) {
            return "关于我们";
        } else if (MoreInfoActivity.JOIN_TYPE.equals(type)) {
            return "加入我们";
        } else if (MoreInfoActivity.CONTACT_TYPE.equals(type)) {
            return "联系我们";
        }
        return getString(R.string.app_name);
    }

    private void showLoading() {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment.newInstance("正在加载中...").show(fm, "loading");
    }

    /**
     * Does nothing when no loading dialog is present.
     */
    final void dismissLoading() {
        DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading");
        if (f != null) {
            f.dismiss();
        }
    }
}

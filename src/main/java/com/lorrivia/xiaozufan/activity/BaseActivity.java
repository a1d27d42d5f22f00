/*
 * Base for the app's screens. onCreate stores the activity as context and takes the app-wide
 * request queue, so subclasses must call super.onCreate before they issue requests. The home
 * action finishes the screen, and resume and pause are reported to the analytics agent.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.common.AppContext;

/**
 * 所有界面的基类：上下文、请求队列、返回按钮、统计
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestQueue = AppContext.getInstance().getRequestQueue();
    }

    /**
     * 显示返回按钮
     */
    protected void setHomeAsUpEnabled(boolean enabled) {
        // getSupportActionBar returns null when the theme has no action bar, and the guard skips
        // the call in that case.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes the screen, returning to whatever activity lies below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

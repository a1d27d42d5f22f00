/*
 * Shows a splash image for two seconds. If the network is up, it meanwhile starts
 * GetTempUserIdTask when no temporary user id above zero is stored, a LoginTask login when a user
 * id above zero is saved, and GetConfigTask. After the delay it records that the splash was shown,
 * opens the guide, the group picker or the home page, and finishes. The back key is consumed, and
 * the pending navigation is removed if the activity is destroyed first.
 */
package com.lorrivia.xiaozufan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.GetTempUserIdTask;
import com.lorrivia.xiaozufan.task.GetConfigTask;
import com.lorrivia.xiaozufan.task.LoginTask;

/**
 * 启动页
 */
public class SplashActivity extends Activity {

    private static final int SPLASH_DELAY_MS = 2000;

    private ImageView splashImage;

    private DisplayImageOptions imageOptions;
    private Handler handler = new Handler();

    UserSession userSettings = UserSession.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        RequestQueue queue = AppContext.getInstance().getRequestQueue();

        splashImage = (ImageView) findViewById(R.id.iv_splash);

        // 判断用户是否已经登陆
        String token = userSettings.getToken();
        boolean isLogin = userSettings.isLogin();
        if (!TextUtils.isEmpty(token) && isLogin) {
        }

        splashImage.setImageResource(R.drawable.img_splash);

        // 获取匿名用户Id,登陆
        long tempUserId = userSettings.getTempUserId();

        // 有网络
        if(NetworkUtil.isNetworkAvailable()) {

            if(tempUserId <= 0) {
                new GetTempUserIdTask(queue, null);
            }

            // 如果之前有登陆
            if( userSettings.getUserId() > 0) {
                // 账号不存在首选项里, 用缓存的用户的手机号
                UserInfoDTO savedUser = UserInfoDao.getInstance().getById(userSettings.getUserId());
                // Prefers the phone number from the cached user record for that id and falls back
                // to the account saved in the session when no record is cached.
                LoginTask.loginWithPassword(queue, savedUser != null ? savedUser.getPhone() : userSettings.getAccount(), "", null);
            }

            // 拉取配置
            new GetConfigTask(queue);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                userSettings.markSplashShown();

                Intent intent = new Intent(SplashActivity.this, HomePageActivity.class);

                // Later checks override earlier ones, so the guide wins over the group picker,
                // which wins over the home page; a group id of 0 leads to the group picker with an
                // extra naming the splash as caller.
                if(UserSession.getInstance().getGroupId() == 0) {
                    intent = new Intent(SplashActivity.this, SwitchGroupActivity.class);
                    intent.putExtra("extra_from_where", "extra_from_splash");
                }
                if (userSettings.isShowGuide()) {
                    intent = new Intent(SplashActivity.this, GuideActivity.class);
                }

                startActivity(intent);
                finish();
            }
        }, SPLASH_DELAY_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning true consumes the back press, so the splash stays until the delayed
            // navigation runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable so a destroyed splash does not start another activity when
        // the delay ends.
        handler.removeCallbacksAndMessages(null);
    }
}

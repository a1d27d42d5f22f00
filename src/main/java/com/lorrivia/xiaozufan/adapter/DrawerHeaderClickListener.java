/*
 * Routes taps on the drawer header by the code 1 to 4 that DrawerAdapter stored under tag key
 * R.layout.header_drawer. It reads the current user id from UserSession and, for a signed-in user,
 * loads that user's record from UserInfoDao. The avatar area opens the personal info screen, or
 * the login screen for a guest. The balance, jifen and fanpiao views open their screens only for a
 * signed-in user and do nothing for a guest.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.BalanceActivity;
import com.lorrivia.xiaozufan.activity.FanpiaoActivity;
import com.lorrivia.xiaozufan.activity.JifenActivity;
import com.lorrivia.xiaozufan.activity.LoginActivity;
import com.lorrivia.xiaozufan.activity.PersonalInfoActivity;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.common.UserSession;

class DrawerHeaderClickListener implements View.OnClickListener {
    final DrawerAdapter adapter;

    DrawerHeaderClickListener(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag(R.layout.header_drawer);
        long uid = UserSession.getInstance().getUserId();
        Context context = v.getContext();
        // Looked up only for a positive id. For a guest it stays null, but the cases that use it
        // are skipped then.
        UserInfoDTO userInfo = null;
        if (uid > 0) {
            userInfo = UserInfoDao.getInstance().getById(uid);
        }

        switch (tag) {
            case DrawerAdapter.TAG_USER_INFO:
                MobclickAgent.onEvent(v.getContext(), "event_drawer_user_info");
                // 跳转到个人信息
                Class<?> cls = PersonalInfoActivity.class;
                if (uid == 0) {
                    // 游客登录,引导登陆
                    cls = LoginActivity.class;
                }

                Intent intent = new Intent(context, cls);
                // This case hands over the adapter's userInfo, not the record just loaded from
                // UserInfoDao, and leaves the extra out when it is null.
                if (adapter.userInfo != null) {
                    intent.putExtra("extra_user_info", adapter.userInfo);
                }

                context.startActivity(intent);
                break;
            // intent is declared in case 1, but Java scopes it over the whole switch, so later
            // cases assign it before use.
            case DrawerAdapter.TAG_BALANCE:
                if (uid > 0) {
                    // 跳转到余额界面
                    intent = new Intent(context, BalanceActivity.class);
                    intent.putExtra("extra_user_info", userInfo);
                    context.startActivity(intent);
                }
                break;
            case 3:
                if (uid > 0) {
                    // 跳转到积分界面
                    intent = new Intent(context, JifenActivity.class);
                    intent.putExtra("extra_user_info", userInfo);
                    context.startActivity(intent);
                }
                break;
            case 4:
                if (uid > 0) {
                    // 跳转到我的凡票界面
                    intent = new Intent(context, FanpiaoActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }
}

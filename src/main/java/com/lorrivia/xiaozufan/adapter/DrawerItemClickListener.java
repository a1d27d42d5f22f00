/*
 * Handles taps on drawer menu rows by reading the row position that DrawerAdapter stored under tag
 * key R.layout.header_drawer. Every tap first logs an analytics event through MobclickAgent.
 * Position 1 closes the drawer; 2 opens the order list, or the login screen for a guest with user
 * id 0; 3 opens feedback with the adapter's unread count; and 4 opens the more-info screen.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.FeedbackActivity;
import com.lorrivia.xiaozufan.activity.LoginActivity;
import com.lorrivia.xiaozufan.activity.MoreInfoActivity;
import com.lorrivia.xiaozufan.activity.MyOrderActivity;
import com.lorrivia.xiaozufan.common.UserSession;

class DrawerItemClickListener implements View.OnClickListener {
    final DrawerAdapter adapter;

    DrawerItemClickListener(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Unboxing assumes bindHolder set the tag; a view without it would throw
        // NullPointerException here.
        int tag = (Integer) v.getTag(R.layout.header_drawer);
        Context context = v.getContext();
        if (tag == DrawerAdapter.ITEM_HOME) {
            MobclickAgent.onEvent(v.getContext(), "event_drawer_home");
            adapter.drawerLayout.closeDrawers();
        } else if (tag == DrawerAdapter.ITEM_MY_ORDER) {
            MobclickAgent.onEvent(v.getContext(), "event_drawer_my_order");
            long uid = UserSession.getInstance().getUserId();
            Class<?> cls = MyOrderActivity.class;
            if (uid == 0) {
                // 游客登录,引导登陆
                cls = LoginActivity.class;
            }
            Intent intent = new Intent(context, cls);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's context is
            // not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (tag == DrawerAdapter.ITEM_FEEDBACK) {
            MobclickAgent.onEvent(v.getContext(), "event_drawer_feedback");
            Intent intent = new Intent(context, FeedbackActivity.class);
            // Passes the count as clamped by setNotReadCount, so the feedback screen never
            // receives a negative value.
            intent.putExtra("extra_not_read_count", adapter.notReadCount);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (tag == DrawerAdapter.ITEM_MORE) {
            MobclickAgent.onEvent(v.getContext(), "event_drawer_more");
            Intent intent = new Intent(context, MoreInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

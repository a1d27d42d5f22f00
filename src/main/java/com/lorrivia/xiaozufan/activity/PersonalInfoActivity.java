/*
 * Shows the signed-in user's profile: name, level icon, balance, points, fanpiao count and an
 * unread marker, all read from a UserInfoDTO passed under "extra_user_info". onCreate looks up the
 * views, fills them from that DTO, asks for a server refresh, and registers an EventHandler. Later
 * updateUserInfo and readFanpiao events replace the shared userInfo field and redraw the screen.
 * Row clicks open other screens, several of them passing the current userInfo along. Logout clears
 * the session and the cached user record, then closes the screen; onDestroy removes the event
 * handler.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.GetMsgRecordTask;
import com.lorrivia.xiaozufan.task.GetUserInfoTask;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Row holding both the name and the level icon; its measured width sets the upper limit for
     * the name's width.
     */
    View userNameLevelLayout;

    TextView nameText;

    ImageView levelIcon;
    // 余额
    private TextView balanceText;
    // 积分
    private TextView jifenText;
    // 翻票
    private TextView fanpiaoText;
    // 翻票的未读标识
    View fanpiaoAttentionView;
    // 用户信息
    UserInfoDTO userInfo;
    // 邀请好友容器
    private View inviteFriendContainer;

    /**
     * Created on the thread that builds the activity, so posted runnables run on the UI thread
     * where views may be touched.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        setHomeAsUpEnabled(true);

        // Must run before initData, which writes into the views found here.
        initViews();// 初始化布局
        initData();
    }

    /**
     * <p>
     * 初始化布局
     * </p>
     * 
     */
    private void initViews() {

        userNameLevelLayout = findViewById(R.id.ll_user_name_level);

        nameText = (TextView) findViewById(R.id.tv_name);
        levelIcon = (ImageView) findViewById(R.id.iv_user_level);

        balanceText = (TextView) findViewById(R.id.tv_balance);
        jifenText = (TextView) findViewById(R.id.tv_jifen);
        fanpiaoText = (TextView) findViewById(R.id.tv_fanpiao);

        fanpiaoAttentionView = findViewById(R.id.v_fanpiao_attention);

        inviteFriendContainer = findViewById(R.id.ll_invite_friend_container);

        // 隐藏登录/注册区域
        findViewById(R.id.ll_login_register).setVisibility(View.GONE);

        findViewById(R.id.ll_balance).setOnClickListener(this);
        findViewById(R.id.ll_jifen).setOnClickListener(this);
        findViewById(R.id.ll_fanpiao).setOnClickListener(this);
        findViewById(R.id.ll_member).setOnClickListener(this);
        findViewById(R.id.ll_invite_friend).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_praise).setOnClickListener(this);
        findViewById(R.id.ll_my_sixin).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
        findViewById(R.id.ll_login).setOnClickListener(this);

        findViewById(R.id.v_blank).setVisibility(View.GONE);

        // 布局完成后，限制名字宽度，给等级图标留出位置
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Widths are read 100 ms after initViews, on the assumption that layout has
                // finished by then; before layout, getWidth returns 0. Example: a 600px row and an
                // 80px icon give the name a 520px maximum.
                int width = userNameLevelLayout.getWidth();
                int ivUserWidth = levelIcon.getWidth();
                nameText.setMaxWidth(width - ivUserWidth);
            }
        }, 100);
    }

    /**
     * <p>
     * 初始化数据
     * </p>
     * 
     */
    private void initData() {
        // May be null if the extra is missing; then the name is left empty, stats and invite row
        // stay as laid out, and no refresh is requested, but the message task and event
        // registration below still run.
        userInfo = (UserInfoDTO) getIntent().getSerializableExtra(
                "extra_user_info");
        nameText.setVisibility(View.VISIBLE);
        if (userInfo != null) {
            String name = userInfo.getTname();
            double balance = userInfo.getBao();
            double jifen = userInfo.getJifen();
            int fanPiao = userInfo.getFanPiao();
            int unreadCouponNum = userInfo.getUnread_coupon_num();

            if (name == null) {
                name = "";
            }
            nameText.setText(name);
            showUserStats(balance, jifen, fanPiao, unreadCouponNum);

            // 获取最新用户信息
            long userId = UserSession.getInstance().getUserId();
            // Only a positive session id with network triggers the refresh; the updateUserInfo
            // handler below redraws if such an event later arrives.
            if (userId > 0 && NetworkUtil.isNetworkAvailable()) {
                // 刷数据
                GetUserInfoTask.refresh(userId);
            }

            // 设置用户等级
            levelIcon.setBackgroundResource(FormatUtils.getLevelIcon(userInfo
                    .getUser_level()));

            // Called only inside the null check because refreshInviteVisibility dereferences
            // userInfo.
            refreshInviteVisibility();
        }

        // Runs with the session user id even when userInfo is null.
        new GetMsgRecordTask(requestQueue, UserSession.getInstance().getUserId(),
                1, 0, null);
        // 注册事件
        registerEventHandler();
    }

    /**
     * 设置邀请好友入口的显示
     */
    final void refreshInviteVisibility() {
        // Precondition: userInfo is non-null; a missing invite_info hides the whole invite entry.
        if (userInfo.getInvite_info() == null) {
            inviteFriendContainer.setVisibility(View.GONE);
        } else {
            inviteFriendContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 监听事件处理
     */
    private EventHandler eventHandler;
    /**
     * Kept so removal uses the same event array and handler instance as registration.
     */
    private EventHandler.Event[] eventTypes;

    private void registerEventHandler() {

        eventHandler = new EventHandler() {

            @Override
            public void updateUserInfo(Object... params) {
                // Expects the new UserInfoDTO as the first argument; any other type is ignored,
                // and an empty argument array would throw here.
                if (params[0] instanceof UserInfoDTO) {
                    UserInfoDTO newInfo = (UserInfoDTO) params[0];
                    userInfo = newInfo;
                    refreshInviteVisibility();
                    nameText.setText(newInfo.getTname());
                    showUserStats(newInfo.getBao(), newInfo.getJifen(),
                            newInfo.getFanPiao(),
                            newInfo.getUnread_coupon_num());
                }
            }

            @Override
            public void logout(Object... params) {

            }

            @Override
            public void readFanpiao(Object... params) {
                // Only the unread marker is refreshed here, not the displayed counts, though
                // userInfo is still replaced.
                if (params[0] instanceof UserInfoDTO) {
                    userInfo = (UserInfoDTO) params[0];
                    if (userInfo.getUnread_coupon_num() > 0) {
                        fanpiaoAttentionView.setVisibility(View.VISIBLE);
                    } else {
                        fanpiaoAttentionView.setVisibility(View.GONE);
                    }
                }
            }
        };

        // Only these two events are subscribed, so logout above is not requested by this
        // registration.
        eventTypes = new EventHandler.Event[] {
                // 更新用户信息
                EventHandler.Event.updateUserInfo,
                // 阅读翻票
                EventHandler.Event.readFanpiao };

        EventHandler.addEventHandler(eventTypes, eventHandler);
    }

    private void unregisterEventHandler() {
        EventHandler.removeEventHandler(eventTypes, eventHandler);
    }

    /**
     * 显示用户的额度信息
     */
    final void showUserStats(double balance, double jifen, int fanPiao,
            int unreadCouponNum) {
        // 余额
        balanceText.setText(FormatUtils.formatPrice(balance));
        // 积分
        jifenText.setText(FormatUtils.formatPrice(jifen));
        // 翻票
        fanpiaoText.setText(fanPiao + "");

        if (unreadCouponNum > 0) {
            fanpiaoAttentionView.setVisibility(View.VISIBLE);
        } else {
            fanpiaoAttentionView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_personal_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The balance, jifen, feedback, sixin and login rows forward userInfo, which may be null;
        // the other rows open their screens without extras.
        switch (v.getId()) {
            // 余额
        case R.id.ll_balance:
            intent = new Intent(context, BalanceActivity.class);
            intent.putExtra("extra_user_info", userInfo);
            startActivity(intent);
            break;

        // 积分
        case R.id.ll_jifen:
            intent = new Intent(context, JifenActivity.class);
            intent.putExtra("extra_user_info", userInfo);
            startActivity(intent);
            break;

        // 翻票
        case R.id.ll_fanpiao:
            intent = new Intent(context, FanpiaoActivity.class);
            startActivity(intent);
            break;

        // 会员中心
        case R.id.ll_member:
            intent = new Intent(context, MemberCenterActivity.class);
            startActivity(intent);
            break;

        // 邀请好友
        case R.id.ll_invite_friend:
            intent = new Intent(context, InviteFriendActivity.class);
            startActivity(intent);
            break;

        // 意见反馈
        case R.id.ll_feedback:
            intent = new Intent(context, FeedbackRecordActivity.class);
            intent.putExtra("extra_user_info", userInfo);
            startActivity(intent);
            break;

        // 食物点评
        case R.id.ll_praise:
            intent = new Intent(context, FoodCommentActivity.class);
            startActivity(intent);
            break;

        // 私信记录
        case R.id.ll_my_sixin:
            intent = new Intent(context, SixinRecordActivity.class);
            intent.putExtra("extra_user_info", userInfo);
            startActivity(intent);
            break;

        // 退出登录
        case R.id.bt_logout:
            // Falls back to 0 when no userInfo exists. The id goes as a decimal string both to the
            // logout event and to the cache delete, e.g. 42 becomes "42".
            long userId = 0;
            if (userInfo != null) {
                userId = userInfo.getId();
            }
            XGPushManager.registerPush(AppContext.getInstance().getContext(),
                    "*");
            // Listeners are notified before the session is reset on the next lines.
            EventHandler.notifyEvent(EventHandler.Event.logout, userId + "");
            // Login state -1 and user id 0 mark the session as signed out; the cached record for
            // userId is then deleted.
            UserSession.getInstance().setLoginState(-1);
            UserSession.getInstance().setUserId(0);

            // 用户退出登录，删除用户信息
            UserInfoDao.getInstance().deleteById(userId + "");

            // Closes the profile after the session and cache are cleared; onDestroy will
            // unregister the handler.
            finish();
            break;

        // 登录、基本信息
        case R.id.ll_login:
            intent = new Intent(context, BasicInfoActivity.class);
            intent.putExtra("extra_user_info", userInfo);
            startActivity(intent);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // eventTypes and eventHandler are always set because initData always registers, so removal
        // has matching values.
        unregisterEventHandler();
    }
}

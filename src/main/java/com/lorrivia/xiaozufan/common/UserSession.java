/*
 * One process-wide instance wraps a private SharedPreferences file named user_session and exposes
 * typed getters and setters for login, dining-area, payment and UI flags. init must run before any
 * other method, because every accessor reads prefs, which stays null until then. Each setter
 * writes through apply(), so the new value is visible to readers at once while the disk write
 * happens in the background. Each getter supplies its own default for a missing key.
 */
package com.lorrivia.xiaozufan.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息的键值存储 (SharedPreferences)
 */
public class UserSession {
    /**
     * Created eagerly, so getInstance never returns null, but the instance is unusable until init.
     */
    private static final UserSession instance = new UserSession();

    private SharedPreferences prefs;

    private UserSession() {
    }

    public static UserSession getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        // Calling init again just reopens the same file, and the stored values are kept.
        prefs = ctx.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    // 登录用户 id, 0 为未登录
    public long getUserId() {
        return prefs.getLong("user_id", 0);
    }

    public void setUserId(long userId) {
        prefs.edit().putLong("user_id", userId).apply();
    }

    // 当前餐区 (hid, 作为 host_id 发送)
    public long getGroupId() {
        return prefs.getLong("group_id", 0);
    }

    public void setGroupId(long groupId) {
        prefs.edit().putLong("group_id", groupId).apply();
    }

    public String getGroupName() {
        return prefs.getString("group_name", "");
    }

    public void setGroupName(String groupName) {
        prefs.edit().putString("group_name", groupName).apply();
    }

    // 匿名用户 id
    public long getTempUserId() {
        return prefs.getLong("temp_user_id", 0);
    }

    public void setTempUserId(long tempUserId) {
        prefs.edit().putLong("temp_user_id", tempUserId).apply();
    }

    // 上次的支付方式: 0 货到付款, 1 支付宝, 2 微信
    public int getPayType() {
        // With no saved choice this returns -1, which lies outside the 0 to 2 range.
        return prefs.getInt("pay_type", -1);
    }

    public void setPayType(int payType) {
        prefs.edit().putInt("pay_type", payType).apply();
    }

    // 验证码发送时间 (按手机号)
    public long getSmsSendTime(String phone) {
        // The key carries the phone number, so each number keeps its own time; a null phone gives
        // a key ending in "null".
        return prefs.getLong("sms_send_time_" + phone, 0);
    }

    public void saveSmsSendTime(String phone, long time) {
        prefs.edit().putLong("sms_send_time_" + phone, time).apply();
    }

    // 服务器时间与本地时间的差 (毫秒)
    public long getTimeOffset() {
        return prefs.getLong("time_offset", 0);
    }

    public void setTimeOffset(long offset) {
        prefs.edit().putLong("time_offset", offset).apply();
    }

    public boolean isLogin() {
        // Only the value 1 counts as logged in; 0, the default, or any other number gives false.
        return prefs.getInt("login_state", 0) == 1;
    }

    public void setLoginState(int state) {
        prefs.edit().putInt("login_state", state).apply();
    }

    public void setLoginType(int type) {
        prefs.edit().putInt("login_type", type).apply();
    }

    public String getToken() {
        // Token, account and phone fall back to an empty string rather than null, so callers can
        // use them directly.
        return prefs.getString("token", "");
    }

    public String getAccount() {
        return prefs.getString("account", "");
    }

    public String getPhone() {
        return prefs.getString("phone", "");
    }

    // 最近选择的餐区 (Base64 编码的 JSON)
    public String getRecentGroups() {
        return prefs.getString("recent_groups", "");
    }

    public void saveRecentGroups(String groups) {
        prefs.edit().putString("recent_groups", groups).apply();
    }

    // 首次启动时显示引导页
    public boolean isShowGuide() {
        // This defaults to true, so the guide shows until setShowGuide(false) is saved.
        return prefs.getBoolean("show_guide", true);
    }

    public void setShowGuide(boolean show) {
        prefs.edit().putBoolean("show_guide", show).apply();
    }

    public void markSplashShown() {
        prefs.edit().putBoolean("splash_shown", true).apply();
    }

    // 已弹出过的首页消息 id
    public long getHomeMsgId() {
        return prefs.getLong("home_msg_id", 0);
    }

    public void setHomeMsgId(long id) {
        prefs.edit().putLong("home_msg_id", id).apply();
    }
}

/*
 * Robolectric tests of the account screens: login by password or SMS code, registration, password
 * reset and first password, the personal centre, logout, editing name, phone and e-mail, and the
 * delivery address. Each test gets a stub server from TestSupport.setUp and drives the real
 * activities through one AppHost stack, turning the main looper with step, run or until. The
 * helpers click views, type into fields and wait for the server's answers. Each result is checked
 * in three places: the toasts and views on screen, the UserSession and the DAO caches, and the
 * stub's State records. Every read of State is synchronized on it.
 */
package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrivia.xiaozufan.activity.BasicInfoActivity;
import com.lorrivia.xiaozufan.activity.ChangeInfoActivity;
import com.lorrivia.xiaozufan.activity.FastLoginActivity;
import com.lorrivia.xiaozufan.activity.ForgetPwdStep1Activity;
import com.lorrivia.xiaozufan.activity.ForgetPwdStep2Activity;
import com.lorrivia.xiaozufan.activity.ForgetPwdStep3Activity;
import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.InviteFriendActivity;
import com.lorrivia.xiaozufan.activity.LoginActivity;
import com.lorrivia.xiaozufan.activity.PersonalInfoActivity;
import com.lorrivia.xiaozufan.activity.RegisterInputPhoneActivity;
import com.lorrivia.xiaozufan.activity.ResetDestinationActivity;
import com.lorrivia.xiaozufan.activity.SetDestinationActivity;
import com.lorrivia.xiaozufan.activity.SetPasswordActivity;
import com.lorrivia.xiaozufan.activity.SwitchGroupActivity;
import com.lorrivia.xiaozufan.activity.SwitchMyGroupActivity;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.UserInfoDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import stub.server.State;
import stub.server.StubServer;

/** The account jobs: log in, register, passwords, the personal centre, log out, my details and address. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * One activity stack for the whole test; every helper reads its top screen and lets it turn
     * the main looper.
     */
    private final AppHost host = new AppHost();
    /**
     * The stub server's shared records of users, groups and the last SMS; all access in this class
     * locks on this object.
     */
    private State state;

    @Before
    public void setUp() {
        // TestSupport.setUp gives the stub server for this test; its State is kept for checking
        // what the app sent.
        StubServer server = TestSupport.setUp();
        state = server.getState();
        // Set before any screen starts, so every launch in the test reads these session values.
        UserSession.getInstance().setShowGuide(false);
        UserSession.getInstance().setGroupId(1);
    }

    // ------------------------------------------------------------ helpers

    /** Starts the app, waits for the home page and taps the drawer header (login or personal centre). */
    private Activity openDrawerHeader() {
        // Launches only when the home page is not already on top, so a second call after logIn
        // reuses the running home screen.
        if (!(host.top() instanceof HomePageActivity)) {
            host.launch();
        }
        Activity home = host.until(() -> host.top() instanceof HomePageActivity);
        RecyclerView list = home.findViewById(R.id.rv_drawer);
        // The drawer list fills later; getChildAt(0) would be null and the click would throw
        // before its first row exists.
        host.until(() -> list.getChildCount() > 0);
        drawer(home);
        // Row 0 is the header; it opens the login screen or the personal centre depending on the
        // session, and step() returns whichever was started.
        list.getChildAt(0).performClick();
        return host.step();
    }

    /** Opens the home page's drawer and returns what it shows. */
    private String drawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.dl_home)).openDrawer(GravityCompat.START, false);
        // 50 ms of looper time lets the drawer's posted layout work run before the dump reads it.
        host.run(50);
        return AppHost.dump(home.findViewById(R.id.rv_drawer));
    }

    /** Logs in from the drawer: with the password, or with an SMS code when pwd is null; returns home. */
    private Activity logIn(String phone, String pwd) {
        Activity login = openDrawerHeader();
        type(login, R.id.et_account, phone);
        // A null password picks the SMS path: the fast-login screen, a fresh code from the stub
        // and that screen's login button.
        if (pwd != null) {
            type(login, R.id.et_pwd, pwd);
            click(login, R.id.bt_login);
        } else {
            Activity fast = click(login, R.id.tv_fast_login);
            type(fast, R.id.et_check_code, sendCode(fast, phone));
            click(fast, R.id.bt_login);
        }
        // Login counts as done only once home is back on top and the user's group, the hid from
        // the stub's record, is in GroupInfoDao; the tests read that cache afterwards.
        Activity home = host.until(() -> host.top() instanceof HomePageActivity);
        long hid = user(phone).hid;
        host.until(() -> GroupInfoDao.getInstance().getById(hid) != null);
        return home;
    }

    private Activity start(Class<? extends Activity> screen, Intent extras) {
        // setClass makes the given intent explicit, so extras put on it reach the screen; new
        // Intent() starts it with none.
        return host.start(extras.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    private Activity reach(Class<? extends Activity> screen) {
        // Compares the exact class, so only that screen on top ends the wait.
        return host.until(() -> host.top().getClass() == screen);
    }

    private static String screen(Activity a) {
        return AppHost.dump(a.getWindow().getDecorView());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void select(Activity a, int id, String value) {
        // Selects by item value, not position: no match leaves the selection as it was, and with
        // duplicate values the last match wins.
        Spinner spinner = a.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    private Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        // step() runs the looper and opens whatever the click started, then returns the top
        // screen, which may still be the same one.
        return host.step();
    }

    /** Clicks and waits for the toast the answer brings. */
    private void clickFor(Activity a, int id, String toast) {
        // Reset first, so an earlier toast with the same text cannot satisfy the wait at once.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        host.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The phone and code of the last SMS the stand-in "sent". */
    private String[] sms() {
        // Both values are read under one lock, so phone and code come from the same SMS.
        synchronized (state) {
            return new String[] {state.lastSmsPhone, state.lastSmsCode};
        }
    }

    /** Taps "获取验证码" and returns the code the stand-in sent to the phone. */
    private String sendCode(Activity a, String phone) {
        synchronized (state) {
            // Clearing the phone makes the wait below hold only after a new SMS is recorded; an
            // older code sent to the same phone would otherwise pass at once.
            state.lastSmsPhone = null;
        }
        a.findViewById(R.id.bt_get_check_code).performClick();
        // Also waits for the countdown text: the screen clears the code field when the answer
        // comes, so typing earlier would be wiped.
        host.until(() -> phone.equals(sms()[0]) && codeAnswered(a));
        return sms()[1];
    }

    /** Whether the screen has had the answer to its code request (it clears the code field then). */
    private static boolean codeAnswered(Activity a) {
        return text(a, R.id.bt_get_check_code).contains("s后重新获取");
    }

    private String wrongCode() {
        // Always differs from the code sent: if the stub sent 0000 the wrong one is 1111,
        // otherwise it is 0000.
        return "0000".equals(sms()[1]) ? "1111" : "0000";
    }

    private State.User user(long id) {
        synchronized (state) {
            return state.users.get(id);
        }
    }

    private State.User user(String phone) {
        synchronized (state) {
            return state.userByName(phone);
        }
    }

    // ------------------------------------------------------------ 34, 35: log in

    @Test
    public void logInWithPhoneAndPasswordFromTheDrawer() {
        // In the stub, 13800000001 with password 1234 is user 5001, 张三, who has balance 100 and
        // jifen 500.
        Activity home = logIn("13800000001", "1234");
        assertEquals("登录成功", toast());
        assertEquals(5001, UserSession.getInstance().getUserId());
        assertEquals("张三", UserInfoDao.getInstance().getById(5001).getTname());
        host.until(() -> drawer(home).contains("张三"));
        String drawer = drawer(home);
        // The dump is the failure message, so a failed check shows the whole drawer.
        assertTrue(drawer, drawer.contains("@tv_balance \"100\"") && drawer.contains("@tv_jifen \"500\""));
    }

    @Test
    public void passwordLoginNeedsAccountAndPasswordAndRefusesAWrongOne() {
        // Started directly rather than from the drawer, so nobody is logged in during the test.
        Activity login = start(LoginActivity.class, new Intent());
        // Empty fields are refused by the screen itself: the toast is there after one step, with
        // no server answer needed.
        click(login, R.id.bt_login);
        assertEquals("账号不能为空", toast());
        type(login, R.id.et_account, "13800000001");
        click(login, R.id.bt_login);
        assertEquals("密码不能为空", toast());
        type(login, R.id.et_pwd, "9999");
        // A wrong password needs the server's reply, so clickFor waits for that toast.
        clickFor(login, R.id.bt_login, "账号或密码错误");
        assertFalse(login.isFinishing());
        // User id 0 in the session means nobody is logged in.
        assertEquals(0, UserSession.getInstance().getUserId());
    }

    @Test
    public void logInWithAnSmsCode() {
        Activity login = openDrawerHeader();
        type(login, R.id.et_account, "13800000002");
        Activity fast = click(login, R.id.tv_fast_login);
        assertEquals(FastLoginActivity.class, fast.getClass());
        // The phone typed on the login screen is carried into the fast-login field.
        assertEquals("13800000002", text(fast, R.id.et_phone_number));
        type(fast, R.id.et_check_code, sendCode(fast, "13800000002"));
        assertTrue(text(fast, R.id.bt_get_check_code).contains("s后重新获取"));
        click(fast, R.id.bt_login);
        Activity home = host.until(() -> host.top() instanceof HomePageActivity);
        // Both login screens are finishing, so the stack drops back to the home page.
        assertTrue(fast.isFinishing() && login.isFinishing());
        assertEquals("登录成功", toast());
        assertEquals(5002, UserSession.getInstance().getUserId());
        host.until(() -> drawer(home).contains("李四"));
    }

    @Test
    public void aRefusedSmsLoginLogsNobodyIn() {
        // extra_phone presets the phone, as the login screen does when it opens this one.
        Activity fast = start(FastLoginActivity.class, new Intent().putExtra("extra_phone", "13800000002"));
        click(fast, R.id.bt_login);
        assertEquals("验证码不能为空", toast());
        sendCode(fast, "13800000002");
        // wrongCode runs after sendCode, so it differs from the code just sent.
        type(fast, R.id.et_check_code, wrongCode());
        clickFor(fast, R.id.bt_login, "验证码错误");
        assertFalse(fast.isFinishing());
        assertEquals(0, UserSession.getInstance().getUserId());
        // No cache entry for user 0 shows nothing was stored by the failed login.
        assertNull(UserInfoDao.getInstance().getById(0));
    }

    // ------------------------------------------------------------ 36: register

    @Test
    public void registerWithPhoneThenCodeAndPasswordThenAddress() {
        Activity login = openDrawerHeader();
        Activity phone = click(login, R.id.tv_register);
        assertEquals(RegisterInputPhoneActivity.class, phone.getClass());
        type(phone, R.id.et_phone_number, "13800000009");
        Activity pwd = click(phone, R.id.bt_next_step);
        assertEquals(SetPasswordActivity.class, pwd.getClass());
        // sendCode is not used here because it clicks the button; the request has already gone
        // out, so the test only waits for it.
        host.until(() -> "13800000009".equals(sms()[0]) && codeAnswered(pwd));    // the code is sent as the screen opens
        type(pwd, R.id.et_check_code, sms()[1]);
        type(pwd, R.id.et_pwd, "5678");
        click(pwd, R.id.bt_register);
        Activity dest = reach(SetDestinationActivity.class);
        // Waits for group 1's address to load before the form is filled.
        host.until(() -> text(dest, R.id.tv_address).equals("望京SOHO T1"));
        type(dest, R.id.et_name, "王五");
        select(dest, R.id.sp_building, "B");
        select(dest, R.id.sp_unit, "2");
        select(dest, R.id.sp_floor, "5");
        type(dest, R.id.et_room, "502");
        click(dest, R.id.bt_register);
        Activity home = host.until(() -> host.top() instanceof HomePageActivity);
        assertEquals("注册成功", toast());
        assertTrue(login.isFinishing() && phone.isFinishing() && pwd.isFinishing() && dest.isFinishing());
        State.User u = user("13800000009");
        // One string checks all stored fields together: name 王五, group 1, building B, unit 2,
        // floor 5, room 502 and password 5678.
        assertEquals("王五 1 B 2 5 502 5678", u.tname + " " + u.hid + " " + u.jihao + " " + u.danyuan + " "
                + u.floor + " " + u.room + " " + u.password);
        // The new account is logged in straight away.
        assertEquals(u.id, UserSession.getInstance().getUserId());
        host.until(() -> drawer(home).contains("王五"));
    }

    @Test
    public void registerChecksPhoneCodePasswordAndRefusesAKnownPhone() {
        Activity phone = start(RegisterInputPhoneActivity.class, new Intent());
        type(phone, R.id.et_phone_number, "1380000");
        click(phone, R.id.bt_next_step);
        assertEquals("手机号格式不正确", toast());

        // 13800000002 already belongs to user 5002, so this registration passes the code and
        // password checks and is refused only by the server at the last screen.
        Activity pwd = start(SetPasswordActivity.class, new Intent().putExtra("extra_phone", "13800000002"));
        host.until(() -> "13800000002".equals(sms()[0]) && codeAnswered(pwd));
        type(pwd, R.id.et_check_code, sms()[1]);
        // Three characters is below the 4 to 16 range the toast names; this check needs no server
        // reply.
        type(pwd, R.id.et_pwd, "123");
        click(pwd, R.id.bt_register);
        assertEquals("密码长度需要在4~16个字符内", toast());
        type(pwd, R.id.et_pwd, "5678");
        // A wrong code is refused by the server; typing the real code back then lets the next
        // click through.
        type(pwd, R.id.et_check_code, wrongCode());
        clickFor(pwd, R.id.bt_register, "验证码错误");
        type(pwd, R.id.et_check_code, sms()[1]);
        click(pwd, R.id.bt_register);

        Activity dest = reach(SetDestinationActivity.class);
        host.until(() -> text(dest, R.id.tv_address).equals("望京SOHO T1"));
        type(dest, R.id.et_name, "李四");
        click(dest, R.id.bt_register);
        // A name alone is not enough: building, unit and floor must be chosen first.
        assertEquals("请选择大厦信息", toast());
        select(dest, R.id.sp_building, "A");
        select(dest, R.id.sp_unit, "1");
        select(dest, R.id.sp_floor, "1");
        // Only now does the server see the phone is taken, and the screen stays open.
        clickFor(dest, R.id.bt_register, "该手机号已注册");
        assertFalse(dest.isFinishing());
        // The refusal leaves no user 5003 in the stub's state.
        assertEquals(null, user(5003));
    }

    // ------------------------------------------------------------ 37, 38: passwords

    @Test
    public void resetAForgottenPasswordInThreeStepsAndLogInWithIt() {
        Activity login = openDrawerHeader();
        Activity step1 = click(login, R.id.tv_forget_pwd);
        assertEquals(ForgetPwdStep1Activity.class, step1.getClass());
        type(step1, R.id.et_phone_number, "13800000001");
        click(step1, R.id.bt_next_step);
        Activity step2 = reach(ForgetPwdStep2Activity.class);
        // The phone entered in step 1 is carried to step 2.
        assertEquals("13800000001", text(step2, R.id.tv_phone));
        type(step2, R.id.et_check_code, sendCode(step2, "13800000001"));
        click(step2, R.id.bt_next_step);
        Activity step3 = reach(ForgetPwdStep3Activity.class);
        type(step3, R.id.et_set_pwd, "4321");
        type(step3, R.id.et_confirm_pwd, "4321");
        click(step3, R.id.bt_set_pwd);
        // After the last step the stack goes back to the login screen that started the flow.
        host.until(() -> host.top() == login);
        assertEquals("设置成功", toast());
        assertTrue(step1.isFinishing() && step2.isFinishing() && step3.isFinishing());
        // The stub now holds the new password for user 5001.
        assertEquals("4321", user(5001).password);

        // Logging in with 4321 on the same login screen shows the new password works.
        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_pwd, "4321");
        click(login, R.id.bt_login);
        host.until(() -> UserSession.getInstance().getUserId() == 5001);
    }

    @Test
    public void passwordResetRefusesAnUnknownPhoneAWrongCodeAMismatchAndAnOldPassword() {
        Activity step1 = start(ForgetPwdStep1Activity.class, new Intent());
        type(step1, R.id.et_phone_number, "13800000009");
        clickFor(step1, R.id.bt_next_step, "账号不存在，请确认后再试");

        // Steps 2 and 3 are started directly with the extras that step 1 would pass: extra_phone
        // and extra_user_id as a long.
        Activity step2 = start(ForgetPwdStep2Activity.class, new Intent()
                .putExtra("extra_phone", "13800000001").putExtra("extra_user_id", 5001L));
        sendCode(step2, "13800000001");
        type(step2, R.id.et_check_code, wrongCode());
        clickFor(step2, R.id.bt_next_step, "验证码错误");
        assertFalse(step2.isFinishing());

        Activity step3 = start(ForgetPwdStep3Activity.class, new Intent()
                .putExtra("extra_phone", "13800000001").putExtra("extra_user_id", 5001L));
        type(step3, R.id.et_set_pwd, "4321");
        type(step3, R.id.et_confirm_pwd, "4322");
        click(step3, R.id.bt_set_pwd);
        assertEquals("两次输入的密码不一致", toast());
        type(step3, R.id.et_set_pwd, "1234");
        type(step3, R.id.et_confirm_pwd, "1234");
        // 1234, the user's password before this test, is refused as one used before.
        clickFor(step3, R.id.bt_set_pwd, "您曾经使用过这个密码，请重新设置密码");
        assertFalse(step3.isFinishing());
    }

    @Test
    public void setAPasswordOnAnAccountThatHasNone() {
        // SMS login, since this account starts without a password.
        logIn("13800000002", null);
        Activity personal = openDrawerHeader();
        // ll_login on the personal centre opens the basic-info screen.
        Activity basic = click(personal, R.id.ll_login);
        assertEquals(BasicInfoActivity.class, basic.getClass());
        Activity step2 = click(basic, R.id.ll_set_password);
        assertEquals(ForgetPwdStep2Activity.class, step2.getClass());
        // The same step 2 and step 3 screens as the reset flow, titled 设置密码 here.
        assertTrue(screen(step2).contains("设置密码"));
        type(step2, R.id.et_check_code, sendCode(step2, "13800000002"));
        click(step2, R.id.bt_next_step);
        Activity step3 = reach(ForgetPwdStep3Activity.class);
        assertTrue(screen(step3).contains("设置密码"));
        type(step3, R.id.et_set_pwd, "2468");
        type(step3, R.id.et_confirm_pwd, "2468");
        click(step3, R.id.bt_set_pwd);
        host.until(() -> host.top() == basic);
        assertEquals("设置成功", toast());
        assertTrue(user(5002).have_password && "2468".equals(user(5002).password));
        // Once a password exists, the set-password row is hidden.
        assertEquals(View.GONE, basic.findViewById(R.id.ll_set_password).getVisibility());
    }

    // ------------------------------------------------------------ 39, 40: personal centre, log out

    @Test
    public void thePersonalCentreShowsMyAccount() {
        logIn("13800000001", "1234");
        Activity personal = openDrawerHeader();
        assertEquals(PersonalInfoActivity.class, personal.getClass());
        String screen = screen(personal);
        // User 5001 also has 2 fanpiao.
        assertTrue(screen, screen.contains("@tv_name \"张三\"") && screen.contains("@tv_balance \"100\"")
                && screen.contains("@tv_jifen \"500\"") && screen.contains("@tv_fanpiao \"2\""));
        assertTrue(screen, screen.contains("@v_fanpiao_attention") && screen.contains("@ll_invite_friend_container"));
        // The level icon is set as a background, so the check is that a background exists.
        assertTrue(screen, personal.findViewById(R.id.iv_user_level).getBackground() != null);
        assertEquals(InviteFriendActivity.class, click(personal, R.id.ll_invite_friend).getClass());
    }

    @Test
    public void logOutFromThePersonalCentre() {
        Activity home = logIn("13800000001", "1234");
        Activity personal = openDrawerHeader();
        host.until(TestSupport::answered);   // the centre's refresh comes before the logout, not after it
        click(personal, R.id.bt_logout);
        // Logout goes back to the home page already on the stack, clears the session id and
        // removes user 5001 from the cache.
        assertEquals(home, host.top());
        assertEquals(0, UserSession.getInstance().getUserId());
        assertNull(UserInfoDao.getInstance().getById(5001));
        assertTrue(drawer(home).contains("登录"));
        // The drawer header now leads to the login screen again.
        assertEquals(LoginActivity.class, openDrawerHeader().getClass());
    }

    // ------------------------------------------------------------ 41: name, phone, e-mail

    @Test
    public void changeNamePhoneAndEmail() {
        logIn("13800000001", "1234");
        Activity personal = openDrawerHeader();
        Activity basic = click(personal, R.id.ll_login);
        assertEquals("13800000001", text(basic, R.id.tv_phone));
        // User 5001 has a password, so the set-password row is hidden.
        assertEquals(View.GONE, basic.findViewById(R.id.ll_set_password).getVisibility());

        // ll_name opens ChangeInfoActivity with the current name already filled in.
        Activity change = click(basic, R.id.ll_name);
        assertEquals("张三", text(change, R.id.et_content));
        type(change, R.id.et_content, "张小三");
        click(change, R.id.bt_confirm);
        // Waits until the stub has stored the name and the screen has shown the answer.
        host.until(() -> "张小三".equals(user(5001).tname) && "更新成功".equals(toast()));
        // The new name reaches both the basic-info screen and the personal centre beneath it.
        assertEquals("张小三", text(basic, R.id.tv_name));
        assertEquals("张小三", text(personal, R.id.tv_name));

        change = click(basic, R.id.ll_phone);
        type(change, R.id.et_content, "13800000007");
        // Reset so that the earlier 更新成功 cannot satisfy the wait for the phone change.
        ShadowToast.reset();
        click(change, R.id.bt_confirm);
        host.until(() -> "13800000007".equals(user(5001).phone) && "更新成功".equals(toast()));
        assertEquals("13800000007", text(basic, R.id.tv_phone));

        change = click(basic, R.id.ll_email);
        type(change, R.id.et_content, "zs@example.com");
        click(change, R.id.bt_confirm);
        host.until(() -> host.top() == basic);
        // The e-mail is stored in the user's uname field.
        assertEquals("zs@example.com", user(5001).uname);
        assertEquals("zs@example.com", text(basic, R.id.tv_email));
    }

    @Test
    public void changeInfoChecksEachFieldAndAPhoneTakenIsRefused() {
        // extra_request_code picks the field being edited; the three toasts show 10004 as name,
        // 10002 as phone and 10003 as e-mail.
        Activity change = start(ChangeInfoActivity.class, new Intent().putExtra("extra_request_code", 10004));
        // Latin letters fail the name format; like the next two checks, this needs no server
        // reply.
        type(change, R.id.et_content, "zhang");
        click(change, R.id.bt_confirm);
        assertEquals("姓名格式错误", toast());
        change = start(ChangeInfoActivity.class, new Intent().putExtra("extra_request_code", 10002));
        type(change, R.id.et_content, "1234");
        click(change, R.id.bt_confirm);
        assertEquals("手机号格式不正确", toast());
        change = start(ChangeInfoActivity.class, new Intent().putExtra("extra_request_code", 10003));
        type(change, R.id.et_content, "zs.example.com");
        click(change, R.id.bt_confirm);
        assertEquals("请输入正确的Email", toast());

        // A user with only id, phone and has-password set is enough to open the basic-info screen
        // without logging in.
        UserInfoDTO me = new UserInfoDTO();
        me.setId(5001);
        me.setPhone("13800000001");
        me.setHave_password(true);
        Activity basic = start(BasicInfoActivity.class, new Intent().putExtra("extra_user_info", me));
        change = click(basic, R.id.ll_phone);
        // 13800000002 belongs to user 5002, so the server refuses it and 5001 keeps the old phone.
        type(change, R.id.et_content, "13800000002");
        click(change, R.id.bt_confirm);
        host.until(() -> "更新失败".equals(toast()));
        assertEquals("13800000001", user(5001).phone);
    }

    // ------------------------------------------------------------ 42, 43: my delivery address

    @Test
    public void changeMyDeliveryAddressWithTheGroupPicker() {
        logIn("13800000001", "1234");
        Activity basic = click(openDrawerHeader(), R.id.ll_login);
        Activity reset = click(basic, R.id.ll_address);
        assertEquals(ResetDestinationActivity.class, reset.getClass());
        // User 5001's address before the change: group 望京SOHO小组, building A, room 301.
        assertEquals("望京SOHO小组", text(reset, R.id.tv_group_name));
        assertEquals("A", ((Spinner) reset.findViewById(R.id.sp_building)).getSelectedItem());
        assertEquals("301", text(reset, R.id.et_room));

        // After switching to 国贸CBD小组 the building has to be chosen again, so update is refused
        // with the same toast as in registration.
        pickGroup(reset, "国贸", "国贸CBD小组");
        click(reset, R.id.bt_update);
        assertEquals("请选择大厦信息", toast());
        select(reset, R.id.sp_building, "B");
        select(reset, R.id.sp_unit, "1");
        select(reset, R.id.sp_floor, "11");
        type(reset, R.id.et_room, "1101");
        type(reset, R.id.et_name, "");   // an empty name keeps the old one
        click(reset, R.id.bt_update);
        host.until(() -> host.top() == basic);
        assertEquals("更新成功", toast());
        State.User u = user(5001);
        // Group 3 is 国贸CBD小组; the name 张三 is unchanged.
        assertEquals("张三 3 B 1 11 1101",
                u.tname + " " + u.hid + " " + u.jihao + " " + u.danyuan + " " + u.floor + " " + u.room);
        // The address line begins with the new group's name.
        assertTrue(text(basic, R.id.tv_address), text(basic, R.id.tv_address).startsWith("国贸CBD小组"));
    }

    /** Picks a group in the group picker that the address screen opens. */
    private void pickGroup(Activity reset, String keyword, String name) {
        Activity picker = click(reset, R.id.ll_change_group);
        assertEquals(SwitchGroupActivity.class, picker.getClass());
        // The picker's SearchView is found as the first one shown in the window; submitting the
        // query starts the search.
        SearchView search = find(picker.getWindow().getDecorView(), SearchView.class, null);
        search.setQuery(keyword, true);
        RecyclerView groups = picker.findViewById(R.id.rv_group);
        // Waits until the results contain the wanted name, then taps the first row, so the keyword
        // must put that group first.
        host.until(() -> groups.getChildCount() > 0 && screen(picker).contains(name));
        groups.getChildAt(0).performClick();
        host.until(() -> host.top() == reset && text(reset, R.id.tv_group_name).equals(name));
    }

    @Test
    public void theAddressNeedsAGroupAndKeepsNoListOfTheGroupBefore() {
        UserInfoDTO me = new UserInfoDTO();
        me.setId(5001);
        me.setHid(1);   // not in the cache
        Activity reset = start(ResetDestinationActivity.class, new Intent().putExtra("extra_user_info", me));
        // hid 1 is not cached, so the screen has no group yet and asks for one.
        click(reset, R.id.bt_update);
        assertEquals("请选择小组", toast());
        pickGroup(reset, "望京", "望京SOHO小组");
        // Emptied after the first pick, so the second pick must not reuse the lists shown for
        // 望京SOHO; update then goes through with nothing chosen.
        synchronized (state) {   // 国贸 without buildings, units or floors
            for (String list : new String[] {"jihao", "danyuan", "floor"}) {
                state.groups.get(3L).addProperty(list, "");
            }
        }
        pickGroup(reset, "国贸", "国贸CBD小组");
        click(reset, R.id.bt_update);
        // Success shows in the stub: user 5001 is now in group 3.
        host.until(() -> user(5001).hid == 3);
        assertEquals("更新成功", toast());
    }

    @Test
    public void moveMyAddressIntoTheGroupBeingShown() {
        // The session shows group 3 while user 5001 lives in group 1; this mismatch is what brings
        // up the move dialog.
        UserSession.getInstance().setGroupId(3);
        UserSession.getInstance().setGroupName("国贸CBD小组");
        Activity home = logIn("13800000001", "1234");
        View decor = home.getWindow().getDecorView();
        // Waits for the 炒菜 category, opens it and waits for a dish to show.
        host.until(() -> screen(home).contains("\"炒菜\""));
        find(decor, TextView.class, "炒菜").performClick();
        host.until(() -> find(decor, TextView.class, "剁椒鱼头") != null);
        // shown() takes the first visible increase button, skipping hidden copies with the same
        // id.
        shown(decor, R.id.iv_increase).performClick();
        host.step();
        // The dish tap brings a dialog that offers to move the account to the group being shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("您的帐号位于望京SOHO小组，切换到当前小组（国贸CBD小组）"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens SwitchMyGroupActivity for the current group.
        Activity move = host.step();
        assertEquals(SwitchMyGroupActivity.class, move.getClass());
        host.until(() -> text(move, R.id.tv_group_name).equals("国贸CBD小组"));
        select(move, R.id.sp_building, "A");
        select(move, R.id.sp_unit, "1");
        select(move, R.id.sp_floor, "12");
        type(move, R.id.et_room, "1208");
        click(move, R.id.bt_update);
        host.until(() -> host.top() == home);
        State.User u = user(5001);
        // Group 3, building A, unit 1, floor 12, room 1208 are now stored on the server.
        assertEquals("3 A 1 12 1208", u.hid + " " + u.jihao + " " + u.danyuan + " " + u.floor + " " + u.room);
        // The local cache follows the server's new group.
        assertEquals(3, UserInfoDao.getInstance().getById(5001).getHid());
        // After the reset getLatestAlertDialog is null unless a new dialog appears; with the user
        // now in group 3 the tap shows none.
        ShadowAlertDialog.reset();
        shown(decor, R.id.iv_increase).performClick();    // now the dish goes into the cart
        host.step();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The first shown view of the type (with the text, if given). */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Only shown views match; when text is given, the cast needs type to be TextView or a
        // subclass of it.
        if (type.isInstance(v) && v.isShown()
                && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        // Depth-first in child order, so the first match in layout order wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in the tree matches.
        return null;
    }

    /** The first shown view with the id. */
    private static View shown(View v, int id) {
        // The same depth-first walk as find, matching on id and visibility only.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * These are end-to-end screen tests that drive the app through AppHost against a StubServer. setUp
 * starts the server, turns the guide off and selects group 1, and tearDown clears the update
 * version property that one test sets. Each test logs in where needed, opens a screen from the
 * home page's drawer or the personal centre, acts on its views and waits on host.until for
 * asynchronous results. It then checks toasts, screen text, and the server's State, which is
 * always read inside a block synchronized on that State.
 */
package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorrivia.xiaozufan.activity.BrowserActivity;
import com.lorrivia.xiaozufan.activity.FeedbackActivity;
import com.lorrivia.xiaozufan.activity.FeedbackDetailActivity;
import com.lorrivia.xiaozufan.activity.FeedbackRecordActivity;
import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.MoreInfoActivity;
import com.lorrivia.xiaozufan.activity.PersonalInfoActivity;
import com.lorrivia.xiaozufan.activity.RecommendRestaurantActivity;
import com.lorrivia.xiaozufan.activity.SixinRecordActivity;
import com.lorrivia.xiaozufan.activity.SixinWelcomeActivity;
import com.lorrivia.xiaozufan.adapter.DrawerAdapter;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.LoginTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;
import stub.server.StubServer;

/** Jobs 54-58: complaints, their threads, private messages, the info pages, recommending, updates. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
    /**
     * Drives the activity stack: step and until hand back an activity, top gives the front one,
     * and rotate recreates it.
     */
    private final AppHost host = new AppHost();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        // Group 1 is the group whose id shows up in the asserts, as hid 1 in complaints and
        // host_id 1 in recommendations.
        UserSession.getInstance().setShowGuide(false);
        UserSession.getInstance().setGroupId(1);
    }

    @After
    public void tearDown() {
        // Removes the version code set by the update test so it cannot affect other tests.
        System.clearProperty(UmengUpdateAgent.VERSION_CODE_PROPERTY);
    }

    @Test
    public void userComplainsAboutAShopOfTheGroup() {
        login();
        Activity feedback = openFromDrawer(3);
        assertEquals(FeedbackActivity.class, feedback.getClass());
        // The spinner fills asynchronously, so the test waits for the last shop before it compares
        // the whole list.
        host.until(() -> targets(feedback).contains("川香阁"));
        // Index 0 is the prompt, 1 is the platform and 2 onward are the group's shops; targets()
        // ends every name with a comma.
        assertEquals("选择反馈对象,示例平台网站,湘味小厨,川香阁,", targets(feedback));
        // Index 2 picks 湘味小厨, which is stored as bid 101, with uid 5001 of the logged-in user and
        // hid 1.
        submitComplaint(feedback, 2, "菜里有沙子");
        Activity record = host.until(() -> host.top() instanceof FeedbackRecordActivity);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        host.until(() -> screen(record).contains("菜里有沙子"));
        State.Message m = lastMessage();
        assertEquals(5001, m.uid);
        assertEquals(101, m.bid);
        assertEquals(1, m.hid);
    }

    @Test
    public void guestComplainsAboutThePlatformUnderATempId() {
        Activity feedback = openFromDrawer(3);
        host.until(() -> targets(feedback).contains("示例平台网站"));
        assertTrue(screen(feedback).contains("您还没有登录"));
        // Index 1 is the platform, so the stored bid is 0, and a guest's uid is the session's
        // positive temporary id.
        submitComplaint(feedback, 1, "配送太慢");
        host.until(() -> host.top() instanceof FeedbackRecordActivity);
        State.Message m = lastMessage();
        assertEquals("配送太慢", m.content);
        assertEquals(0, m.bid);
        assertEquals(UserSession.getInstance().getTempUserId(), m.uid);
        assertTrue(m.uid > 0);
    }

    @Test
    public void complaintNeedsATargetAndAText() {
        login();
        Activity feedback = openFromDrawer(3);
        host.until(() -> targets(feedback).contains("湘味小厨"));
        // Index 0 is the prompt, which is rejected locally with a toast.
        submitComplaint(feedback, 0, "没选对象");
        assertEquals("同学，请选择投诉的对象", ShadowToast.getTextOfLatestToast());
        submitComplaint(feedback, 2, "");
        assertEquals("同学，你还没有填写内容", ShadowToast.getTextOfLatestToast());
        submitComplaint(feedback, 2, "   ");   // 服务器拒收空白内容
        // After the server rejects the complaint the screen stays on top and the loading fragment
        // is gone.
        host.until(() -> "投诉失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(feedback, host.top());
        assertNull(loading(feedback));
        synchronized (server.getState()) {
            assertEquals(2, server.getState().messages.size());
        }
        server.stop();   // 连不上服务器
        // Clearing the toasts keeps the earlier "投诉失败" from satisfying the next wait at once.
        ShadowToast.reset();
        submitComplaint(feedback, 2, "菜凉了");
        host.until(() -> "投诉失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(loading(feedback));
    }

    @Test
    public void aComplaintAnsweredAfterItsScreenClosedIsStillReportedSent() {
        login();
        Activity home = home();
        Activity feedback = openFromDrawer(home, 3);
        host.until(() -> targets(feedback).contains("湘味小厨"));
        // The submit, the dialog cancel and the finish all happen inside this block, and home must
        // already be on top before the block exits.
        synchronized (server.getState()) {   // the answer comes after the user has left
            submitComplaint(feedback, 2, "菜凉了");
            ShadowDialog.getLatestDialog().cancel();
            feedback.finish();
            assertEquals(home, host.step());
        }
        // Although the feedback screen has finished, the late answer still produces the success
        // toast while home stays in front.
        host.until(TestSupport::answered);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        assertEquals(home, host.step());
        assertEquals("菜凉了", lastMessage().content);
    }

    @Test
    public void readRepliesFollowUpAndMarkResolved() {
        login();
        Activity home = home();
        RecyclerView drawer = home.findViewById(R.id.rv_drawer);
        host.until(() -> ((DrawerAdapter) drawer.getAdapter()).getNotReadCount() == 1);   // the drawer asks after opening
        Activity feedback = openFromDrawer(home, 3);
        View badge = feedback.findViewById(R.id.tv_not_read_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        ((View) badge.getParent()).performClick();
        Activity record = host.step();
        assertEquals(FeedbackRecordActivity.class, record.getClass());
        host.until(() -> screen(record).contains("米饭有点凉了"));
        assertTrue(screen(record).contains("处理中"));
        assertEquals(View.VISIBLE, record.findViewById(R.id.tv_not_read_count).getVisibility());

        firstRow(record).performClick();
        Activity detail = host.step();
        assertEquals(FeedbackDetailActivity.class, detail.getClass());
        assertTrue(screen(detail).contains("已联系商家，下次一定注意保温"));
        // Opening the detail marks the first reply read ("Y") on the server, and the feedback
        // screen's badge then turns INVISIBLE.
        host.until(() -> "Y".equals(message(6002).replyList.get(0).read));
        host.until(() -> badge.getVisibility() == View.INVISIBLE);

        // bt_ask exposes the input, and submitting it appends a second reply to message 6002.
        detail.findViewById(R.id.bt_ask).performClick();
        ((EditText) detail.findViewById(R.id.et_content)).setText("好的，谢谢");
        detail.findViewById(R.id.bt_submit).performClick();
        host.until(() -> message(6002).replyList.size() == 2);
        assertEquals("好的，谢谢", message(6002).replyList.get(1).content);
        host.until(() -> screen(detail).contains("向湘味小厨提问"));

        detail.findViewById(R.id.bt_resolved).performClick();
        // Marking it resolved sets the status to lowercase "y", hides ll_action, and the record
        // list then shows the resolved text with its badge GONE.
        host.until(() -> "y".equals(message(6002).status));
        host.until(() -> screen(detail).contains("满意，已解决"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_action).getVisibility());
        detail.finish();
        assertEquals(record, host.step());
        assertTrue(screen(record).contains("满意，已解决"));
        assertEquals(View.GONE, record.findViewById(R.id.tv_not_read_count).getVisibility());
    }

    @Test
    public void readPrivateMessagesAndOpenTheWelcome() {
        login();
        Activity sixin = openFromPersonalCentre(R.id.ll_my_sixin);
        assertEquals(SixinRecordActivity.class, sixin.getClass());
        // The welcome text is read from the string resource so the check does not depend on its
        // wording.
        String welcome = sixin.getString(R.string.str_welcome);
        host.until(() -> screen(sixin).contains(welcome));
        firstRow(sixin).performClick();
        Activity page = host.step();
        assertEquals(SixinWelcomeActivity.class, page.getClass());
        assertTrue(screen(page).contains(welcome));
    }

    @Test
    public void turningTheOnlyMessagesScreenOpensNoHomePage() {
        host.start(new android.content.Intent(AppContext.getInstance().getContext(), SixinRecordActivity.class));
        // Recreating the lone messages screen brings back a SixinRecordActivity, with no home page
        // opened behind it.
        assertEquals(SixinRecordActivity.class, host.rotate().getClass());
    }

    @Test
    public void readTheSixInfoPages() {
        Activity more = openFromDrawer(4);
        assertEquals(MoreInfoActivity.class, more.getClass());
        // rows and shown are parallel: row i must load HTML that contains shown[i].
        int[] rows = {R.id.tv_group_reservation, R.id.tv_point_prize, R.id.tv_common_question,
                R.id.tv_about_us, R.id.tv_join_us, R.id.tv_contact_us};
        String[] shown = {"团体订餐", "积分规则", "常见问题", "关于我们", "商家加盟", "联系我们"};
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            Activity browser = host.step();
            assertEquals(BrowserActivity.class, browser.getClass());
            // The browser's action-bar title equals the text of the tapped row.
            assertEquals(((TextView) more.findViewById(rows[i])).getText(),
                    ((AppCompatActivity) browser).getSupportActionBar().getTitle());
            WebView web = browser.findViewById(R.id.wv_content);
            // The page content arrives through loadDataWithBaseURL after the screen opens, so the
            // test waits for it.
            host.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(shown[i]));
            browser.finish();
            assertEquals(more, host.step());
        }
    }

    @Test
    public void recommendARestaurantNeedsItsName() {
        login();
        Activity more = openFromDrawer(4);
        more.findViewById(R.id.tv_recommend_restaurant).performClick();
        Activity form = host.step();
        assertEquals(RecommendRestaurantActivity.class, form.getClass());
        // An empty name is refused with a toast before anything is sent.
        form.findViewById(R.id.bt_submit).performClick();
        assertEquals("餐厅名称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_name)).setText("老北京炸酱面");
        ((EditText) form.findViewById(R.id.et_phone)).setText("010-88886666");
        ((EditText) form.findViewById(R.id.et_desc)).setText("面很筋道");
        form.findViewById(R.id.bt_submit).performClick();
        assertEquals(more, host.until(() -> host.top() == more));
        assertEquals("推荐成功，谢谢您的推荐", ShadowToast.getTextOfLatestToast());
        synchronized (server.getState()) {
            State.Recommendation r = server.getState().recommendations.get(0);
            assertEquals("老北京炸酱面", r.name);
            // user_id 5001 comes from login() and host_id 1 from the group set in setUp.
            assertEquals(5001, r.user_id);
            assertEquals(1, r.host_id);
        }
    }

    @Test
    public void updateCheckFindsAnUpdateOnlyForANewerVersionCode() throws Exception {
        Activity more = openFromDrawer(4);
        more.findViewById(R.id.tv_check_update).performClick();
        host.step();
        // With no override, the server's version matches the installed one and only a toast
        // appears.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        int current = more.getPackageManager().getPackageInfo(more.getPackageName(), 0).versionCode;
        // Setting the property to the installed versionCode plus one makes the check find a newer
        // build and show its dialog.
        System.setProperty(UmengUpdateAgent.VERSION_CODE_PROPERTY, "" + (current + 1));
        more.findViewById(R.id.tv_check_update).performClick();
        host.step();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs 张三 in as the login screen does. */
    private void login() {
        // A one-slot array lets the anonymous callback hand the user back to this method.
        final UserInfoDTO[] got = new UserInfoDTO[1];
        LoginTask.loginWithPassword(AppContext.getInstance().getRequestQueue(), "13800000001", "1234",
                new TaskCallback<UserInfoDTO>() {
                    @Override
                    public void success(UserInfoDTO res) {
                        got[0] = res;
                    }

                    @Override
                    public void fail(UserInfoDTO res) {
                    }
                });
        // Blocks until success has stored the user.
        TestSupport.waitFor(() -> got[0] != null);
        // The id, login type 0 and cache insert put the session where the screens treat the user
        // as logged in.
        UserSession.getInstance().setUserId(got[0].getId());
        UserSession.getInstance().setLoginType(0);
        UserInfoDao.getInstance().insert(got[0]);
    }

    private Activity home() {
        host.launch();
        // Runs until the home page is in front, then takes one more step before it is returned.
        Activity home = host.run(2500);
        assertEquals(HomePageActivity.class, home.getClass());
        host.step();
        return home;
    }

    /** Taps a row of the home page's drawer: 0 the header, 3 feedback, 4 more. */
    private Activity openFromDrawer(int tag) {
        return openFromDrawer(home(), tag);
    }

    private Activity openFromDrawer(Activity home, int tag) {
        RecyclerView drawer = home.findViewById(R.id.rv_drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            // Rows carry a tag under the header_drawer key, and the header shares tag 1 with
            // another row. So tag 0 looks for tag 1 at adapter position 0, while any other tag
            // must match at a nonzero position.
            if (Integer.valueOf(tag == 0 ? 1 : tag).equals(row.getTag(R.layout.header_drawer))
                    && (tag == 0) == (drawer.getChildAdapterPosition(row) == 0)) {
                row.performClick();
                return host.step();
            }
        }
        // Fails the test when no visible row matches the tag.
        throw new AssertionError("no drawer row " + tag);
    }

    private Activity openFromPersonalCentre(int rowId) {
        Activity centre = openFromDrawer(0);
        assertEquals(PersonalInfoActivity.class, centre.getClass());
        centre.findViewById(rowId).performClick();
        return host.step();
    }

    private void submitComplaint(Activity feedback, int target, String text) {
        ((Spinner) feedback.findViewById(R.id.sp_feedback_to_who)).setSelection(target);
        ((EditText) feedback.findViewById(R.id.et_content)).setText(text);
        feedback.findViewById(R.id.bt_submit).performClick();
        host.step();
    }

    private static android.support.v4.app.Fragment loading(Activity a) {
        // Null means no loading fragment is showing.
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag("loading");
    }

    /** The complaint targets the spinner offers. */
    private static String targets(Activity feedback) {
        SpinnerAdapter adapter = ((Spinner) feedback.findViewById(R.id.sp_feedback_to_who)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(adapter.getItem(i)).append(',');
        }
        // For example "选择反馈对象,示例平台网站,湘味小厨,川香阁,".
        return names.toString();
    }

    private static View firstRow(Activity a) {
        // The first visible child of the record list, or null when it is empty.
        return ((RecyclerView) a.findViewById(R.id.rv_record)).getChildAt(0);
    }

    private static String screen(Activity a) {
        // The text AppHost.dump finds under the decor view, which the tests search for expected
        // strings.
        return AppHost.dump(a.getWindow().getDecorView());
    }

    private State.Message message(long id) {
        synchronized (server.getState()) {
            return server.getState().messages.get(id);
        }
    }

    private State.Message lastMessage() {
        synchronized (server.getState()) {
            State.Message last = null;
            // Takes the last value in the map's iteration order, or null when there are no
            // messages.
            for (State.Message m : server.getState().messages.values()) {
                last = m;
            }
            return last;
        }
    }
}

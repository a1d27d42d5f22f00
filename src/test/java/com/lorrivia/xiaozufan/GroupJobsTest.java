/*
 * Drives the app under Robolectric through start-up, the guide, choosing a delivery group and the
 * home page, with one scenario per test against the stub server. Each test sets the UserSession
 * singleton before launching, since the splash reads the guide flag and group id to decide where
 * to hand on. The AppHost launches the app and advances the main looper with step, run or until.
 * Checks read the screen as text through AppHost.dump. The helpers at the bottom find views by
 * their shown text, pick group rows, run searches and open group 1's home page with its shops
 * loaded.
 */
package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrivia.xiaozufan.activity.GuideActivity;
import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.SplashActivity;
import com.lorrivia.xiaozufan.activity.SwitchGroupActivity;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.SampleGroupInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.LoginTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.ListTouchHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.State;
import stub.server.StubServer;

/** Jobs 1-9: start, delivery group and home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroupJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own host and
     * its own list of passed-on intents.
     */
    private final AppHost host = new AppHost();
    /**
     * The same singleton the app uses, so any value set here before a launch is what the app
     * finds.
     */
    private final UserSession session = UserSession.getInstance();
    /**
     * Assigned before every test; tests read and change its State directly to set up or check the
     * server side.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @Test
    public void splashGetsTempIdLogsTheSavedUserInAgainAndOpensHome() {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still has to hand the user out.
        UserInfoDTO[] saved = new UserInfoDTO[1];
        // Logs in through the app's own task, so the cached user is exactly what the server
        // returns for 张三.
        LoginTask.loginWithPassword(AppContext.getInstance().getRequestQueue(), "13800000001", "1234",
                new TaskCallback<UserInfoDTO>() {
                    @Override
                    public void success(UserInfoDTO res) {
                        saved[0] = res;
                    }

                    // A failed login leaves saved[0] null, so the wait below never sees a user.
                    @Override
                    public void fail(UserInfoDTO res) {
                    }
                });
        TestSupport.waitFor(() -> saved[0] != null);
        // Stores the user id and caches the user as an earlier session of the app would have.
        session.setUserId(saved[0].getId());
        UserInfoDao.getInstance().insert(saved[0]);
        // Resets the server's record of user 5001's last login, so the later wait can only pass if
        // the splash really logs in again.
        State.User user = server.getState().users.get(5001L);
        user.lastlogin_time = 0;
        // Skips the guide and has a group chosen, so the splash should go straight to the home
        // page.
        session.setShowGuide(false);
        session.setGroupId(1);

        assertEquals(HomePageActivity.class, launch().getClass());
        // Both must come true: the splash fetched a temporary id, and the server recorded a fresh
        // login.
        host.until(() -> session.getTempUserId() > 0 && user.lastlogin_time > 0);
    }

    @Test
    public void guideShowsFourPagesThenHandsOnToTheChosenGroupsHome() {
        // The guide flag is not cleared here, so this launch lands on the guide rather than on the
        // home page.
        session.setGroupId(1);
        Activity guide = launch();
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.vp);
        assertEquals(4, pager.getAdapter().getCount());
        // The dot images in page order; on each page exactly the dot with the same index must show
        // the focused drawable.
        int[] dots = {R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4};
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            host.step();
            for (int i = 0; i < 4; i++) {
                // The shadow reports which drawable resource the image was built from, which is
                // how focused and normal dots are told apart.
                Drawable dot = ((ImageView) guide.findViewById(dots[i])).getDrawable();
                assertEquals(i == page ? R.drawable.dot_focused : R.drawable.dot_normal,
                        shadowOf(dot).getCreatedFromResId());
            }
        }
        // The enter button is looked up inside the pager, because it lives on one of the guide
        // pages.
        pager.findViewById(R.id.bt_enter).performClick();
        assertEquals(HomePageActivity.class, host.step().getClass());
        host.until(TestSupport::answered);   // no answer of this test may reach the next one
    }

    @Test
    public void findMyGroupByLocationAndPickIt() {
        // Sets the network provider's last known position; the picker is expected to list 望京SOHO小组
        // first, at 48m from this point.
        locate(39.9960, 116.4805);
        Activity picker = firstRunPicker();
        host.until(() -> picker.findViewById(R.id.rv_group).getVisibility() == View.VISIBLE);
        String list = screen(picker);
        // The screen text is the failure message, so a failing check prints what the picker
        // actually showed.
        assertTrue(list, list.indexOf("望京SOHO小组") < list.indexOf("国贸CBD小组") && list.contains("48m"));
        pick(picker, "望京SOHO小组");
        Activity home = host.top();
        assertEquals(HomePageActivity.class, home.getClass());
        assertEquals(1, session.getGroupId());
        assertEquals("望京SOHO小组", ((TextView) home.findViewById(R.id.tv_group_name)).getText().toString());
    }

    @Test
    public void noGroupNearTheLocationIsSaidSo() {
        // A point that no stub group is near.
        locate(31.2304, 121.4737);
        Activity picker = firstRunPicker();
        host.until(() -> screen(picker).contains("您附近还没有小组"));
    }

    @Test
    public void searchGroupsByKeywordAndPickOne() {
        Activity picker = firstRunPicker();
        // With no location set, the picker reports that it cannot locate; waiting for that message
        // makes sure the location attempt has finished before the search starts.
        host.until(() -> screen(picker).contains("暂时无法获取位置信息"));
        search(picker, "中关村");
        pick(picker, "中关村创业大街小组");
        assertEquals(HomePageActivity.class, host.top().getClass());
        assertEquals(2, session.getGroupId());
        assertEquals("中关村创业大街小组", session.getGroupName());
    }

    @Test
    public void searchWithNoMatchingGroupSaysSo() {
        Activity picker = firstRunPicker();
        search(picker, "火星");
        assertTrue(screen(picker).contains("暂时还没有找到 “火星” 相关的小组"));
    }

    @Test
    public void pickAgainARecentlyUsedGroup() {
        // Arguments alternate id and name, newest first: group 2, then group 1.
        saveRecentGroups(2, "中关村创业大街小组", 1, "望京SOHO小组");
        Activity home = homeOfGroup1();
        home.findViewById(R.id.tv_group_name).performClick();
        Activity picker = host.step();
        assertEquals(SwitchGroupActivity.class, picker.getClass());
        String list = screen(picker);
        assertTrue(list, list.contains("最近访问的小组") && list.contains("中关村创业大街小组") && list.contains("望京SOHO小组"));
        pick(picker, "中关村创业大街小组");
        // Switching groups from the home page returns to that same home activity rather than
        // starting a new one.
        assertEquals(home, host.top());
        assertEquals(2, session.getGroupId());
    }

    @Test
    public void changeGroupFromHomeShowsTheNewGroupsFood() {
        Activity home = homeOfGroup1();
        // 川香阁 belongs to group 1's shops; after the switch it must be gone.
        assertTrue(screen(home).contains("川香阁"));
        home.findViewById(R.id.tv_group_name).performClick();
        Activity picker = host.step();
        search(picker, "中关村");
        pick(picker, "中关村创业大街小组");
        assertEquals(home, host.top());
        host.until(() -> screen(home).contains("粤式茶餐厅"));
        String shown = screen(home);
        assertTrue(shown, shown.contains("中关村创业大街小组") && !shown.contains("川香阁"));
        host.until(TestSupport::answered);   // the banners again: still one page a turn
        ViewPager banners = home.findViewById(R.id.vp);
        int first = banners.getCurrentItem();
        // Idling a little over four seconds has to move the banners exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(first + 1, banners.getCurrentItem());
    }

    @Test
    public void browseCategoriesAndTheShopsServingEachAsTabs() {
        Activity home = homeOfGroup1();
        String shown = screen(home);
        assertTrue(shown, shown.contains("\"荤素配\"") && shown.contains("\"饮品\"") && shown.contains("\"川香\""));
        clickText(home, "饮品");
        host.until(() -> screen(home).contains("酸梅汤"));
        assertEquals(1, tabs(home).getChildCount());
        clickText(home, "荤素配");
        host.until(() -> tabs(home).getChildCount() == 2);
        tabs(home).getChildAt(1).performClick();
        host.until(() -> screen(home).contains("水煮牛肉"));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_shop)).getCurrentItem());
    }

    @Test
    public void bannersScrollAndTheHomeMessageShowsOnce() {
        Activity home = homeOfGroup1();
        ViewPager banners = home.findViewById(R.id.vp);
        host.until(() -> ((ViewGroup) home.findViewById(R.id.ll_dots)).getChildCount() == 2);   // the banners' own answer
        int first = banners.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(first + 1, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // After two moves the page index is first + 2, which has the same parity as first; with
        // two dots, first = 0 gives page 2, and dot 0 is the focused one.
        assertEquals(first + 2, banners.getCurrentItem());   // past the last banner: its dot is the first page's
        ViewGroup dots = home.findViewById(R.id.ll_dots);
        for (int i = 0; i < 2; i++) {
            assertEquals(i == first % 2 ? R.drawable.dot_focused : R.drawable.dot_normal,
                    shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }

        // The home message is a DialogFragment tagged home_msg; waiting for it covers its request
        // arriving after the shops.
        host.until(() -> homeMsg(home) != null);
        TextView content = homeMsg(home).getDialog().findViewById(R.id.tv_msg_content);
        assertEquals("今日在线支付满20减3，欢迎品尝！", content.getText().toString());
        // Closing the dialog removes the fragment, so looking it up by tag gives null.
        homeMsg(home).getDialog().findViewById(R.id.iv_close).performClick();
        host.step();
        assertNull(homeMsg(home));

        // Finishes the home page and launches again in the same test to prove that the message
        // shows only once.
        home.finish();
        host.step();
        Activity again = launch();
        host.until(() -> screen(again).contains("湘味小厨"));
        // Gives the app time to raise the dialog if it were going to.
        host.run(300);
        assertNull(homeMsg(again));
    }

    @Test
    public void tappingABannerWithALinkOpensItInTheBrowser() {
        Activity home = homeOfGroup1();
        host.until(() -> ((ViewGroup) home.findViewById(R.id.ll_dots)).getChildCount() == 2);
        ViewPager banners = home.findViewById(R.id.vp);
        for (int i = 0; i < banners.getChildCount(); i++) {   // the current page and its neighbours show both
            banners.getChildAt(i).performClick();
        }
        assertEquals(home, host.step());   // another app takes it
        // Intents the host handed on to other apps rather than opening itself.
        List<Intent> started = host.passedOn;
        assertTrue(started.size() > 0 && started.size() < banners.getChildCount());   // an empty url opens nothing
        for (Intent intent : started) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://example.com/jifen", intent.getDataString());
        }
    }

    @Test
    public void browseAShopsMenuWithStickyHeadersSoldOutAndLimitedItems() {
        Activity home = homeOfGroup1();
        // Opens the stir-fry category, whose menu includes a sold-out dish.
        clickText(home, "炒菜");
        host.until(() -> screen(home).contains("辣椒炒蛋"));
        RecyclerView menu = menuOf(home, "湘味小厨");
        View soldOut = row(menu, "辣椒炒蛋");
        assertTrue(AppHost.dump(soldOut).contains("卖光了"));
        assertTrue(AppHost.dump(row(menu, "剁椒鱼头")).contains("38"));
        // The sticky header decoration is looked up by index 1, which relies on the order in which
        // the app adds the list's decorations.
        StickyRecyclerHeadersDecoration sticky = (StickyRecyclerHeadersDecoration) menu.getItemDecorationAt(1);
        // Asks for the header of the sold-out row's adapter position, which must name that row's
        // food category.
        View header = sticky.getHeaderView(menu, menu.getChildAdapterPosition(soldOut));
        assertEquals("招牌炒菜", ((TextView) header.findViewById(R.id.tv_food_category)).getText().toString());

        clickText(home, "限时一购");
        host.until(() -> screen(home).contains("小炒黄牛肉"));
        String limited = AppHost.dump(row(menuOf(home, "湘味小厨"), "小炒黄牛肉"));
        // A limited dish shows its sold and remaining counts and an add-to-cart button.
        assertTrue(limited, limited.contains("已售:40") && limited.contains("剩余:10") && limited.contains("加入购物车"));

        menu = menuOf(home, "湘味小厨");   // on a short screen the menu scrolls
        // Forces the menu to 300 px tall, so the rows no longer fit and the list can scroll.
        menu.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, menu.getMeasuredWidth(), 300);
        assertTrue(ListTouchHelper.isAtTop(menu));
        // Scrolling by the second row's top brings that row to the top, so the first row is no
        // longer wholly in view.
        menu.scrollBy(0, menu.getChildAt(1).getTop());   // the second row's top at the list's top
        assertFalse(ListTouchHelper.isAtTop(menu));
    }

    // ---------------------------------------------------------------- helpers

    private static String screen(Activity a) {
        // All text in the activity's window, as one string.
        return AppHost.dump(a.getWindow().getDecorView());
    }

    /** Starts past the guide with no group chosen: the splash hands on to the group picker. */
    private Activity firstRunPicker() {
        session.setShowGuide(false);
        Activity picker = launch();
        assertEquals(SwitchGroupActivity.class, picker.getClass());
        return picker;
    }

    /** Launches the app and waits until the splash has handed on. */
    private Activity launch() {
        host.launch();
        // The splash is skipped over: until returns once some other activity is on top.
        return host.until(() -> !(host.top() instanceof SplashActivity));
    }

    /** Clicks the group row that shows the given name. */
    private void pick(Activity picker, String name) {
        // Only rows that are currently laid out are searched; row throws if the name is not among
        // them.
        row(picker.findViewById(R.id.rv_group), name).performClick();
        host.step();
    }

    private void search(Activity picker, String keyword) {
        SearchView searchView = picker.findViewById(R.id.action_search);
        // Submitting the query (true) starts the search at once, without waiting for a key press.
        searchView.setQuery(keyword, true);
        // The search is done once its loading view is gone.
        host.until(() -> picker.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
    }

    private Activity homeOfGroup1() {
        session.setShowGuide(false);
        session.setGroupId(1);
        session.setGroupName("望京SOHO小组");
        Activity home = launch();
        // 湘味小厨 is one of group 1's shops, so seeing it means the home page's data has arrived.
        host.until(() -> screen(home).contains("湘味小厨"));
        return home;
    }

    private void locate(double lat, double lng) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the shadow's last known location is set; no location updates are delivered.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The recent groups as the group list saves them: Base64 of the JSON list, newest first. */
    private void saveRecentGroups(Object... idsAndNames) {
        List<SampleGroupInfoDTO> groups = new ArrayList<>();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            SampleGroupInfoDTO g = new SampleGroupInfoDTO();
            g.setGroupId((Integer) idsAndNames[i]);
            g.setGroupName((String) idsAndNames[i + 1]);
            groups.add(g);
        }
        // The JSON of the list goes to the session as Base64, which is the form the app reads the
        // recent groups in.
        session.saveRecentGroups(Base64.encodeToString(JsonParser.toJson(groups).getBytes(), Base64.DEFAULT));
    }

    private static DialogFragment homeMsg(Activity home) {
        // Null when no home message dialog is showing.
        return (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home_msg");
    }

    private static ViewGroup tabs(Activity home) {
        // The tab strip is a scroll view with a single child, and that child holds one view per
        // shop tab.
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.hsv_shop_tab)).getChildAt(0);
    }

    private void clickText(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        host.step();
    }

    private static View find(View v, String text) {
        // isShown skips hidden views, so text on pages or dialogs that are not visible is not
        // clicked; the search is depth-first and returns the first match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The menu list of the shop page whose header names the shop. */
    private static RecyclerView menuOf(Activity home, String shop) {
        ViewGroup pages = home.findViewById(R.id.vp_shop);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // dump puts each text in quotes, as the category check relies on, so a quoted name
            // matches only a view whose whole text is the shop name.
            if (AppHost.dump(pages.getChildAt(i)).contains("\"" + shop + "\"")) {
                return pages.getChildAt(i).findViewById(R.id.rv_buy_food);
            }
        }
        throw new AssertionError(shop);
    }

    private static View row(RecyclerView list, String text) {
        // Only children the RecyclerView has laid out are searched, so rows scrolled out of view
        // are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.dump(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppHost.dump(list));
    }
}

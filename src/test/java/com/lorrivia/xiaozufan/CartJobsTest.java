/*
 * Robolectric tests that drive the home page the way a user would: adding and removing dishes,
 * building 荤素配 combos, buying limited-time deals, ordering outside one's own group, using the
 * drawer, and meeting an after-pay debt at checkout. Each test starts the app through an AppHost
 * and waits on its conditions with host.until. It then checks both what the screen shows and the
 * cart orders held in the StubServer's State. The view helpers find views by their exact text and
 * climb from a view to its RecyclerView row, so the tests do not depend on list positions. Every
 * test reads the same temporary guest id, or the logged-in account 5001, from UserSession.
 */
package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrivia.xiaozufan.activity.AfterPayActivity;
import com.lorrivia.xiaozufan.activity.BalanceActivity;
import com.lorrivia.xiaozufan.activity.FastLoginActivity;
import com.lorrivia.xiaozufan.activity.FeedbackActivity;
import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.LoginActivity;
import com.lorrivia.xiaozufan.activity.MoreInfoActivity;
import com.lorrivia.xiaozufan.activity.MyOrderActivity;
import com.lorrivia.xiaozufan.activity.SwitchMyGroupActivity;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.common.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.State;
import stub.server.StubServer;

/** Jobs 10-16 on the home page: the cart, 荤素配 combos, limited-time deals, group mismatch, drawer, after-pay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartJobsTest {
    /**
     * Each test gets a fresh host, so nothing started by one test carries over to the next.
     */
    private final AppHost host = new AppHost();
    /**
     * Set anew before each test. The cart lines that cart() reads come from this server's state.
     */
    private StubServer server;

    /**
     * The guide is turned off and group 1 is fixed before launch, so home() can wait for
     * HomePageActivity directly and the menus loaded are those of group 1.
     */
    @Before
    public void setUp() {
        server = TestSupport.setUp();
        UserSession.getInstance().setShowGuide(false);
        UserSession.getInstance().setGroupId(1);
    }

    /**
     * Returns only once the first shop's name is visible and the session holds a temporary user id
     * above zero. Without that id, the guest's first add would have no cart to go into.
     */
    private Activity home() {
        host.launch();
        Activity home = host.until(() -> host.top() instanceof HomePageActivity);
        host.until(() -> byText(home, "湘味小厨") != null && UserSession.getInstance().getTempUserId() > 0);
        return home;
    }

    /** The visible view showing exactly this text, or null. */
    private static View byText(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree. Text on a hidden page or panel is
        // therefore never matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the CharSequence directly, so styled text still matches on its
        // characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Depth-first in child order: the first match in layout order wins. A non-group view
        // leaves the loop at once because of the instanceof test.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View byText(Activity a, String text) {
        return byText(a.getWindow().getDecorView(), text);
    }

    /** The list row (a RecyclerView's child) showing this text. */
    private static View row(Activity a, String text) {
        // The text must be on screen and inside a list. Otherwise byText returns null, or the
        // climb runs out of View parents.
        View v = byText(a, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Each tap is followed by 300 ms of host time, so the app's click handling and any requests it
     * starts can run before the next check.
     */
    private void click(View v) {
        v.performClick();
        host.run(300);
    }

    /**
     * Taps the category by its name and waits for a food known to be in it, because the menu is
     * filled only after the category is chosen.
     */
    private void category(Activity home, String name, String food) {
        click(byText(home, name));
        host.until(() -> byText(home, food) != null);
    }

    /** Taps a view of the menu row that shows this food. */
    private void tapIn(Activity home, String food, int id) {
        // The row is looked up again on each call, so a row rebound after a change is still found
        // by its food name.
        click(row(home, food).findViewById(id));
    }

    /** The count the menu shows beside a food. */
    private String count(Activity home, String food) {
        return ((TextView) row(home, food).findViewById(R.id.tv_food_num)).getText().toString();
    }

    private String screen(Activity a) {
        return AppHost.dump(a.getWindow().getDecorView());
    }

    private String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in with a password through the drawer's header, as a guest would. */
    private void login(Activity home, String phone, String pwd) {
        openDrawer(home);
        // Child 0 of the drawer list is the header. As a guest it leads to LoginActivity, which is
        // why host.step() is expected to return that screen.
        click(((RecyclerView) home.findViewById(R.id.rv_drawer)).getChildAt(0));
        Activity login = host.step();
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.bt_login).performClick();
        // Login ends when the home page is back on top. The drawer is closed afterwards so it does
        // not cover the menu rows in later lookups.
        host.until(() -> host.top() == home);
        closeDrawer(home);
    }

    private void openDrawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.dl_home)).openDrawer(GravityCompat.START, false);
        host.run(300);
    }

    private void closeDrawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.dl_home)).closeDrawers();
        host.run(300);
    }

    /** The cart lines the stand-in holds for an owner: "name x quantity = sum". */
    private List<String> cart(long owner) {
        List<String> lines = new ArrayList<>();
        // Locked on the state object while reading, since the server can change its orders between
        // the test's steps.
        synchronized (server.getState()) {
            for (State.Order o : server.getState().orders.values()) {
                // Only orders still in state "cart" and owned by this uid count. Placed orders and
                // other users' carts are left out.
                if ("cart".equals(o.state) && o.uid == owner) {
                    for (State.Line l : o.lines) {
                        // A line with zhushi above zero is a combo, named main+dish1+dish2; any
                        // other line uses its own name. sumprice prints as a double, for example 2
                        // × 22 gives "44.0".
                        String name = l.zhushi > 0 ? l.zhushi_name + "+" + l.food_id1_name + "+" + l.food_id2_name : l.fn;
                        lines.add(name + " x" + l.quantity + " = " + l.sumprice);
                    }
                }
            }
        }
        return lines;
    }

    // ------------------------------------------------------------------ job 10

    @Test
    public void guestAddsOneMoreAndOneLessOfADish() {
        // Job 10 as a guest. Two 农家小炒肉 at 22 and one 剁椒鱼头 at 38 give a count of 3 and 2×22+38 =
        // 82.
        Activity home = home();
        long temp = UserSession.getInstance().getTempUserId();
        assertTrue(temp > 0);
        category(home, "炒菜", "农家小炒肉");
        tapIn(home, "农家小炒肉", R.id.iv_increase);
        tapIn(home, "农家小炒肉", R.id.iv_increase);
        tapIn(home, "剁椒鱼头", R.id.iv_increase);
        host.until(() -> "3".equals(shown(home, R.id.tv_cart_count)));
        assertEquals("2", count(home, "农家小炒肉"));
        assertEquals("￥82", shown(home, R.id.tv_cart_price));
        // 游客的每一份都在同一个临时 id 的购物车里
        assertEquals(temp, UserSession.getInstance().getTempUserId());
        assertEquals(List.of("农家小炒肉 x2 = 44.0", "剁椒鱼头 x1 = 38.0"), cart(temp));

        // One less brings the count to 2 and the line to 1 × 22 = 22.0, with the fish line
        // unchanged.
        tapIn(home, "农家小炒肉", R.id.iv_decrease);
        host.until(() -> "2".equals(shown(home, R.id.tv_cart_count)));
        assertEquals("1", count(home, "农家小炒肉"));
        assertEquals(List.of("农家小炒肉 x1 = 22.0", "剁椒鱼头 x1 = 38.0"), cart(temp));
    }

    // ------------------------------------------------------------------ jobs 13 and 10 (user)

    @Test
    public void cartPanelChangesQuantitiesAndTheCartFollowsTheGuestIntoLogin() {
        Activity home = home();
        long temp = UserSession.getInstance().getTempUserId();
        category(home, "炒菜", "剁椒鱼头");
        tapIn(home, "剁椒鱼头", R.id.iv_increase);
        host.until(() -> "1".equals(shown(home, R.id.tv_cart_count)));
        // Tapping tv_cart opens the cart panel. The same panel view is reused later in the test,
        // once the user has logged in.
        click(home.findViewById(R.id.tv_cart));
        View panel = home.findViewById(R.id.ll_cart_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A + in the panel changes the same cart as the menu: the menu count follows it, and 2 ×
        // 38 = 76.
        click(panel.findViewById(R.id.iv_increase));
        host.until(() -> "2".equals(shown(home, R.id.tv_cart_count)));
        assertEquals("￥76", ((TextView) panel.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("2", count(home, "剁椒鱼头"));
        assertEquals(List.of("剁椒鱼头 x2 = 76.0"), cart(temp));

        // 登录后游客的购物车归到账号, 再加一份记在账号上
        login(home, "13800000001", "1234");
        tapIn(home, "剁椒鱼头", R.id.iv_increase);
        host.until(() -> "3".equals(shown(home, R.id.tv_cart_count)));
        assertEquals(List.of("剁椒鱼头 x3 = 114.0"), cart(5001));

        // Removes the three portions one by one. At zero the count view may go GONE instead of
        // showing "0", so an empty cart for 5001 also ends each wait.
        for (int left = 2; left >= 0; left--) {
            final String count = left + "";
            click(panel.findViewById(R.id.iv_decrease));
            host.until(() -> count.equals(shown(home, R.id.tv_cart_count)) || cart(5001).isEmpty());
        }
        // The empty cart hides the count and the panel, and the price falls back to "￥0".
        host.until(() -> home.findViewById(R.id.tv_cart_count).getVisibility() == View.GONE);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("￥0", shown(home, R.id.tv_cart_price));
        assertTrue(cart(5001).isEmpty());
    }

    // ------------------------------------------------------------------ job 11

    @Test
    public void guestBuildsAndConfirmsAHunsuPeiCombo() {
        Activity home = home();
        host.until(() -> byText(home, "宫保鸡丁") != null);
        // 米饭 is the main chosen by default. Its preview price of 2 is part of the 19 checked
        // below.
        assertTrue(((RadioButton) row(home, "米饭").findViewById(R.id.rb_choose_food)).isChecked());
        tapIn(home, "宫保鸡丁", R.id.cb_choose_food);
        tapIn(home, "红烧肉", R.id.cb_choose_food);
        // 预览: 两个菜的档位价 15 + 米饭 2 + 红烧肉额外 2
        assertEquals("￥19", shown(home, R.id.tv_cart_price));
        tapIn(home, "馒头", R.id.rb_choose_food);
        // Switching the main to 馒头 lowers the preview from 19 to 18.5, so 馒头 costs 0.5 less than
        // 米饭.
        assertEquals("￥18.5", shown(home, R.id.tv_cart_price));
        click(home.findViewById(R.id.tv_cart));
        View panel = home.findViewById(R.id.ll_cart_panel);
        assertTrue(screen(home), byText(panel, "馒头+宫保鸡丁+红烧肉") != null);
        // Confirming sends the combo as one cart line. The price is then read again from the
        // server, and the waits below cover that reload.
        click(panel.findViewById(R.id.tv_item_confirm));
        host.until(() -> "荤素配搭配已完成".equals(ShadowToast.getTextOfLatestToast()));
        host.until(() -> !"￥0".equals(shown(home, R.id.tv_cart_price)));   // the cart asked for again
        // 确认后购物车的价格与预览相同
        assertEquals(List.of("馒头+宫保鸡丁+红烧肉 x1 = 18.5"), cart(UserSession.getInstance().getTempUserId()));
        assertEquals("￥18.5", shown(home, R.id.tv_cart_price));
        assertEquals("1", ((TextView) panel.findViewById(R.id.tv_food_num)).getText().toString());
        // After confirming, the dish check boxes are cleared, ready for a new combo.
        assertFalse(((CheckBox) row(home, "宫保鸡丁").findViewById(R.id.cb_choose_food)).isChecked());
    }

    @Test
    public void aComboTakesAtMostTheShopsDishCountAndAtLeastItsMinimumPrice() {
        // Sets a minimum combo price of 20 on shop 101 before launch, so the app reads it with the
        // shop.
        synchronized (server.getState()) {
            server.getState().shops.get(101L).addProperty("hunsu_minprice", 20);
        }
        Activity home = home();
        host.until(() -> byText(home, "宫保鸡丁") != null);
        for (String dish : new String[]{"宫保鸡丁", "清炒时蔬", "麻婆豆腐", "红烧肉"}) {
            tapIn(home, dish, R.id.cb_choose_food);
        }
        // The fourth dish is refused with a toast and left unchecked. Three dishes at 18 plus 米饭
        // at 2 give 20.
        assertEquals("一份荤素配最多3个菜，如需再点请先确定搭配", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) row(home, "红烧肉").findViewById(R.id.cb_choose_food)).isChecked());
        assertEquals("￥20", shown(home, R.id.tv_cart_price));   // 18 + 米饭 2

        tapIn(home, "麻婆豆腐", R.id.cb_choose_food);
        // Unchecking one dish gives 17, below the minimum of 20. 去结算 then only shows a toast,
        // nothing reaches the cart, and no screen opens.
        assertEquals("￥17", shown(home, R.id.tv_cart_price));
        click(home.findViewById(R.id.tv_to_pay));
        assertEquals("20元以上才能打包哦", ShadowToast.getTextOfLatestToast());
        assertTrue(cart(UserSession.getInstance().getTempUserId()).isEmpty());
        assertEquals(HomePageActivity.class, host.top().getClass());
    }

    @Test
    public void aComboAtAZixuanShopCostsTheMainPlusItsDishes() {
        Activity home = home();
        ((ViewPager) home.findViewById(R.id.vp_shop)).setCurrentItem(1);   // 川香阁, priced per dish
        host.until(() -> byText(home, "干煸豆角") != null);
        tapIn(home, "水煮牛肉", R.id.cb_choose_food);
        tapIn(home, "干煸豆角", R.id.cb_choose_food);
        assertEquals("￥22", shown(home, R.id.tv_cart_price));   // 米饭 2 + 12 + 8
        click(home.findViewById(R.id.tv_cart));
        click(home.findViewById(R.id.ll_cart_panel).findViewById(R.id.tv_item_confirm));
        host.until(() -> "荤素配搭配已完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("米饭+水煮牛肉+干煸豆角 x1 = 22.0"), cart(UserSession.getInstance().getTempUserId()));
    }

    // ------------------------------------------------------------------ job 12

    @Test
    public void guestBuysALimitedTimeDealOncePerDay() {
        // Job 12: the deal row shows how many have been sold and how many are left, and its button
        // reads 加入购物车 while the deal is open.
        Activity home = home();
        category(home, "限时一购", "小炒黄牛肉");
        View deal = row(home, "小炒黄牛肉");
        assertTrue(screen(home), byText(deal, "已售:40") != null && byText(deal, "剩余:10") != null);
        TextView add = deal.findViewById(R.id.bt_add_to_cart);
        assertEquals("加入购物车", add.getText().toString());
        click(add);
        host.until(() -> "1".equals(shown(home, R.id.tv_cart_count)));
        assertEquals("￥9.9", shown(home, R.id.tv_cart_price));

        // A second buy the same day is refused with a toast, and the cart keeps a single portion
        // at 9.9.
        tapIn(home, "小炒黄牛肉", R.id.bt_add_to_cart);
        host.until(() -> "该菜品一个账号当天只能订一份喔".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("小炒黄牛肉 x1 = 9.9"), cart(UserSession.getInstance().getTempUserId()));
    }

    @Test
    public void aDealWithoutItsSaleHoursShowsAsEnded() {
        synchronized (server.getState()) {
            // An empty open_time for food 1007 leaves the deal without sale hours, and its button
            // shows the ended text.
            server.getState().foods.get(1007L).addProperty("open_time", "");
        }
        Activity home = home();
        category(home, "限时一购", "小炒黄牛肉");
        assertEquals("今日已结束喔", ((TextView) row(home, "小炒黄牛肉").findViewById(R.id.bt_add_to_cart)).getText().toString());
    }

    // ------------------------------------------------------------------ job 14

    private AlertDialog orderInGroup3() {
        // The session is put in group 3 while account 5001 belongs to group 1, as the dialog text
        // below names. Adding a dish then shows a dialog instead of adding to the cart.
        UserSession.getInstance().setGroupId(3);
        UserSession.getInstance().setGroupName("国贸CBD小组");
        Activity home = home();
        login(home, "13800000001", "1234");
        // Waits for the account's own group (id 1) to be cached. The mismatch check runs only
        // after that request has been answered.
        host.until(() -> GroupInfoDao.getInstance().getById(1) != null);   // my group, asked for after the login
        category(home, "炒菜", "剁椒鱼头");
        tapIn(home, "剁椒鱼头", R.id.iv_increase);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(cart(5001).isEmpty());
        return dialog;
    }

    @Test
    public void orderingInAnotherGroupMovesMyAddressHere() {
        AlertDialog dialog = orderInGroup3();
        Activity home = host.top();
        assertEquals("同学，您的帐号位于望京SOHO小组，切换到当前小组（国贸CBD小组）才可继续点餐哦~",
                shadowOf(dialog).getMessage().toString());
        // The positive button opens SwitchMyGroupActivity to move the account's address into group
        // 3.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Activity move = host.step();
        assertEquals(SwitchMyGroupActivity.class, move.getClass());
        host.until(() -> byText(move, "国贸大厦") != null);
        for (int id : new int[]{R.id.sp_building, R.id.sp_unit, R.id.sp_floor}) {
            ((Spinner) move.findViewById(id)).setSelection(1);   // A座 1单元 10层
        }
        ((EditText) move.findViewById(R.id.et_room)).setText("1001");
        // Saving returns to home. The server's user record then holds hid 3 and the chosen
        // building, unit, floor and room, and the next add goes into the cart.
        click(move.findViewById(R.id.bt_update));
        host.until(() -> host.top() == home);
        synchronized (server.getState()) {
            State.User user = server.getState().users.get(5001L);
            assertEquals(List.of(3L, "A", "1", "10", "1001"), List.of(user.hid, user.jihao, user.danyuan, user.floor, user.room));
        }
        tapIn(home, "剁椒鱼头", R.id.iv_increase);
        host.until(() -> !cart(5001).isEmpty());
        assertEquals(List.of("剁椒鱼头 x1 = 38.0"), cart(5001));
    }

    @Test
    public void orderingInAnotherGroupCanGoBackToMyGroup() {
        AlertDialog dialog = orderInGroup3();
        Activity home = host.top();
        // The negative button switches the session back to group 1. The wait covers the group name
        // and the group's shop tabs reloading.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        host.until(() -> "望京SOHO小组".equals(shown(home, R.id.tv_group_name)) && byText(home, "川香") != null);
        assertEquals(1, UserSession.getInstance().getGroupId());
    }

    // ------------------------------------------------------------------ job 15

    @Test
    public void drawerShowsLoginThenTheProfileAndLeadsToOrdersFeedbackAndMore() {
        Activity home = home();
        openDrawer(home);
        RecyclerView drawer = home.findViewById(R.id.rv_drawer);
        // As a guest, the drawer header offers login and registration.
        assertTrue(byText(drawer, "登录") != null && byText(drawer, "注册") != null);
        closeDrawer(home);
        login(home, "13800000001", "1234");
        openDrawer(home);
        // After login, the header shows the account's name and its balance, jifen and fanpiao
        // counts from the server.
        host.until(() -> byText(drawer, "张三") != null);
        assertEquals("100", shown(home, R.id.tv_balance));
        assertEquals("500", shown(home, R.id.tv_jifen));
        assertEquals("2", shown(home, R.id.tv_fanpiao));
        View feedback = row(home, "意见反馈");
        // The 意见反馈 row shows its unread count once that request comes back. The count is then
        // handed to FeedbackActivity as an extra.
        host.until(() -> feedback.findViewById(R.id.tv_not_read_count).getVisibility() == View.VISIBLE);

        String[] rows = {"我的订单", "意见反馈", "更多"};
        Class<?>[] screens = {MyOrderActivity.class, FeedbackActivity.class, MoreInfoActivity.class};
        // rows[i] and screens[i] are paired by index. Each screen is finished and stepped back to
        // home before the next row is tapped.
        for (int i = 0; i < rows.length; i++) {
            click(row(home, rows[i]));
            Activity opened = host.step();
            assertEquals(screens[i], opened.getClass());
            if (i == 1) {
                assertEquals(1, opened.getIntent().getIntExtra("extra_not_read_count", 0));
            }
            opened.finish();
            host.step();
        }
        // The balance area in the header opens BalanceActivity.
        click(home.findViewById(R.id.ll_balance));
        assertEquals(BalanceActivity.class, host.step().getClass());
    }

    // ------------------------------------------------------------------ job 16

    @Test
    public void owingAfterPayCreditPromptsAndLeadsToPayingItBack() {
        // Job 16 logs in the second account by SMS, going from the drawer through LoginActivity to
        // FastLoginActivity.
        Activity home = home();
        openDrawer(home);
        click(((RecyclerView) home.findViewById(R.id.rv_drawer)).getChildAt(0));
        Activity login = host.step();
        click(login.findViewById(R.id.tv_fast_login));
        Activity fast = host.step();
        assertEquals(FastLoginActivity.class, fast.getClass());
        ((EditText) fast.findViewById(R.id.et_phone_number)).setText("13800000002");
        click(fast.findViewById(R.id.bt_get_check_code));
        // The code is typed only once the countdown label appears. The answer to the code request
        // clears the code field, so typing earlier would be wiped.
        host.until(() -> server.getState().lastSmsCode != null && ((TextView) fast.findViewById(R.id.bt_get_check_code))
                .getText().toString().contains("s后重新获取"));   // the answer clears the code field
        ((EditText) fast.findViewById(R.id.et_check_code)).setText(server.getState().lastSmsCode);
        fast.findViewById(R.id.bt_login).performClick();
        host.until(() -> host.top() == home);
        closeDrawer(home);

        // For this account, 去结算 shows an after-pay prompt instead of checkout. Its text names the
        // amount owed, 18.5, and the account's name.
        click(home.findViewById(R.id.tv_to_pay));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        String text = ((TextView) prompt.findViewById(R.id.tv_after_pay_des)).getText().toString();
        assertTrue(text, text.contains("18.5") && text.contains("李四"));
        // Paying from the prompt dismisses it and opens AfterPayActivity. After 500 ms that screen
        // shows the 18.5 owed.
        click(prompt.findViewById(R.id.tv_to_pay));
        Activity afterPay = host.step();
        assertEquals(AfterPayActivity.class, afterPay.getClass());
        assertFalse(prompt.isShowing());
        host.run(500);
        assertTrue(screen(afterPay), screen(afterPay).contains("18.5"));
    }
}

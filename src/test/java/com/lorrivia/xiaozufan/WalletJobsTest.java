/*
 * Drives the app's wallet and rewards screens under Robolectric against the local test server.
 * Each test starts from the server's seed state via TestSupport.setUp. It logs the seed user in
 * through LoginTask and stores that user in UserSession and UserInfoDao, then launches the home
 * page through AppHost. From there it walks screens by clicks and menu items, with host.step()
 * giving the activity each one opens. Server State is seeded and checked only inside
 * synchronized(state). Paged lists are scrolled until their end-of-list toast, while watchRows
 * checks that every row insert and removal the adapter announces matches its contents.
 */
package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrivia.xiaozufan.activity.AfterPayActivity;
import com.lorrivia.xiaozufan.activity.BalanceActivity;
import com.lorrivia.xiaozufan.activity.BalanceRecordActivity;
import com.lorrivia.xiaozufan.activity.ChargeActivity;
import com.lorrivia.xiaozufan.activity.FanpiaoActivity;
import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.InviteFriendActivity;
import com.lorrivia.xiaozufan.activity.JifenActivity;
import com.lorrivia.xiaozufan.activity.JifenRecordActivity;
import com.lorrivia.xiaozufan.activity.MemberCenterActivity;
import com.lorrivia.xiaozufan.activity.PersonalInfoActivity;
import com.lorrivia.xiaozufan.activity.UserValueActivity;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.LoginTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;
import stub.server.StubServer;

/** Wallet and rewards: balance, top-up, after-pay, jifen, fanpiao, member level, growth value, invites. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private final AppHost host = new AppHost();
    private StubServer server;
    private State state;

    @Before
    public void setUp() {
        // TestSupport.setUp cancels and stops the previous test's request queue, clears the DAO
        // singletons and event handlers, and restarts the server on the same port, so state is a
        // fresh seed here in every test.
        server = TestSupport.setUp();
        state = server.getState();
    }

    /** Logs 张三 in as the login screen does, then starts the app on the home page. */
    private Activity home() {
        // A one-element array lets the anonymous callback hand the user out, and the lambda given
        // to waitFor reads it.
        final UserInfoDTO[] user = new UserInfoDTO[1];
        // The tests go on to treat the user this account logs in as as id 5001 in server state.
        LoginTask.loginWithPassword(AppContext.getInstance().getRequestQueue(), "13800000001", "1234",
                new TaskCallback<UserInfoDTO>() {
                    @Override
                    public void success(UserInfoDTO res) {
                        user[0] = res;
                    }

                    @Override
                    public void fail(UserInfoDTO res) {
                    }
                });
        TestSupport.waitFor(() -> user[0] != null);
        // These are what the login screen stores, so the launched app finds a logged-in user and
        // group 1 without going through login.
        UserSession.getInstance().setUserId(user[0].getId());
        UserSession.getInstance().setLoginType(0);
        UserInfoDao.getInstance().insert(user[0]);
        UserSession.getInstance().setShowGuide(false);
        UserSession.getInstance().setGroupId(1);
        host.launch();
        // until polls the condition and gives back the top activity once it holds.
        return host.until(() -> host.top() instanceof HomePageActivity);
    }

    /** The drawer's header row. */
    private View drawerHeader(Activity home) {
        RecyclerView drawer = home.findViewById(R.id.rv_drawer);
        // A RecyclerView has no holder for a position until it has laid that row out, and
        // findViewHolderForAdapterPosition returns null before then.
        host.until(() -> drawer.findViewHolderForAdapterPosition(0) != null);
        return drawer.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Home, drawer header, personal centre. */
    private Activity personalCentre() {
        drawerHeader(home()).performClick();
        Activity centre = host.step();
        assertEquals(PersonalInfoActivity.class, centre.getClass());
        host.until(TestSupport::answered);   // the centre's own refresh lands before a later screen's answers
        return centre;
    }

    private Activity open(Activity from, int viewId, Class<?> expected) {
        return open(from.findViewById(viewId), expected);
    }

    /**
     * Each step must land on exactly the expected class; a subclass or a different screen fails
     * the assertion.
     */
    private Activity open(View view, Class<?> expected) {
        view.performClick();
        Activity next = host.step();
        assertEquals(expected, next.getClass());
        return next;
    }

    private Activity menu(Activity from, int itemId, Class<?> expected) {
        // The shadow fires the options-menu item as if it had been tapped in the action bar.
        shadowOf(from).clickMenuItem(itemId);
        Activity next = host.step();
        assertEquals(expected, next.getClass());
        return next;
    }

    private static String screen(Activity a) {
        return AppHost.dump(a.getWindow().getDecorView());
    }

    private static String screen(Dialog d) {
        return AppHost.dump(d.getWindow().getDecorView());
    }

    private void until(Activity a, String text) {
        try {
            host.until(() -> screen(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in\n" + screen(host.top()), e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Scrolls a list on to its end, asking for pages, until the toast that there are no more. */
    private void scrollToTheEnd(Activity a, int listId, String toast) {
        RecyclerView list = a.findViewById(listId);
        host.until(() -> {
            // Each poll jumps far past the last row so the list asks for its next page. The loop
            // ends only when the newest toast is the end-of-list text, so a list that never
            // reports its end fails by timeout.
            list.scrollBy(0, 100000);
            return toast.equals(toast());
        });
    }

    /** Scrolls a list down until the text shows (a next page may have to come first). */
    private void scrollUntil(Activity a, int listId, String text) {
        RecyclerView list = a.findViewById(listId);
        host.until(() -> {
            // Small 300-pixel steps, because the dump holds only rows the RecyclerView has laid
            // out, and a large jump could skip past the row carrying the text.
            list.scrollBy(0, 300);
            return screen(a).contains(text);
        });
    }

    /** Scrolls a list down until a view with the id shows. */
    private View scrollTo(Activity a, int listId, int viewId) {
        host.until(() -> {   // the list comes with its tab's page
            RecyclerView list = a.findViewById(listId);
            if (list != null) {
                list.scrollBy(0, 200);
            }
            // The list view may not exist yet, so a null list counts as not found rather than
            // failing.
            return list != null && list.findViewById(viewId) != null;
        });
        return a.findViewById(listId).findViewById(viewId);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<Integer> rowTypes(RecyclerView.Adapter<?> adapter) {
        // Row view types by position, so the load-more footer row can be told apart from data rows
        // when the two lists are compared.
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /** Follows the rows a list is told of (the load-more footer's inserts and removes) against the adapter's. */
    private static void watchRows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Snapshot taken at registration; each notification is then replayed on this copy and the
        // copy compared with the adapter.
        List<Integer> told = rowTypes(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change gives no positions, so the copy is simply resynced.
                told.clear();
                told.addAll(rowTypes(adapter));
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                // Inserts may only land inside or just after the known rows. For example, with 20
                // rows known, a footer inserted at 20 with count 1 gives 21 rows, which must equal
                // the adapter's 21.
                assertTrue("inserted at " + start + " of " + told.size(), start <= told.size());
                told.addAll(start, rowTypes(adapter).subList(start, start + count));
                assertEquals("inserted at " + start, rowTypes(adapter), told);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                // A wrong start or count in a remove notification leaves the copy out of step with
                // the adapter and fails the comparison.
                told.subList(start, start + count).clear();
                assertEquals("removed at " + start, rowTypes(adapter), told);
            }
        });
    }

    // ---------------------------------------------------------------- balance (44-47)

    @Test
    public void balanceShownFromTheDrawerHeader() {
        Activity home = home();
        View header = drawerHeader(home);
        // The header's balance fills in only after the server's answer, hence the wait; 100 is the
        // seed user's balance.
        host.until(() -> "100".equals(((TextView) header.findViewById(R.id.tv_balance)).getText().toString()));
        Activity balance = open(header.findViewById(R.id.ll_balance), BalanceActivity.class);
        // The balance screen shows the same figure with a ￥ prefix.
        assertEquals("￥100", text(balance, R.id.tv_balance));
    }

    @Test
    public void balanceHistoryComesPageByPage() {
        synchronized (state) {
            // 24 new records are added on top of the seed's, so a first page of 20 cannot hold
            // them all, and the seed's own row falls to page 2.
            for (int i = 1; i <= 24; i++) {
                state.addBalance(5001, "退款" + i, i);
            }
        }
        Activity balance = open(personalCentre(), R.id.ll_balance, BalanceActivity.class);
        Activity records = menu(balance, R.id.action_charge_record, BalanceRecordActivity.class);
        until(records, "退款24");
        RecyclerView list = records.findViewById(R.id.rv_record);
        // One full page and no footer yet, since no further page has been asked for.
        assertEquals(20, list.getAdapter().getItemCount());
        watchRows(list);   // the footer comes and goes as a page is asked for
        scrollUntil(records, R.id.rv_record, "充值\"");   // the seed's row, on page 2
        scrollToTheEnd(records, R.id.rv_record, "没有更多余额记录了");
    }

    @Test
    public void topUpIsAskedOfTheServerAndEndsUnpaid() {
        Activity balance = open(personalCentre(), R.id.ll_balance, BalanceActivity.class);
        Activity charge = open(balance, R.id.bt_confirm, ChargeActivity.class);
        // Robolectric has no WeChat installed, so this choice is refused with a toast and the
        // order is later asked with the other pay type.
        charge.findViewById(R.id.rl_pay_wx).performClick();
        assertEquals("您还没有安装微信，请先下载微信客户端", toast());
        EditText amount = charge.findViewById(R.id.et_charge);
        amount.setText("50");
        charge.findViewById(R.id.bt_confirm).performClick();
        // The PayTask in stubs answers resultStatus 6001 every time, so the app ends on its
        // cancelled-payment toast.
        host.until(() -> "您已经取消了支付".equals(toast()));
        synchronized (state) {
            // Exactly one order for 50 is recorded and left unpaid, and the balance stays 100 both
            // on the server and in the local DAO below.
            assertEquals(1, state.charges.size());
            State.Charge asked = state.charges.values().iterator().next();
            assertEquals(50, asked.cash, 1e-9);
            assertEquals(1, asked.pay_type);
            assertFalse(asked.paid);
            assertEquals(100, state.users.get(5001L).bao, 1e-9);
        }
        assertEquals(ChargeActivity.class, host.top().getClass());
        assertEquals(100, UserInfoDao.getInstance().getById(5001).getBao(), 1e-9);
        charge.onBackPressed();
        assertEquals(BalanceActivity.class, host.step().getClass());
        assertTrue(text(balance, R.id.tv_balance).contains("100"));
    }

    @Test
    public void topUpAmountMustBeFromOneTo5000() {
        Activity balance = open(personalCentre(), R.id.ll_balance, BalanceActivity.class);
        Activity charge = open(balance, R.id.bt_confirm, ChargeActivity.class);
        charge.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请输入充值金额", toast());
        EditText amount = charge.findViewById(R.id.et_charge);
        // The input filter turns a leading 0 into empty text, and typing past 5000 is refused with
        // the limit toast, leaving "5000".
        amount.setText("0");
        assertEquals("", amount.getText().toString());
        amount.setText("5000");
        amount.getText().append("1");
        assertEquals("5000", amount.getText().toString());
        assertEquals("充值限额5000元", toast());
        // Runs pending work before checking that none of these attempts reached the server as an
        // order.
        host.step();
        assertTrue(state.charges.isEmpty());
    }

    /** Home with an after-pay debt: adding a dish brings the dialog whose "去支付" opens the pay-back screen. */
    private Activity afterPay(double credit) {
        synchronized (state) {
            // A debt with need_pay_credit set makes adding a dish on home bring up the pay-back
            // dialog instead.
            State.User u = state.users.get(5001L);
            u.after_pay_credit = credit;
            u.need_pay_credit = true;
        }
        Activity home = home();
        // The food list arrives with its tab's page, so scrollTo waits for the first choose box
        // before tapping it.
        scrollTo(home, R.id.rv_buy_food, R.id.cb_choose_food).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the debt as a whole number, e.g. 30.0 appears as "30".
        assertTrue(screen(dialog), screen(dialog).contains(String.valueOf((int) credit)));
        Activity pay = open(dialog.findViewById(R.id.tv_to_pay), AfterPayActivity.class);
        assertFalse(dialog.isShowing());
        return pay;
    }

    @Test
    public void afterPayCreditIsPaidFromTheBalance() {
        Activity pay = afterPay(30);
        // A credit of 30 against a balance of 100: ticking the balance covers it all, so 0 is left
        // to pay and the pay-type choices hide.
        assertEquals("￥30", text(pay, R.id.tv_after_pay_hint));
        assertEquals("30", text(pay, R.id.tv_need_pay));
        pay.findViewById(R.id.cb_balance).performClick();
        assertEquals("0", text(pay, R.id.tv_need_pay));
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_type_container).getVisibility());
        pay.findViewById(R.id.bt_submit).performClick();
        Activity home = host.until(() -> host.top() instanceof HomePageActivity);
        assertEquals("支付成功", toast());
        synchronized (state) {
            State.User u = state.users.get(5001L);
            assertEquals(0, u.after_pay_credit, 1e-9);
            assertFalse(u.need_pay_credit);
            // The balance drops to 100 − 30 = 70, the debt clears, and the header and local DAO
            // pick this up below.
            assertEquals(70, u.bao, 1e-9);
        }
        View header = drawerHeader(home);
        host.until(() -> "70".equals(((TextView) header.findViewById(R.id.tv_balance)).getText().toString()));
        assertFalse(UserInfoDao.getInstance().getById(5001).isNeed_pay_credit());
    }

    @Test
    public void afterPayCreditBeyondTheBalanceGoesOnlineAndEndsUnpaid() {
        Activity pay = afterPay(130);
        // A credit of 130 against a balance of 100 leaves 30 to pay online, so the pay-type
        // choices stay visible.
        pay.findViewById(R.id.cb_balance).performClick();
        assertEquals("30", text(pay, R.id.tv_need_pay));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_pay_type_container).getVisibility());
        pay.findViewById(R.id.bt_submit).performClick();
        host.until(() -> "您已经取消了支付".equals(toast()));
        synchronized (state) {
            State.Charge asked = state.charges.values().iterator().next();
            // Only the 30 remainder is asked as an order. Since the payment is cancelled, neither
            // the credit nor the balance is touched, not even the part the balance would have
            // covered.
            assertEquals(30, asked.cash, 1e-9);
            assertFalse(asked.paid);
            assertEquals(130, state.users.get(5001L).after_pay_credit, 1e-9);
            assertEquals(100, state.users.get(5001L).bao, 1e-9);
        }
        assertEquals(AfterPayActivity.class, host.top().getClass());
    }

    @Test
    public void payBackIsRefusedWhenTheServerBalanceNoLongerCoversIt() {
        Activity pay = afterPay(30);
        pay.findViewById(R.id.cb_balance).performClick();
        synchronized (state) {
            state.users.get(5001L).bao = 20;   // spent elsewhere meanwhile
        }
        pay.findViewById(R.id.bt_submit).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog closing marks the server's answer. The refusal keeps the user on the
        // pay screen with the server's figures unchanged.
        host.until(() -> !loading.isShowing());
        assertEquals(AfterPayActivity.class, host.top().getClass());
        synchronized (state) {
            assertEquals(30, state.users.get(5001L).after_pay_credit, 1e-9);
            assertEquals(20, state.users.get(5001L).bao, 1e-9);
        }
    }

    // ---------------------------------------------------------------- jifen (48, 49)

    @Test
    public void jifenAndItsHistoryPageByPage() {
        synchronized (state) {
            // Twelve records whose last argument runs -1 to -12. The newest, -12, shows on the
            // first page of 10, and the seed's +500 comes on a later page.
            for (int i = 1; i <= 12; i++) {
                state.addJifen(5001, 5, -i);
            }
        }
        Activity jifen = open(personalCentre(), R.id.ll_jifen, JifenActivity.class);
        // 500 is the seed user's jifen.
        assertEquals("500", text(jifen, R.id.tv_jifen));
        Activity records = open(jifen, R.id.ll_jifen_record, JifenRecordActivity.class);
        until(records, "兑换成余额");
        RecyclerView list = records.findViewById(R.id.rv_record);
        assertEquals(10, list.getAdapter().getItemCount());
        watchRows(list);
        assertTrue(screen(records).contains("-12"));
        scrollUntil(records, R.id.rv_record, "+500");
        scrollToTheEnd(records, R.id.rv_record, "没有更多积分记录了");
    }

    // ---------------------------------------------------------------- fanpiao (50)

    @Test
    public void fanpiaoPageByPageWithDescriptionAndUnreadMarkCleared() {
        synchronized (state) {
            State.Coupon general = state.coupons.get(3002L);
            // Nineteen more coupons for user 5001 copy seed coupon 3002's condition and validity.
            // With the seed coupons this fills the first page of 20 and pushes the expired seed
            // coupon to page 2.
            for (int i = 0; i < 19; i++) {
                State.Coupon c = new State.Coupon();
                c.id = 3100 + i;
                c.uid = 5001;
                c.price = 1;
                c.alt_condition = general.alt_condition;
                c.from_time = general.from_time;
                c.to_time = general.to_time;
                state.coupons.put(c.id, c);
            }
        }
        Activity centre = personalCentre();
        // The seed user starts with unread coupons, so the centre shows its mark before the list
        // is opened.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.v_fanpiao_attention).getVisibility());
        Activity fanpiao = open(centre, R.id.ll_fanpiao, FanpiaoActivity.class);
        until(fanpiao, "在湘味小厨消费满20元可用");
        RecyclerView list = fanpiao.findViewById(R.id.rv_fanpiao);
        assertEquals(20, list.getAdapter().getItemCount());
        watchRows(list);
        // Tapping a row opens its description dialog, which must be dismissed before scrolling on.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.step();
        Dialog desc = ShadowDialog.getLatestDialog();
        assertTrue(screen(desc), screen(desc).contains("满20元可用"));
        desc.dismiss();
        scrollUntil(fanpiao, R.id.rv_fanpiao, "在湘味小厨消费满50元可用");   // the expired one, on page 2
        host.until(() -> centre.findViewById(R.id.v_fanpiao_attention).getVisibility() == View.GONE);   // read's answer
        synchronized (state) {
            assertEquals(0, state.users.get(5001L).unread_coupon_num);
        }
        fanpiao.onBackPressed();
        assertEquals(PersonalInfoActivity.class, host.step().getClass());
    }

    @Test
    public void emptyListsSaySoAndTheInviteRowNeedsInviteInfo() {
        synchronized (state) {
            // Clearing the jifen log and coupons gives empty first pages, and a null invite_info
            // hides the invite row.
            state.jifenLog.clear();
            state.coupons.clear();
            state.users.get(5001L).invite_info = null;
        }
        Activity centre = personalCentre();
        assertEquals(View.GONE, centre.findViewById(R.id.ll_invite_friend_container).getVisibility());
        Activity jifen = open(centre, R.id.ll_jifen, JifenActivity.class);
        Activity records = open(jifen, R.id.ll_jifen_record, JifenRecordActivity.class);
        until(records, "您还没有积分记录");
        // Backing out of both screens returns to the centre, which is reused to open the fanpiao
        // screen.
        records.onBackPressed();
        jifen.onBackPressed();
        assertEquals(PersonalInfoActivity.class, host.step().getClass());
        Activity fanpiao = open(centre, R.id.ll_fanpiao, FanpiaoActivity.class);
        until(fanpiao, "您还木有饭票哦~");
    }

    // ---------------------------------------------------------------- member (51, 52)

    @Test
    public void memberLevelHowToGrowAndPrivileges() {
        Activity member = open(personalCentre(), R.id.ll_member, MemberCenterActivity.class);
        // The seed growth value of 150 is expected to show the level-1 badge drawable.
        assertEquals("150", text(member, R.id.tv_user_value));
        assertEquals(R.drawable.ic_level_v1,
                shadowOf(member.findViewById(R.id.iv_user_level).getBackground()).getCreatedFromResId());
        member.findViewById(R.id.iv_how_grow_up).performClick();
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && screen(ShadowDialog.getLatestDialog()).contains("需要成长值"));   // after the loading dialog
        Dialog grow = ShadowDialog.getLatestDialog();
        // The how-to-grow dialog lists the levels with the value each needs, e.g. V3 at 1000.
        assertTrue(screen(grow), screen(grow).contains("V3") && screen(grow).contains("1000"));
        grow.dismiss();
        member.findViewById(R.id.tv_rule).performClick();
        host.step();
        Dialog rule = ShadowDialog.getLatestDialog();
        // The rule dialog must be a new dialog, and its text arrives only with the server's
        // answer.
        assertNotSame(grow, rule);
        host.until(() -> screen(rule).contains("80积分兑换1元余额"));
        assertTrue(screen(rule).contains("V2"));
    }

    @Test
    public void growthValueHistoryPageByPage() {
        synchronized (state) {
            for (int i = 1; i <= 20; i++) {
                // Twenty records fill page one with "评价20" first, and the seed's "下单" row falls to
                // page 2.
                state.addValue(5001, "评价" + i, i);
            }
        }
        Activity member = open(personalCentre(), R.id.ll_member, MemberCenterActivity.class);
        Activity values = menu(member, R.id.action_user_value_record, UserValueActivity.class);
        until(values, "评价20");
        RecyclerView list = values.findViewById(R.id.rv_record);
        assertEquals(1 + 20, list.getAdapter().getItemCount());   // title row + page
        watchRows(list);
        scrollUntil(values, R.id.rv_record, "下单");
        scrollToTheEnd(values, R.id.rv_record, "没有更多成长值记录了");
    }

    // ---------------------------------------------------------------- invite (53)

    @Test
    public void inviteFriendsShowsCodeAndRewards() {
        Activity invite = open(personalCentre(), R.id.ll_invite_friend, InviteFriendActivity.class);
        // Code and description come from the seed user's invite_info, and the invited friend shows
        // with a masked phone number.
        assertEquals("INV5001", text(invite, R.id.tv_invite_code));
        assertEquals("邀请好友注册，双方各得5元饭票", text(invite, R.id.tv_invite_desc));
        until(invite, "138****0003");
        assertTrue(screen(invite).contains("5元饭票"));
        // The no-record text stays hidden because the seed has an invited friend.
        assertEquals(View.GONE, invite.findViewById(R.id.tv_no_record).getVisibility());
    }
}

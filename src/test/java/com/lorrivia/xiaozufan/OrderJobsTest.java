/*
 * Tests the order screens against the stub server: today's orders and the history, paying online,
 * order details, cancelling, rating and the user's reviews. Before every test, 张三 (user 5001) logs
 * in through LoginTask and is cached, with the guide skipped and group 1 chosen, so launching
 * leads to the home page. Orders are placed directly through AddCartTask and CreateOrderTask, as
 * the cart screen would place them. Tests then adjust the server's State under its lock to move
 * times, add past orders or add reviews. The app is driven from the home drawer into 我的订单 or the
 * reviews, and checks are made on the screen text, on toasts, and on the server state afterwards.
 */
package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrivia.xiaozufan.activity.FoodCommentActivity;
import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.MyOrderActivity;
import com.lorrivia.xiaozufan.activity.OrderDetailActivity;
import com.lorrivia.xiaozufan.activity.OrderPayActivity;
import com.lorrivia.xiaozufan.activity.PraiseFoodActivity;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.AddCartTask;
import com.lorrivia.xiaozufan.task.CreateOrderTask;
import com.lorrivia.xiaozufan.task.LoginTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.State;
import stub.server.StubServer;

/** Jobs 27-33: today's orders and the history, paying, details, cancelling, rating, and my reviews. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * A new instance per test, so every test starts with its own host.
     */
    private final AppHost host = new AppHost();
    private StubServer server;
    /**
     * The stub server's data; every test reads or writes it while holding its lock.
     */
    private State state;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        state = server.getState();
        // Skips the guide and chooses group 1, so the splash goes to the home page.
        UserSession.getInstance().setShowGuide(false);
        UserSession.getInstance().setGroupId(1);
        Answer<UserInfoDTO> login = new Answer<>();   // 张三 logs in as the login screen does
        LoginTask.loginWithPassword(AppContext.getInstance().getRequestQueue(), "13800000001", "1234", login);
        // Blocks until the login callback has run.
        TestSupport.waitFor(() -> login.done);
        UserSession.getInstance().setUserId(login.res.getId());
        UserInfoDao.getInstance().insert(login.res);
    }

    @Test
    public void todaysOrdersShowPaidAndUnpaidNewestFirst() {
        // The cash-on-delivery order is moved a minute back, so there must be room for that before
        // today's start.
        assumeTrue("a minute of today before the orders", State.now() - State.todayStart() > 120);
        // Pay type 0 is cash on delivery, type 1 pays online.
        long cod = order(1008, 0, "少放辣");
        order(2001, 1, "");
        synchronized (state) {
            state.orders.get(cod).do_time -= 60;   // the cash-on-delivery order came a minute earlier
        }
        View today = page(openMyOrders(), 0);
        host.until(() -> text(today).contains("待支付"));
        String list = text(today);
        // Newest first: the online 川香阁 order is newer than the 湘味小厨 order that was moved back.
        assertTrue(list, list.indexOf("川香阁") < list.indexOf("湘味小厨"));
        // ￥38 is 剁椒鱼头 (food 1008) and ￥12 is the 川香阁 dish (food 2001), each ordered once.
        assertTrue(list, list.contains("下单成功") && list.contains("合计￥38") && list.contains("合计￥12"));
    }

    @Test
    public void historyLoadsPageByPageWhileScrolling() {
        synchronized (state) {
            for (int i = 0; i < 24; i++) {   // with the seed's order 70001: 25 orders of earlier days, 20 a page
                // Order i lies i + 60 hours before today's start, so each falls on an earlier day;
                // i = 0 is 60 hours back and i = 23 is 83 hours back.
                long when = State.todayStart() - 3600L * (i + 60);
                State.Order o = state.newOrder(5001, 1, 102, when);
                state.addLine(o, List.of(2007L), 1, when);
                o.state = "placed";
                o.placed = true;
                o.do_time = when;
            }
        }
        Activity orders = openMyOrders();
        View history = page(orders, 1);
        RecyclerView list = history.findViewById(R.id.rv_order);
        // The first page holds 20 of the 25 orders.
        host.until(() -> list.getAdapter().getItemCount() == 20);
        assertTrue(text(history).contains("川香阁"));
        host.until(() -> {   // scrolls on until page 2 has come
            list.scrollBy(0, 100000);
            return list.getAdapter().getItemCount() == 25;
        });
        // The history tab is fragment 1; its private canLoadMore flag is read by reflection to see
        // that paging has stopped.
        Object tab = ((FragmentActivity) orders).getSupportFragmentManager().getFragments().get(1);
        host.until(() -> {   // page 3 is empty: no more pages
            list.scrollBy(0, 100000);
            return !(Boolean) ReflectionHelpers.getField(tab, "canLoadMore");
        });
        assertEquals(25, list.getAdapter().getItemCount());
        assertTrue(text(list.getChildAt(list.getChildCount() - 1)).contains("湘味小厨"));   // 70001, the oldest
    }

    @Test
    public void anUnpaidOrderIsPaidOnlineBeforeItExpiresAndStaysUnpaidHere() {
        long pid = order(2001, 1, "");
        View today = page(openMyOrders(), 0);
        host.until(() -> text(today).contains("去支付"));
        today.findViewById(R.id.tv_to_pay).performClick();
        Activity pay = host.step();
        assertEquals(OrderPayActivity.class, pay.getClass());
        TextView left = pay.findViewById(R.id.tv_pay_last_time);
        String first = left.getText().toString();
        // Fifteen minutes to pay, so right after opening, the countdown reads 15:00 or 14:xx.
        assertTrue(first, first.matches("支付剩余时间:1[45]:\\d\\d"));
        assertTrue(text(pay.findViewById(R.id.ll_pay_online_info)).contains("1个商家"));
        assertEquals("12", ((TextView) pay.findViewById(R.id.tv_need_pay)).getText().toString());
        // Two seconds on the main looper must change the countdown text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(first.equals(left.getText().toString()));   // counting down
        pay.findViewById(R.id.ll_pay_wx).performClick();
        // Robolectric has no WeChat installed, so choosing it only shows this toast.
        assertEquals("您还没有安装微信，请先下载微信客户端", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.bt_submit).performClick();   // Alipay, the order's own way
        // Here the Alipay attempt ends in the cancelled-payment toast, and the pay screen stays on
        // top.
        host.until(() -> "您已经取消了支付".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(pay, host.top());
        synchronized (state) {
            // Leaving payment does not change the order on the server.
            assertEquals("unpaid", state.orders.get(pid).state);
        }
    }

    @Test
    public void orderDetailsShowItemsPromotionsSumsAddressRemarkAndStatus() {
        order(1008, 0, "少放辣");   // 剁椒鱼头 38, cash on delivery: 满30送酸梅汤一杯
        View today = page(openMyOrders(), 0);
        host.until(() -> text(today).contains("湘味小厨"));
        Activity detail = openRow(today, 0);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        String screen = text(detail.getWindow().getDecorView());
        // The details expected from the stub's seed data for this order: items, promotion, payment
        // way, contact, address, remark and delivery time.
        for (String shown : new String[] {"下单成功", "湘味小厨", "剁椒鱼头", "1份", "￥38", "满30送酸梅汤一杯", "餐到付款",
                "张三", "13800000001", "望京SOHO T1A座1单元3层301", "少放辣", "11:30"}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
        // A cash-on-delivery order can be cancelled but has nothing to pay.
        assertTrue(detail.findViewById(R.id.bt_cancel_order).isShown());
        assertFalse(detail.findViewById(R.id.bt_pay).isShown());
        detail.findViewById(R.id.iv_shop_phone).performClick();   // the shop's two numbers to choose from
        assertEquals(2, ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_phone)).getChildCount());
    }

    @Test
    public void cancelledOrdersShowSoInTodaysListAndInTheHistory() {
        long pid = order(2001, 1, "");
        Activity orders = openMyOrders();
        View today = page(orders, 0);
        host.until(() -> text(today).contains("去支付"));
        Activity detail = openRow(today, 0);
        // An unpaid online order's details show the pay countdown.
        assertTrue(text(detail.getWindow().getDecorView()).contains("支付剩余时间"));
        detail.findViewById(R.id.bt_cancel_order).performClick();
        host.until(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消", ((TextView) detail.findViewById(R.id.tv_order_status)).getText().toString());
        assertFalse(detail.findViewById(R.id.bt_pay).isShown());
        detail.finish();
        host.step();
        // Today's list reflects the cancellation after returning to it from the details.
        assertTrue(text(today).contains("已取消") && !text(today).contains("去支付"));

        View history = page(orders, 1);
        // The history's first row is the seed order 70001 from an earlier day.
        host.until(() -> text(history).contains("湘味小厨"));
        detail = openRow(history, 0);
        detail.findViewById(R.id.bt_cancel_order).performClick();
        host.until(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        detail.finish();
        host.step();
        assertTrue(text(history).contains("已取消"));
        synchronized (state) {
            assertEquals("cancelled", state.orders.get(pid).state);
            assertEquals("cancelled", state.orders.get(70001L).state);
        }
    }

    @Test
    public void aDeliveredOrderIsRatedAndTheReviewShown() {
        View history = page(openMyOrders(), 1);
        host.until(() -> text(history).contains("湘味小厨"));
        Activity detail = openRow(history, 0);
        detail.findViewById(R.id.bt_praise).performClick();
        Activity praise = host.step();
        assertEquals(PraiseFoodActivity.class, praise.getClass());
        ((RatingBar) praise.findViewById(R.id.rb_food)).setRating(4);
        ((RatingBar) praise.findViewById(R.id.rb_service)).setRating(5);
        // Four stars for the food shows the label 好.
        assertEquals("好", ((TextView) praise.findViewById(R.id.tv_comment_food)).getText().toString());
        ((ViewGroup) praise.findViewById(R.id.fl_foods)).getChildAt(0).performClick();   // 剁椒鱼头
        ((EditText) praise.findViewById(R.id.et_content)).setText("鱼头很新鲜");
        praise.findViewById(R.id.bt_submit).performClick();
        Activity reviews = host.until(() -> host.top() instanceof FoodCommentActivity);
        host.until(() -> text(reviews.getWindow().getDecorView()).contains("鱼头很新鲜"));
        String screen = text(reviews.getWindow().getDecorView());
        assertTrue(screen, screen.contains("湘味小厨") && screen.contains("4分") && screen.contains("剁椒鱼头"));
        // Once the order has been rated, its details no longer offer a rating.
        assertEquals(View.GONE, detail.findViewById(R.id.bt_praise).getVisibility());
        synchronized (state) {
            assertTrue(state.orders.get(70001L).is_praise);
            // Tapping 剁椒鱼头 while rating brings food 1008's like count to 23.
            assertEquals(23, state.foods.get(1008L).get("zan").getAsInt());
        }
    }

    @Test
    public void myReviewsAndTheShopsRepliesLoadPageByPage() {
        synchronized (state) {
            // 21 reviews by user 5001: one more than the 20 that fill a page.
            for (int i = 1; i <= 21; i++) {
                State.Comment c = new State.Comment();
                c.uid = 5001;
                c.shopName = "川香阁";
                c.food_feedback = c.service_feedback = 5;
                c.feedback_content = "第" + i + "次好评";
                state.comments.add(c);
            }
            Map<String, String> reply = new HashMap<>();
            reply.put("feedback_content", "谢谢惠顾");
            // Index 20 is the last review added, 第21次好评, and it gets the shop's reply.
            state.comments.get(20).replyList.add(reply);   // the newest, shown first
        }
        ((RecyclerView) home().findViewById(R.id.rv_drawer)).findViewHolderForAdapterPosition(0).itemView.performClick();
        host.step().findViewById(R.id.ll_praise).performClick();
        Activity reviews = host.step();
        assertEquals(FoodCommentActivity.class, reviews.getClass());
        RecyclerView list = reviews.findViewById(R.id.rv_record);
        // The first page holds 20 reviews, with the newest (and its reply) at the top.
        host.until(() -> list.getAdapter().getItemCount() == 20);
        String first = text(list.getChildAt(0));
        assertTrue(first, first.contains("第21次好评") && first.contains("谢谢惠顾"));
        host.until(() -> {   // scrolls on until the pages run out
            list.scrollBy(0, 100000);
            return "没有更多记录了".equals(ShadowToast.getTextOfLatestToast());
        });
        // Paging stops with all 21 reviews loaded.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void todaysTabRetriesAFailedLoadAndTellsWhenThereAreNoOrders() {
        Activity home = home();
        // Stopping the server and reporting no active network makes the today tab show its
        // no-network view.
        server.stop();
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        ((RecyclerView) home.findViewById(R.id.rv_drawer)).findViewHolderForAdapterPosition(2).itemView.performClick();
        View today = page(host.step(), 0);
        assertEquals(View.VISIBLE, today.findViewById(R.id.ll_no_network).getVisibility());
        // The network is back, but the server is still down, so the refresh ends in a load
        // failure.
        shadowOf(manager).setActiveNetworkInfo(connected);
        today.findViewById(R.id.tv_refresh).performClick();
        host.until(() -> text(today).contains("加载失败"));
        assertEquals(View.GONE, today.findViewById(R.id.ll_no_network).getVisibility());
        // A new server with only the seed data, whose one order is on an earlier day, so today's
        // list comes back empty.
        TestSupport.freshServer();
        today.findViewById(R.id.rl_block).performClick();
        host.until(() -> text(today).contains("您还没有订单，快去下个单吧~！"));
    }

    @Test
    public void anOrderPastItsPayTimeCanNoLongerBePaid() {
        assumeTrue("16 minutes of today before the order", State.now() - State.todayStart() > 17 * 60);
        order(2001, 1, "");
        synchronized (state) {
            // Moves the only pay group's start 16 minutes back, past the 15 minutes allowed.
            state.payGroups.values().iterator().next().ctime -= 16 * 60;   // 15 minutes to pay
        }
        View today = page(openMyOrders(), 0);
        host.until(() -> text(today).contains("川香阁"));
        // An order past its pay time shows as cancelled and cannot be paid.
        assertTrue(text(today).contains("已取消") && !text(today).contains("去支付"));
        Activity detail = openRow(today, 0);
        assertEquals("已取消", ((TextView) detail.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.bt_pay).getVisibility());
    }

    @Test
    public void aRatingNeedsBothStarsAndKeepsTheCommentTo100Characters() {
        View history = page(openMyOrders(), 1);
        host.until(() -> text(history).contains("湘味小厨"));
        openRow(history, 0).findViewById(R.id.bt_praise).performClick();
        Activity praise = host.step();
        // Submitting without stars is refused; after the food score, the service score is asked
        // for.
        praise.findViewById(R.id.bt_submit).performClick();
        assertEquals("请给菜品口味打分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) praise.findViewById(R.id.rb_food)).setRating(3);
        praise.findViewById(R.id.bt_submit).performClick();
        assertEquals("请给送餐服务打分", ShadowToast.getTextOfLatestToast());
        EditText content = praise.findViewById(R.id.et_content);
        // Enters 120 characters; the field keeps the first 100 and shows a toast.
        content.setText(new String(new char[120]).replace('\0', '好'));
        assertEquals(100, content.getText().length());
        assertEquals("最多只能输入100个字", ShadowToast.getTextOfLatestToast());
        // Gives a submit time to reach the server, and none must have been made.
        host.run(300);
        synchronized (state) {
            assertTrue(state.comments.isEmpty());
        }
    }

    @Test
    public void aTallFoodTagWrapsRightUnderTheRowAboveIt() {
        View history = page(openMyOrders(), 1);
        host.until(() -> text(history).contains("湘味小厨"));
        openRow(history, 0).findViewById(R.id.bt_praise).performClick();
        ViewGroup foods = host.step().findViewById(R.id.fl_foods);
        foods.removeAllViews();
        for (int height : new int[] {20, 20, 60}) {   // two short tags, then a tall one on the next row
            foods.addView(new View(foods.getContext()), new ViewGroup.LayoutParams(140, height));
        }
        // 300 px of content width: two 140 px tags fit on one row, and the third wraps onto the
        // next.
        int width = foods.getPaddingLeft() + 300 + foods.getPaddingRight();
        foods.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        foods.layout(0, 0, width, foods.getMeasuredHeight());
        View first = foods.getChildAt(0);
        View tall = foods.getChildAt(2);
        // The horizontal gap between tags; the tall tag's top must sit exactly this far below the
        // first row's bottom.
        int gap = foods.getChildAt(1).getLeft() - first.getRight();
        assertEquals(first.getBottom() + gap, tall.getTop());
        // The measured height ends at the tall tag plus bottom padding, so the row height follows
        // the tallest tag.
        assertEquals(tall.getBottom() + foods.getPaddingBottom(), foods.getMeasuredHeight());
    }

    /** Taps a row of an order list and returns the screen it opens. */
    private Activity openRow(View page, int row) {
        ((RecyclerView) page.findViewById(R.id.rv_order)).getChildAt(row).performClick();
        // Returns whatever the tap brought to the top.
        return host.step();
    }

    /** A tab of 我的订单 (0 today, 1 history), brought to the front. */
    private View page(Activity orders, int i) {
        ((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(i);
        host.step();
        // Fragments are in tab order, so index i is the page of tab i.
        return ((FragmentActivity) orders).getSupportFragmentManager().getFragments().get(i).getView();
    }

    /** The app from its start, up to the home page. */
    private Activity home() {
        host.launch();
        // Waits out the splash until the home page is on top.
        return host.until(() -> host.top() instanceof HomePageActivity);
    }

    /** The home page, then 我的订单 in the drawer. */
    private Activity openMyOrders() {
        RecyclerView drawer = home().findViewById(R.id.rv_drawer);
        // Drawer row 2 opens 我的订单, as the check on MyOrderActivity below confirms.
        drawer.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity orders = host.step();
        assertEquals(MyOrderActivity.class, orders.getClass());
        return orders;
    }

    /** One dish into 张三's cart, then that shop checked out as the cart screen does; the order's pid. */
    private long order(long foodId, int payType, String remark) {
        Answer<AddCartTask.ResDTO> added = new Answer<>();
        // Adds one of the dish (foodId:1) to user 5001's cart.
        new AddCartTask(AppContext.getInstance().getRequestQueue(), 5001, foodId + ":1", 0, 1, added);
        TestSupport.waitFor(() -> added.done);
        long pid = 0;
        synchronized (state) {
            // Picks the pid of the order the server keeps in the cart state; if there are several,
            // the last one iterated wins.
            for (State.Order o : state.orders.values()) if ("cart".equals(o.state)) pid = o.pid;
        }
        Answer<CreateOrderTask.ResDTO> made = new Answer<>();
        new CreateOrderTask.Builder(AppContext.getInstance().getRequestQueue()).setLoginUserId(5001)
                .setOrderId("" + pid).setGroupId(1).setPayType(payType).setDeliveryTime(pid + ":1.1")
                .setBeizhu(remark.isEmpty() ? "" : pid + ":-:" + remark).build(made);
        TestSupport.waitFor(() -> made.done);
        // 200 means the server created the order.
        assertEquals(200, made.res.getResultNum());
        return pid;
    }

    private static String text(View v) {
        return AppHost.dump(v);
    }

    /** A task's answer. */
    private static class Answer<T> implements TaskCallback<T> {
        T res;
        boolean done;

        @Override
        public void success(T info) {
            res = info;
            done = true;
        }

        @Override
        public void fail(T info) {
            done = true;
        }
    }
}

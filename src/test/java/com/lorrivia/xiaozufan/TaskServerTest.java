/*
 * Exercises the request tasks against the stub server's live State and, in one case, against a
 * queue with a canned answer. setUp fixes the time zone, resets through TestSupport and keeps both
 * the server's State and the app's shared RequestQueue. call() wraps a task's callback, waits for
 * it and hands back the success value, so each test reads as one call then assertions. Tests that
 * read or edit State do so inside synchronized (state).
 */
package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;
import com.lorrivia.xiaozufan.model.OrderInfoNeedPayDTO;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.model.TimeStamp;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.AddCartTask;
import com.lorrivia.xiaozufan.task.ChangeMsgStatusTask;
import com.lorrivia.xiaozufan.task.CreateOrderTask;
import com.lorrivia.xiaozufan.task.GetFoodInShop;
import com.lorrivia.xiaozufan.task.GetOrderInfoTask;
import com.lorrivia.xiaozufan.task.GetShopTask;
import com.lorrivia.xiaozufan.task.LoginTask;
import com.lorrivia.xiaozufan.task.ParamsRequest;
import com.lorrivia.xiaozufan.task.QueryCartTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Consumer;

import stub.server.State;
import stub.server.StubServer;

/** The tasks' rules against the server stand-in (and a few answers it never gives): joining, fallback parsing, flattening, merging, refusals. */
@RunWith(RobolectricTestRunner.class)
public class TaskServerTest {
    /**
     * The stub server's data, read and changed by tests only while holding its monitor.
     */
    private State state;
    private RequestQueue queue;

    @Before
    public void setUp() {
        // 设备在北京时间 (应用在首个答复后也自行设为 GMT+8; 订单时间 ctime 按此解析)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        StubServer server = TestSupport.setUp();
        state = server.getState();
        // Tasks built here go through the app's own queue rather than a private one.
        queue = AppContext.getInstance().getRequestQueue();
    }

    /** Runs a task and returns what reached its callback's success. */
    private static <T> T call(Consumer<TaskCallback<T>> task) {
        // Holds either the success value or the marker string "fail"; only the first entry is
        // read.
        final List<Object> got = new ArrayList<>();
        task.accept(new TaskCallback<T>() {
            @Override
            public void success(T info) {
                got.add(info);
            }

            @Override
            public void fail(T info) {
                // fail also receives a T, but it is recorded as the marker so it can be told apart
                // from a success.
                got.add("fail");
            }
        });
        // Blocks until either callback has added its entry.
        TestSupport.waitFor(() -> !got.isEmpty());
        // A fail callback ends the test here, so callers only ever see successes; a refused login
        // still counts as success as long as it reaches success().
        assertFalse("task failed", "fail".equals(got.get(0)));
        @SuppressWarnings("unchecked")
        T result = (T) got.get(0);
        return result;
    }

    /** A queue that answers every request with this body: an answer the stand-in never gives. */
    private static RequestQueue answering(String body) {
        RequestQueue canned = new RequestQueue(new NoCache(), request -> new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
        canned.start();
        return canned;
    }

    private void addCart(long owner, String foods) {
        // Asserting 200 here makes a failed add stop the test during setup rather than later.
        AddCartTask.ResDTO res = call(cb -> new AddCartTask(queue, owner, foods, 0, 1, cb));
        assertEquals(200, res.getResultNum());
    }

    /**
     * Scans the orders for one still in "cart" state that belongs to owner at shop bid and returns
     * its pid; the lock is held because the server changes orders from its own thread. No match
     * throws.
     */
    private long cartOf(long owner, long bid) {
        synchronized (state) {
            for (State.Order o : state.orders.values())
                if ("cart".equals(o.state) && o.uid == owner && o.bid == bid) return o.pid;
        }
        throw new AssertionError("no cart for shop " + bid);
    }

    @Test
    public void shopListJoinsCategoriesShopsHostsAndPromotions() {
        GetShopTask.ResShopDTO res = call(cb -> new GetShopTask(queue, 1, cb));
        GetShopTask.ResShopDTO.CategoryInfoDTO info = res.getResponse();
        FoodCategoryDTO hunsu = info.getCategoryList().get(0);
        assertEquals("荤素配", hunsu.getName());
        assertEquals(2, hunsu.getCcShops().size());
        ShopDTO xiangwei = hunsu.getCcShops().get(0);
        // The category's shop and the shop map keyed by id are the same object, so the list joins
        // shops rather than copying them.
        assertSame(info.getShopList().get(101L), xiangwei);
        assertEquals("饮品", info.getCategoryList().get(3).getName());
        assertEquals(1, info.getCategoryList().get(3).getCcShops().size());   // 只有湘味小厨有饮品
        assertEquals(1, xiangwei.getShop_host().getHid());
        assertEquals(15.0, xiangwei.getShop_host().getP2(), 1e-9);
        assertEquals(2, xiangwei.getShop_host().getTime_list().get("2").getCcId());
        assertEquals("save_money", xiangwei.getCcPromotions().get(0).getPromotionType());
        assertEquals("send_food", xiangwei.getCcPromotions().get(1).getPromotionType());
        assertTrue(info.getShopList().get(102L).getCcPromotions().isEmpty());

        // A group with no data still reaches success, carrying 40004 and a null response.
        GetShopTask.ResShopDTO none = call(cb -> new GetShopTask(queue, 99, cb));
        assertEquals(40004, none.getResultNum());
        assertNull(none.getResponse());
    }

    @Test
    public void foodsOfAHunsuCategoryFallBackToTheZixuanShape() {
        // Shop 101's answer parses as the plain food list.
        BaseResDTO list = call(cb -> new GetFoodInShop(queue, 1, 101, "a", cb));
        assertTrue(list instanceof GetFoodInShop.ResFoodDTO);
        assertEquals("荤菜", ((GetFoodInShop.ResFoodDTO) list).getResponse().get(0).getCname());

        // Shop 102's answer does not fit that shape and comes back as the zixuan form instead.
        BaseResDTO zixuan = call(cb -> new GetFoodInShop(queue, 1, 102, "a", cb));
        assertTrue(zixuan instanceof GetFoodInShop.ResZixuanFoodDTO);
        GetFoodInShop.ResZixuanFoodDTO.FoodListDTO foods = ((GetFoodInShop.ResZixuanFoodDTO) zixuan).getResponse();
        assertEquals("主食", foods.getCatex().get(0).getCname());
        // The zixuan food map is keyed by price tier as a string, "12" and "15" here.
        assertEquals(2, foods.getFood().get("12").size());   // 12元档: 水煮牛肉, 回锅肉
        assertEquals("辣子鸡", foods.getFood().get("15").get(0).getFname());
    }

    @Test
    public void cartOfATempUserIsMergedAndFlattenedWithPromotionsAndCoupons() {
        addCart(900001, "1005:1-1001:1-1003:1");   // 荤素配: 米饭 + 宫保鸡丁 + 清炒时蔬
        addCart(900001, "1008:1");                 // 剁椒鱼头
        addCart(900001, "2007:1");                 // 川香阁 毛血旺
        // Queries as login user 5001 with temp user 900001, so the temp user's carts are read on
        // that user's behalf.
        QueryCartTask.ResPayOrderDTO res = call(cb -> QueryCartTask.query(queue, 5001, 900001, 1, 1, 1, cb));
        QueryCartTask.ResPayOrderDTO.ResOrderWrapDTO cart = res.getResponse();
        List<PayOrderDTO> orders = cart.getOrder();
        // Two orders, one per shop: the two adds to shop 101 end up in one order.
        assertEquals(2, orders.size());
        assertEquals(3, cart.getQuantity());
        PayOrderDTO xiangwei = orders.get(0);
        assertEquals("湘味小厨", xiangwei.getShop_name());
        assertEquals(5001, xiangwei.getUid());   // 登录后临时用户的购物车归到用户
        // Only shop 101 has a promotion, worth 3.0; shop 102's order has 0.0 and an empty list.
        assertEquals(3.0, xiangwei.getaSaveMoney(), 1e-9);
        assertEquals(2, xiangwei.getaPromotionList().size());
        assertEquals(0.0, orders.get(1).getaSaveMoney(), 1e-9);
        assertTrue(orders.get(1).getaPromotionList().isEmpty());
        // The getters flatten on demand; calling them again must not append the same orders or
        // promotions a second time.
        assertEquals(2, cart.getOrder().size());   // 再取一次: 订单和优惠不重复添加
        assertEquals(2, xiangwei.getaPromotionList().size());

        // Coupons are grouped under the shop id as a string, or under "host" for the general kind.
        TreeMap<String, List<FanpiaoDTO>> coupons = cart.getCoupon();
        assertEquals("湘味小厨", coupons.get("101").get(0).getShopName());
        assertEquals("通用饭票", coupons.get("host").get(0).getShopName());
        assertEquals(2, coupons.size());
    }

    @Test
    public void todaysPaidAndUnpaidOrdersAreMergedNewestFirst() {
        // Skips the test in the first 180 s of the day, because one order is back-dated 120 s and
        // both must still count as today.
        assumeTrue("two minutes of today before the orders", State.now() - State.todayStart() > 180);
        addCart(5001, "2007:1");
        long unpaidPid = cartOf(5001, 102);
        // Pay type 1 with 100 points produces pay info and leaves the order unpaid; the delivery
        // time names the order by its pid.
        CreateOrderTask.ResDTO online = call(cb -> new CreateOrderTask.Builder(queue).setLoginUserId(5001)
                .setOrderId("" + unpaidPid).setGroupId(1).setPayType(1).setJifen2Money(100)
                .setDeliveryTime(unpaidPid + ":1.2").build(cb));
        assertNotNull(online.getResponse().getPayInfo());
        addCart(5001, "1008:1");
        long paidPid = cartOf(5001, 101);
        // Pay type 0 settles the order at once.
        CreateOrderTask.ResDTO cash = call(cb -> new CreateOrderTask.Builder(queue).setLoginUserId(5001)
                .setOrderId("" + paidPid).setGroupId(1).setPayType(0)
                .setDeliveryTime(paidPid + ":1.2").build(cb));
        assertEquals(200, cash.getResultNum());
        synchronized (state) {
            // Back-dates the first pay group by 120 s, which the inline note takes to be the
            // unpaid one, so the paid order is newer.
            state.payGroups.values().iterator().next().ctime -= 120;   // 待支付的早两分钟下单
        }

        // The second argument picks the period: 0 here for today, 1 further down for history.
        GetOrderInfoTask.ResOrderDTO res = call(cb -> new GetOrderInfoTask(queue, 5001, 0, 0, cb));
        FinalOrderDTO paid = res.getResponse().getPay().get(0);
        assertEquals(1, res.getResponse().getPay().size());   // 前天的订单不在今日订单里
        assertEquals(paidPid, paid.getPid());
        assertEquals(FinalOrderDTO.ORDER_TODAY, paid.getCcOrderType());
        // Paid in cash, so only the send-food promotion is listed.
        assertEquals("满30送酸梅汤一杯", paid.getaPromotionList().get(0).getPromotionContent());   // 货到付款: 无在线满减
        UnpayOrderInfoDTO unpay = res.getResponse().getUnpay().get(0);
        OrderInfoNeedPayDTO needPay = unpay.getOrder_info().getOrderInfo();
        assertEquals(unpaidPid, needPay.getCcPayorders().get(0).getPid());
        FinalOrderDTO shown = unpay.getOrder_info().getUnpay_show().get(0);
        // 100 points turn into 1.0 of money, booked on the single unpaid order.
        assertEquals(1.0, shown.getCcJifenMoney(), 1e-9);   // 只有一单时积分抵现记在这单上

        List<TimeStamp> merged = new ArrayList<>(res.getResponse().getPay());   // 如今日订单页: 合并后新的在前
        merged.addAll(res.getResponse().getUnpay());
        // The TimeStamp ordering puts newer first, so the paid order, 120 s newer, sorts ahead of
        // the unpaid one.
        Collections.sort(merged);
        assertSame(paid, merged.get(0));
        assertSame(unpay, merged.get(1));

        // History lists older paid orders and no unpaid ones.
        GetOrderInfoTask.ResOrderDTO history = call(cb -> new GetOrderInfoTask(queue, 5001, 1, 0, cb));
        assertEquals(FinalOrderDTO.ORDER_HISTORY, history.getResponse().getPay().get(0).getCcOrderType());
        assertTrue(history.getResponse().getUnpay().isEmpty());
    }

    @Test
    public void unpaidOrderWithExtendButNoPromotionsMapStillLoads() {
        // An unpaid entry whose extend object is empty and whose payorders is an empty object must
        // still parse.
        RequestQueue canned = answering("{\"resultNum\":200,\"response\":{\"pay\":[],\"unpay\":[{\"ctime\":\"2023-11-15 12:00:00\","
                + "\"order_info\":{\"orderInfo\":{\"payorders\":{}},\"unpay_show\":[{\"pid\":70002,\"extend\":{}}]}}]}}");
        GetOrderInfoTask.ResOrderDTO res = call(cb -> new GetOrderInfoTask(canned, 5001, 0, 0, cb));
        // Stops the canned queue's threads once its answer has arrived.
        canned.stop();
        assertEquals(70002, res.getResponse().getUnpay().get(0).getOrder_info().getUnpay_show().get(0).getPid());
    }

    @Test
    public void requestsGoOutWithoutThePhoneStatePermission() {
        // Robolectric's shadow revokes the phone-state permission; the request must still go out
        // and return 200.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        GetShopTask.ResShopDTO res = call(cb -> new GetShopTask(queue, 1, cb));
        assertEquals(200, res.getResultNum());
    }

    @Test
    public void failedLoginReachesTheCallbackWithItsResultNum() {
        // A wrong password still reaches success, carrying 15001, the message and an id of 0.
        UserInfoDTO wrong = call(cb -> LoginTask.loginWithPassword(queue, "13800000001", "9999", cb));
        assertEquals(15001, wrong.getResultNum());
        assertEquals("账号或密码错误", wrong.getResultMessage());
        assertEquals(0, wrong.getId());
    }

    @Test
    public void deleteTaskSendsItsParametersInTheQuery() {
        ChangeMsgStatusTask.ResDTO res = call(cb -> new ChangeMsgStatusTask(queue, 6001, 1, cb));
        assertEquals(200, res.getResultNum());
        assertEquals(Boolean.TRUE, res.getResponse());
        // The server has marked message 6001 read.
        synchronized (state) {
            assertEquals("Y", state.messages.get(6001L).read);
        }
    }

    @Test
    public void aWrongTokenIsRefusedAndChangesNothing() {
        final Map<String, String> params = new HashMap<>();
        params.put("mes_id", "6001");
        params.put("type", "1");
        params.put("request_date", AppContext.getRequestDate());
        // The token is built from a fixed old date while request_date is current, so the two do
        // not match.
        params.put("token", AppContext.getToken("20150101000000"));
        final List<String> got = new ArrayList<>();
        // Sent by hand with the same parameters the task would send; the listener stores the raw
        // body and an error stores null.
        queue.add(new ParamsRequest(Request.Method.DELETE, ApiUrls.MESSAGE_URL, got::add, error -> got.add(null)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
        TestSupport.waitFor(() -> !got.isEmpty());
        BaseResDTO res = JsonParser.fromJson(got.get(0), BaseResDTO.class);
        // Refused with 40003, and the message stays unread.
        assertEquals(40003, res.getResultNum());
        synchronized (state) {
            assertEquals("N", state.messages.get(6001L).read);
        }
    }
}

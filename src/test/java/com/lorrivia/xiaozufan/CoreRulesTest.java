/*
 * These tests check the core layer's rules under Robolectric, with the shared singletons reset
 * before each test. They cover the user and group cache round-trips and the cache keeping only one
 * user. They cover event delivery, de-duplication, posting to the main thread and removal of
 * handlers. They also cover how promotions are flattened and ordered, that shops are equal by bid,
 * that delivery times get their ids from their map keys, and that order promotions are read from
 * the htmlTag object.
 */
package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.PromotionDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.model.ShoppingTimeDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.GetOrderInfoTask;
import com.lorrivia.xiaozufan.task.GetShopTask;
import com.lorrivia.xiaozufan.task.GetShopTimeTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** The rules of the core layer: the cache, the event bus, and the tasks' sorting and merging. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void setUp() {
        // Runs before every test, so cache and event-handler registrations left by one test cannot
        // change the outcome of the next.
        TestSupport.resetSingletons();
    }

    @Test
    public void cacheStoresUserAndGroupAndKeepsOneUser() {
        UserInfoDTO first = new UserInfoDTO();
        first.setId(7);
        first.setTname("张三");
        first.setHid(3);
        first.setNeed_pay_credit(true);
        // After the insert, getById(7) returns the stored name, hid 3 and the need_pay_credit
        // flag, so all three fields survive the round-trip.
        UserInfoDao.getInstance().insert(first);
        UserInfoDTO read = UserInfoDao.getInstance().getById(7);
        assertEquals("张三", read.getTname());
        assertEquals(3, read.getHid());
        assertTrue(read.isNeed_pay_credit());

        read.setTname("李四");
        // Updating the row with the same id 7 replaces the stored name, and the next read sees 李四.
        UserInfoDao.getInstance().update(read);
        assertEquals("李四", UserInfoDao.getInstance().getById(7).getTname());

        UserInfoDTO second = new UserInfoDTO();
        second.setId(8);
        UserInfoDao.getInstance().insert(second);   // 清空用户表后插入
        // User 7 is gone once user 8 is inserted, so the user cache holds at most one user at a
        // time.
        assertNull(UserInfoDao.getInstance().getById(7));

        GroupInfoDTO group = new GroupInfoDTO();
        group.setId(3);
        group.setGroupName("望京SOHO");
        group.setLat(39.99);
        GroupInfoDao.getInstance().insert(group);
        GroupInfoDTO readGroup = GroupInfoDao.getInstance().getById(3);
        assertEquals("望京SOHO", readGroup.getGroupName());
        // The latitude is a double, so it is compared within a 1e-9 tolerance.
        assertEquals(39.99, readGroup.getLat(), 1e-9);
    }

    @Test
    public void eventsReachRegisteredHandlersOnTheMainThreadUntilRemoved() throws Exception {
        final List<Object[]> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        EventHandler handler = new EventHandler() {
            @Override
            public void payRes(Object... args) {
                got.add(args);
                threads.add(Thread.currentThread());
            }
        };
        EventHandler.Event[] events = {EventHandler.Event.payRes};
        EventHandler.addEventHandler(events, handler);
        // The same handler is registered twice for payRes, but the single entry in got after one
        // notify shows that it is delivered once.
        EventHandler.addEventHandler(events, handler);
        // Notifying on the test thread runs the handler at once, so got already has one entry
        // holding the arguments 2 and 0.
        EventHandler.notifyEvent(EventHandler.Event.payRes, 2, 0);
        assertEquals(1, got.size());
        assertEquals(2, got.get(0)[0]);
        assertEquals(0, got.get(0)[1]);

        // From a worker thread the notify is posted to the main looper instead of running in
        // place.
        Thread worker = new Thread(() -> EventHandler.notifyEvent(EventHandler.Event.payRes, 1, "6001", ""));
        worker.start();
        worker.join();
        assertEquals(1, got.size());   // posted, not yet run
        // Idling the main looper runs the posted call, and the recorded thread is the main
        // looper's own thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertEquals("6001", got.get(1)[1]);
        assertSame(Looper.getMainLooper().getThread(), threads.get(1));

        EventHandler.notifyEvent(EventHandler.Event.logout);   // another event: not delivered
        // After removal, payRes no longer reaches the handler, so got stays at 2 entries.
        EventHandler.removeEventHandler(events, handler);
        EventHandler.notifyEvent(EventHandler.Event.payRes, 2, 0);
        assertEquals(2, got.size());
    }

    @Test
    public void shopPromotionsAreFlattenedAndSortedByType() {
        // Promotions are nested as groups a, b and c, each holding numbered entries, which makes
        // four entries in all, given in the order coupon, other, save, food.
        ShopDTO shop = JsonParser.fromJson("{\"promotion\":{"
                + "\"a\":{\"1\":{\"promotionType\":\"send_coupon\",\"promotionContent\":\"送饭票\"}},"
                + "\"b\":{\"1\":{\"promotionType\":\"other\",\"promotionContent\":\"其他\"},"
                + "\"2\":{\"promotionType\":\"save_money\",\"promotionContent\":\"减5元\"}},"
                + "\"c\":{\"1\":{\"promotionType\":\"send_food\",\"promotionContent\":\"送饮料\"}}}}", ShopDTO.class);
        List<PromotionDTO> list = GetShopTask.getPromotionList(shop);
        assertEquals(4, list.size());
        // The result is ordered save_money, send_food, send_coupon, other, whatever order the JSON
        // gives them in.
        assertEquals("save_money", list.get(0).getPromotionType());
        assertEquals("send_food", list.get(1).getPromotionType());
        assertEquals("send_coupon", list.get(2).getPromotionType());
        assertEquals("other", list.get(3).getPromotionType());
        // A shop with no promotion data yields an empty list.
        assertTrue(GetShopTask.getPromotionList(new ShopDTO()).isEmpty());
    }

    @Test
    public void shopsWithTheSameBidAreOneInAHashSet() {
        Set<ShopDTO> shops = new HashSet<>();
        shops.add(JsonParser.fromJson("{\"bid\":101}", ShopDTO.class));
        // Two shops parsed separately with bid 101 collapse into one set element, so their equals
        // and hashCode agree for the same bid.
        shops.add(JsonParser.fromJson("{\"bid\":101}", ShopDTO.class));
        assertEquals(1, shops.size());
    }

    @Test
    public void deliveryTimesTakeTheirIdsFromTheirKeys() {
        TreeMap<String, ShoppingTimeDTO> times = new TreeMap<>(JsonParser.fromJsonToMap(
                "{\"12\":{\"list\":{\"3\":{\"order\":\"10:30\",\"delivery\":\"11:50\"}}}}",
                String.class, ShoppingTimeDTO.class));
        // Outer key "12" becomes ccId 12 and the nested list key "3" becomes ccId 3.
        GetShopTimeTask.assignCcIds(times);
        assertEquals(12, times.get("12").getCcId());
        assertEquals(3, times.get("12").getList().get("3").getCcId());
    }

    @Test
    public void orderPromotionsAreReadFromTheHtmlTag() {
        Map<String, Object> raw = JsonParser.fromJsonToMap("{\"htmlTag\":{\"满减\":{\"promotionType\":\"save_money\","
                + "\"promotionOff\":3}},\"other\":1}", String.class, Object.class);
        // Only the htmlTag object yields promotions, and the sibling "other" is ignored;
        // promotionOff 3 is read back as 3.0, and a null map gives an empty list.
        List<PromotionDTO> list = GetOrderInfoTask.parsePromotions(raw, 0);
        assertEquals(1, list.size());
        assertEquals(3.0, list.get(0).getPromotionOff(), 1e-9);
        assertTrue(GetOrderInfoTask.parsePromotions(null, 0).isEmpty());
    }
}

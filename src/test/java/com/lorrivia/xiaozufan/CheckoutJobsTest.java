/*
 * Robolectric tests for a shop's detail page and for checkout, from the home page's 去结算 through
 * ShoppingCartActivity to a placed or unpaid order. Helpers log in account 5001 by password and
 * add dishes by category and shop tab. They open checkout, scroll its list to the footer, and pick
 * pay options. Some helpers wait on the cart activity's private fields, read by reflection, until
 * loading has finished. Assertions compare the screen text with the orders, coupons and user
 * balances in the StubServer's State, and each such read is locked on that state. Sums are worked
 * through from a 38 元 剁椒鱼头 and the shop's 满20减3.
 */
package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrivia.xiaozufan.activity.AddDestinationActivity;
import com.lorrivia.xiaozufan.activity.ChangeInfoActivity;
import com.lorrivia.xiaozufan.activity.ChooseFanpiaoActivity;
import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.JifenPrizeActivity;
import com.lorrivia.xiaozufan.activity.LoginActivity;
import com.lorrivia.xiaozufan.activity.MyOrderActivity;
import com.lorrivia.xiaozufan.activity.ShopDetailActivity;
import com.lorrivia.xiaozufan.activity.ShoppingCartActivity;
import com.lorrivia.xiaozufan.common.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;
import stub.server.StubServer;

/** Jobs 17-26: a shop's details and phones, and checkout from the home page's 去结算 to the placed order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
    /**
     * A fresh host per test, so activities from one test do not carry into the next.
     */
    private final AppHost host = new AppHost();
    private StubServer server;
    private State state;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        state = server.getState();
        UserSession.getInstance().setShowGuide(false);
        UserSession.getInstance().setGroupId(1);
    }

    /*-----------------     the way there    ----------------*/

    private Activity home() {
        host.launch();
        // Lets 2500 ms of launch pass and expects the home page on top. The wait for
        // tv_shop_detail makes sure the shop header is built.
        Activity home = host.run(2500);
        assertEquals(HomePageActivity.class, home.getClass());
        host.until(() -> home.findViewById(R.id.tv_shop_detail) != null);
        return home;
    }

    private void login(Activity home) {
        // Starts LoginActivity directly with an Intent instead of going through the drawer, and
        // types account 5001's password.
        Activity login = host.start(new Intent(home, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("1234");
        login.findViewById(R.id.bt_login).performClick();
        host.until(() -> host.top() == home);
    }

    /** From a logged-in home page to checkout. */
    private Activity checkout() {
        Activity home = home();
        login(home);
        return toCart(home);
    }

    /** Adds one of a dish of the home page's category 炒菜 to the cart, the shop chosen by its tab (short name). */
    private void addDish(Activity home, String shop, String dish, String cartPrice) {
        // cartPrice is the whole cart's price after this add, not the dish's own price. With 38
        // already in the cart, adding the 32 毛血旺 waits for "￥70".
        click(byText(home.findViewById(R.id.rv_food_category), "炒菜"));
        host.until(() -> byText(home.findViewById(R.id.hsv_shop_tab), shop) != null);
        click(byText(home.findViewById(R.id.hsv_shop_tab), shop));
        host.until(() -> byText(home.getWindow().getDecorView(), dish) != null);
        // performClick is used on the + itself, without the click helper, because iv_increase
        // carries its own listener.
        row(byText(home.getWindow().getDecorView(), dish)).findViewById(R.id.iv_increase).performClick();
        host.until(() -> cartPrice.contentEquals(((TextView) home.findViewById(R.id.tv_cart_price)).getText()));
    }

    /** Adds 剁椒鱼头 (38 元, 湘味小厨) on the home page and opens checkout. */
    private Activity toCart(Activity home) {
        addDish(home, "湘味", "剁椒鱼头", "￥38");
        return openCart(home);
    }

    private Activity openCart(Activity home) {
        home.findViewById(R.id.tv_to_pay).performClick();
        Activity cart = host.step();
        assertEquals(ShoppingCartActivity.class, cart.getClass());
        // Checkout is ready once the first shop's delivery time is filled in: not empty, and not
        // the 选择到餐时间 placeholder.
        host.until(() -> !text(cart, R.id.tv_order_time).isEmpty()
                && !"选择到餐时间".equals(text(cart, R.id.tv_order_time)));
        return cart;
    }

    /** Scrolls the checkout list to its footer (the sums, jifen, fanpiao, balance and pay options). */
    private void footer(Activity cart) {
        RecyclerView list = cart.findViewById(R.id.rv_cart);
        // Scrolls to the adapter's last position, the footer, then steps the host so that row is
        // laid out and bound before it is read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.step();
    }

    /** Shows the footer once the jifen rules (asked for after the cart) have come. */
    private void jifenLoaded(Activity cart) {
        // jifenConvert is a private field of the cart activity. It stays null until the jifen
        // rules, asked for after the cart, have arrived.
        host.until(() -> org.robolectric.util.ReflectionHelpers.getField(cart, "jifenConvert") != null);
        footer(cart);
    }

    /** Picks a pay option (or the balance) in the footer, and waits for the cart it may ask for again. */
    private void pay(Activity cart, int id) {
        footer(cart);
        cart.findViewById(id).performClick();
        // loadingDialog is another private field. Waiting for it to be null lets a cart reload
        // caused by the pay choice finish before the test goes on.
        host.until(() -> org.robolectric.util.ReflectionHelpers.getField(cart, "loadingDialog") == null);
    }

    private void submit(Activity cart) {
        footer(cart);
        cart.findViewById(R.id.bt_submit).performClick();
    }

    /*-----------------     reading    ----------------*/

    private static View byText(View v, String text) {
        // Unlike the home-page tests' version, this search also matches hidden views.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view or the nearest one around it that takes clicks. */
    private static void click(View v) {
        // Climbs to the nearest ancestor that has a click listener, which may be the view itself.
        // The view must lie under such an ancestor.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The list row holding a view. */
    private static View row(View v) {
        // The view must lie inside a RecyclerView row, or the climb runs out of View parents.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The text of a view, "" while its row is not bound yet. */
    private static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        // An unbound row gives a null view, so waits on this text can be started before the list
        // has laid out that row.
        return view == null ? "" : view.getText().toString();
    }

    private static String screen(Activity a) {
        return AppHost.dump(a.getWindow().getDecorView());
    }

    private State.Order lastOrder() {
        // Walks all orders and keeps the last one met that has left the "cart" state, so carts
        // still being built are never returned.
        synchronized (state) {
            State.Order last = null;
            for (State.Order o : state.orders.values()) {
                if (!"cart".equals(o.state)) {
                    last = o;
                }
            }
            return last;
        }
    }

    /** The delivery times of 湘味小厨's slot open now (lunch until 14:00, dinner after). */
    private static String[] openSlot() {
        // Times are in seconds, so 14 × 3600 marks 14:00. Before then the lunch slot's delivery
        // times apply; after it, the dinner slot's.
        boolean lunch = State.now() < State.todayStart() + 14 * 3600;
        return lunch ? new String[] {"11:30", "12:00"} : new String[] {"18:00", "18:30"};
    }

    /*-----------------     17, 18: the shop    ----------------*/

    private Activity shopDetail() {
        synchronized (state) {
            // Gives shop 101 one big shop photo served from the server, so ll_mendian has exactly
            // one child to measure.
            com.google.gson.JsonArray pics = new com.google.gson.JsonArray();
            pics.add(server.getBaseUrl() + "/pic/mendian.png");
            state.shops.get(101L).add("mendian_pic_big", pics);
        }
        Activity home = home();
        home.findViewById(R.id.tv_shop_detail).performClick();
        Activity detail = host.step();
        assertEquals(ShopDetailActivity.class, detail.getClass());
        // Waits for the countdown label, which shows that the shop's times have been read.
        host.until(() -> text(detail, R.id.tv_deadline).startsWith("订餐剩余时间:"));
        return detail;
    }

    @Test
    public void shopDetailsShowTheShopAndCountDownTheOrderingTime() {
        Activity detail = shopDetail();
        String screen = screen(detail);
        assertTrue(screen, screen.contains("湘味小厨") && screen.contains("望京街8号底商"));
        assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.rb_shop)).getRating(), 0.01f);
        assertTrue(screen, screen.contains("在线支付满20减3") && screen.contains("满30送酸梅汤一杯"));
        assertTrue(screen, screen.contains("支持在线支付") && screen.contains("可开发票") && screen.contains("支持超时赔付"));
        assertEquals("午餐：\n10:30订 11:30到\n11:00订 12:00到\n晚餐：\n17:00订 18:00到\n17:30订 18:30到",
                text(detail, R.id.tv_order_time));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_mendian)).getChildCount());   // the shop photo
        ImageView photo = (ImageView) ((ViewGroup) detail.findViewById(R.id.ll_mendian)).getChildAt(0);
        // A 200×100 drawable measured at an exact height of 50 with an unspecified width must come
        // out 100 wide, keeping its 2:1 shape.
        ShapeDrawable picture = new ShapeDrawable();   // a 2:1 picture at a fixed height takes the width it needs
        picture.setIntrinsicWidth(200);
        picture.setIntrinsicHeight(100);
        photo.setImageDrawable(picture);
        photo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(100, photo.getMeasuredWidth());
        String before = text(detail, R.id.tv_deadline);
        host.run(1500);
        // After 1.5 s the countdown text must compare lower than before, since the time left has
        // shrunk.
        assertTrue(before + " / " + text(detail, R.id.tv_deadline), before.compareTo(text(detail, R.id.tv_deadline)) > 0);
    }

    @Test
    public void leavingTheShopDetailKeepsTheImageLoadersPictures() {
        synchronized (state) {
            com.google.gson.JsonArray pics = new com.google.gson.JsonArray();
            pics.add("drawable://" + android.R.drawable.star_on);   // a picture the image loader decodes and caches
            state.shops.get(101L).add("chufang_pic_big", pics);
        }
        Activity detail = shopDetail();
        ImageView photo = (ImageView) ((ViewGroup) detail.findViewById(R.id.ll_chufang)).getChildAt(0);
        host.until(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        detail.finish();
        host.step();
        assertFalse(shown.isRecycled());
    }

    @Test
    public void shopPhonesCanBeDialledAddedToContactsAndCopied() {
        Activity detail = shopDetail();
        detail.findViewById(R.id.iv_shop_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup phones = dialog.findViewById(R.id.rg_phone);
        // The dialog offers two phones and shows the first one by default.
        assertEquals(2, phones.getChildCount());
        assertEquals("010-64701234", text(dialog, R.id.tv_phone));
        // Choosing the second radio button makes 拨打 open a dial intent for that number and dismiss
        // the dialog.
        phones.check(phones.getChildAt(1).getId());
        dialog.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000101", dial.getDataString());
        assertFalse(dialog.isShowing());

        // A new dialog starts again on the first number, which is why the contact intent's phone
        // extra is the first one.
        detail.findViewById(R.id.iv_shop_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_contact).performClick();
        Intent contact = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("010-64701234", contact.getStringExtra("phone"));

        detail.findViewById(R.id.iv_shop_phone).performClick();
        // 复制 puts the shown number on the clipboard and confirms with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("010-64701234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Dialog form of text(). It reads the view directly, since dialog views are not rows that bind
     * late.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /*-----------------     19-25: checkout    ----------------*/

    @Test
    public void checkoutShowsEachShopsOrderWithPromotionsAndTotals() {
        // Two shops in one order: 剁椒鱼头 at 38 with 满20减3 gives 35 for 湘味小厨, and 川香阁 adds 32, for 67
        // in all.
        Activity home = home();
        login(home);
        addDish(home, "湘味", "剁椒鱼头", "￥38");
        addDish(home, "川香", "毛血旺", "￥70");
        Activity cart = openCart(home);
        String screen = screen(cart);
        assertTrue(screen, screen.contains("张三") && screen.contains("望京SOHO T1A座1单元3层301"));
        View xiangwei = row(byText(cart.getWindow().getDecorView(), "湘味小厨"));
        screen = AppHost.dump(xiangwei);
        assertTrue(screen, screen.contains("剁椒鱼头") && screen.contains("1份") && screen.contains("￥38"));
        assertTrue(screen, screen.contains("在线支付满20减3") && screen.contains("-￥3") && screen.contains("满30送酸梅汤一杯"));
        assertEquals("￥35", ((TextView) xiangwei.findViewById(R.id.tv_shop_sum_price)).getText().toString());
        RecyclerView list = cart.findViewById(R.id.rv_cart);
        // Position 2 brings the second shop's row into view, so its sum can be read.
        list.scrollToPosition(2);
        host.until(() -> byText(cart.getWindow().getDecorView(), "川香阁") != null);
        View chuanxiang = row(byText(cart.getWindow().getDecorView(), "川香阁"));
        assertTrue(AppHost.dump(chuanxiang), AppHost.dump(chuanxiang).contains("毛血旺"));
        assertEquals("￥32", ((TextView) chuanxiang.findViewById(R.id.tv_shop_sum_price)).getText().toString());
        footer(cart);
        assertEquals("￥67", text(cart, R.id.tv_sum_price));
        // Balance and the 67 to pay are read from the footer. Online payment is the default, so
        // the 满20减3 promotion is applied.
        assertEquals("剩余￥100", text(cart, R.id.tv_balance));
        assertEquals("67", text(cart, R.id.tv_need_pay));

        // Cash on delivery removes the online-only 3 off, so the total rises to 38 + 32 = 70.
        cart.findViewById(R.id.ll_pay_dao).performClick();   // 货到付款: the online-only promotion drops out
        host.until(() -> "70".equals(text(cart, R.id.tv_need_pay)));
        assertEquals("￥70", text(cart, R.id.tv_sum_price));
    }

    @Test
    public void deliveryTimeIsChosenPerShop() {
        Activity cart = checkout();
        String[] slot = openSlot();
        assertEquals(slot[0], text(cart, R.id.tv_order_time));   // the first time of the open slot
        // The dialog shown before the tap is kept, so the wait can tell the new time dialog apart
        // from any older one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        cart.findViewById(R.id.ll_order_time).performClick();
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && "选择到餐时间".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the dialog is the slot's second time. Choosing it is shown in the cart and
        // saved as the order's candao.
        assertEquals(slot[1], shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        host.step();
        assertEquals(slot[1], text(cart, R.id.tv_order_time));
        pay(cart, R.id.ll_pay_dao);
        submit(cart);
        host.until(() -> host.top() instanceof MyOrderActivity);
        assertEquals(slot[1], lastOrder().candao);
    }

    @Test
    public void remarkPerShopKeepsAtMost40Characters() {
        Activity cart = checkout();
        cart.findViewById(R.id.ll_beizhu).performClick();
        Activity edit = host.step();
        assertEquals(ChangeInfoActivity.class, edit.getClass());
        assertEquals("添加备注", ((AppCompatActivity) edit).getSupportActionBar().getTitle());
        // This remark is longer than 40 characters. The input keeps only the first 40, and those
        // 40 reach the cart and the placed order.
        String remark = "少放辣椒，多加米饭，放在前台就好，谢谢！请尽快送到，我们中午一点要开会，麻烦您了，辛苦";
        EditText input = edit.findViewById(R.id.et_content);
        input.setText(remark);
        assertEquals(remark.substring(0, 40), input.getText().toString());
        edit.findViewById(R.id.bt_confirm).performClick();
        assertEquals(cart, host.step());
        assertEquals(remark.substring(0, 40), text(cart, R.id.tv_beizhu));
        pay(cart, R.id.ll_pay_dao);
        submit(cart);
        host.until(() -> host.top() instanceof MyOrderActivity);
        assertEquals(remark.substring(0, 40), lastOrder().beizhu);
    }

    @Test
    public void fanpiaoIsChosenPerShopAndInGeneral() {
        Activity cart = checkout();
        footer(cart);
        // The footer first shows that 2 fanpiao can be used and that they do not combine with 减钱
        // promotions.
        assertEquals("可使用2张，不与减钱优惠共享", text(cart, R.id.tv_fanpiao_count));
        cart.findViewById(R.id.ll_choose_fanpiao).performClick();
        Activity choose = host.step();
        assertEquals(ChooseFanpiaoActivity.class, choose.getClass());
        // Opens the shop group, then the general group, and picks the first fanpiao of each. Each
        // pick closes its dialog.
        for (String group : new String[] {"湘味小厨店铺饭票", "通用饭票"}) {
            click(byText(choose.getWindow().getDecorView(), group));
            host.step();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog.findViewById(R.id.rv_fanpiao);
            list.getChildAt(0).performClick();
            host.step();
            assertFalse(dialog.isShowing());
        }
        String screen = screen(choose);
        assertTrue(screen, screen.contains("已选择5元饭票") && screen.contains("已选择3元饭票"));
        choose.finish();
        assertEquals(cart, host.step());
        footer(cart);
        assertEquals("已使用2张，不与减钱优惠共享", text(cart, R.id.tv_fanpiao_count));
        assertEquals("-￥8", text(cart, R.id.tv_fanpiao_price));
        // 38 − 5 − 3 = 30. With fanpiao in use, the 满20减3 promotion is not applied.
        assertEquals("30", text(cart, R.id.tv_need_pay));   // 38 - 5 - 3: no 满减 beside fanpiao
        // Switching to cash on delivery reloads the cart. The footer must still count both chosen
        // fanpiao.
        pay(cart, R.id.ll_pay_dao);   // the cart reloads for 货到付款, and the chosen fanpiao stay
        footer(cart);
        assertEquals("已使用2张，不与减钱优惠共享", text(cart, R.id.tv_fanpiao_count));
        pay(cart, R.id.cb_balance);
        submit(cart);
        host.until(() -> host.top() instanceof MyOrderActivity);
        synchronized (state) {
            // Once the order is placed, both coupons have status 2. The balance paid the 30,
            // leaving 100 − 30 = 70.
            assertEquals(2, state.coupons.get(3001L).status);
            assertEquals(2, state.coupons.get(3002L).status);
            assertEquals(70, state.users.get(5001L).bao, 0.001);
        }
    }

    @Test
    public void jifenTurnsIntoCash() {
        Activity cart = checkout();
        jifenLoaded(cart);
        cart.findViewById(R.id.ll_jifen2money).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals("不使用积分", items[0].toString());
        assertEquals("200积分  抵￥2", items[2].toString());
        // 500 jifen at 100 per yuan give five amounts from 100 to 500, plus the 不使用积分 item: 6
        // items in all.
        assertEquals(6, items.length);   // 500 jifen at 100 a yuan
        shadowOf(dialog).clickOnItem(2);
        host.step();
        footer(cart);
        assertEquals("200  抵￥2", text(cart, R.id.tv_choose_jifen));
        assertEquals("-￥2", text(cart, R.id.tv_jifen_convert_money));
        // 35 after the promotion, minus 2 from 200 jifen, leaves 33. Paid by balance, that leaves
        // 100 − 33 = 67.
        assertEquals("33", text(cart, R.id.tv_need_pay));
        pay(cart, R.id.cb_balance);
        submit(cart);
        host.until(() -> host.top() instanceof MyOrderActivity);
        synchronized (state) {
            assertEquals(2.0, lastOrder().jifenMoney, 0.001);
            assertEquals(67.0, state.users.get(5001L).bao, 0.001);
        }
    }

    @Test
    public void jifenPrizesComeWithTheOrder() {
        Activity cart = checkout();
        jifenLoaded(cart);
        cart.findViewById(R.id.ll_convert_prize).performClick();
        Activity prizes = host.step();
        assertEquals(JifenPrizeActivity.class, prizes.getClass());
        host.until(() -> byText(prizes.getWindow().getDecorView(), "可乐一瓶") != null);
        assertTrue(screen(prizes).contains("剩余：500积分"));
        // Two taps on + for the cola spend 2 × 100 of the 500 jifen, leaving 300.
        for (int i = 0; i < 2; i++) {
            row(byText(prizes.getWindow().getDecorView(), "可乐一瓶")).findViewById(R.id.iv_increase).performClick();
            host.step();
        }
        assertTrue(screen(prizes).contains("剩余：300积分"));
        prizes.findViewById(R.id.tv_confirm).performClick();
        assertEquals(cart, host.step());
        footer(cart);
        assertEquals("2 X 可乐一瓶", text(cart, R.id.tv_prize));
        assertEquals("剩余300分", text(cart, R.id.tv_jifen_available));
        pay(cart, R.id.ll_pay_dao);
        submit(cart);
        host.until(() -> host.top() instanceof MyOrderActivity);
        synchronized (state) {
            // The order's prize text lists the cola once per unit, joined by commas.
            assertEquals("可乐一瓶,可乐一瓶", lastOrder().prize.get("text").getAsString());
        }
    }

    @Test
    public void cashOnDeliveryAndBalancePlaceTheOrder() {
        Activity home = home();
        login(home);
        Activity cart = toCart(home);
        pay(cart, R.id.ll_pay_dao);
        submit(cart);
        Activity orders = host.until(() -> host.top() instanceof MyOrderActivity);
        // Cash on delivery goes straight to MyOrderActivity, with the success toast and the new
        // order at 38.
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        host.until(() -> screen(orders).contains("下单成功"));
        assertTrue(screen(orders), screen(orders).contains("合计￥38"));
        assertEquals("placed", lastOrder().state);

        orders.finish();
        assertEquals(home, host.step());
        // The first order empties the cart, so the home page shows "￥0" before the second round
        // adds the dish again.
        host.until(() -> "￥0".contentEquals(((TextView) home.findViewById(R.id.tv_cart_price)).getText()));
        Activity cart2 = toCart(home);
        pay(cart2, R.id.cb_balance);
        // The balance covers the whole 38, so nothing is left to pay.
        assertEquals("0", text(cart2, R.id.tv_need_pay));
        submit(cart2);
        host.until(() -> host.top() instanceof MyOrderActivity);
        synchronized (state) {
            assertEquals("placed", lastOrder().state);
            assertEquals(100 - 38, state.users.get(5001L).bao, 0.001);   // 货到付款 stays chosen: no online promotion
        }
    }

    @Test
    public void aLimitedTimeDealPaysOnlineThoughCashOnDeliveryWasSaved() {
        // A saved pay type of 0 is cash on delivery. The deal must still switch checkout to online
        // payment.
        UserSession.getInstance().setPayType(0);   // 货到付款, chosen for an earlier order
        Activity home = home();
        login(home);
        click(byText(home.findViewById(R.id.rv_food_category), "限时一购"));
        host.until(() -> byText(home.getWindow().getDecorView(), "小炒黄牛肉") != null);
        row(byText(home.getWindow().getDecorView(), "小炒黄牛肉")).findViewById(R.id.bt_add_to_cart).performClick();
        host.until(() -> "￥9.9".contentEquals(((TextView) home.findViewById(R.id.tv_cart_price)).getText()));
        Activity cart = openCart(home);
        jifenLoaded(cart);
        // Alipay is the online choice checked here, since WeChat is not installed in the test
        // environment.
        assertTrue(((RadioButton) cart.findViewById(R.id.rb_pay_ali)).isChecked());   // no WeChat here
        // Ticking the balance binds the footer again. Alipay must stay checked after that rebind.
        pay(cart, R.id.cb_balance);   // the footer is bound once more
        assertTrue(((RadioButton) cart.findViewById(R.id.rb_pay_ali)).isChecked());
    }

    @Test
    public void weChatIsNotInstalledAndAlipayEndsUnpaid() {
        Activity home = home();
        login(home);
        Activity cart = toCart(home);
        // Choosing WeChat only shows the not-installed toast. WeChat stays checked, as it is the
        // default.
        pay(cart, R.id.ll_pay_wx);
        assertEquals("您还没有安装微信，请先下载微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) cart.findViewById(R.id.rb_pay_wx)).isChecked());   // the default
        ShadowToast.reset();
        // Submitting still places an order, which stays "unpaid" because WeChat cannot be opened.
        submit(cart);
        host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您还没有安装微信，请先下载微信客户端", ShadowToast.getTextOfLatestToast());
        State.Order weChat = lastOrder();
        assertEquals("unpaid", weChat.state);

        cart.finish();
        assertEquals(home, host.step());
        host.until(() -> "￥0".contentEquals(((TextView) home.findViewById(R.id.tv_cart_price)).getText()));
        cart = toCart(home);
        pay(cart, R.id.ll_pay_ali);
        submit(cart);
        Activity orders = host.until(() -> host.top() instanceof MyOrderActivity);
        // Alipay ends with the cancelled toast and a second unpaid order, while the first order is
        // unchanged. The order list then offers 去支付.
        assertEquals("您已经取消了支付", ShadowToast.getTextOfLatestToast());
        assertEquals("unpaid", lastOrder().state);
        assertEquals("unpaid", weChat.state);
        host.until(() -> screen(orders).contains("待支付"));
        assertTrue(screen(orders), screen(orders).contains("去支付"));
    }

    @Test
    public void checkoutRefusesTimesOutsideServiceAndSoldOutDishes() {
        Activity cart = checkout();
        synchronized (state) {
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> slot
                    : state.shopHost(1, 101).getAsJsonObject("time_list").entrySet()) {
                // Setting every time slot of shop 101's group host to end at 00:00 leaves no
                // delivery time today. Tapping the time then only shows a toast.
                slot.getValue().getAsJsonObject().addProperty("end", "00:00");   // closed all day
            }
        }
        cart.findViewById(R.id.ll_order_time).performClick();
        host.until(() -> "当前时间不在送餐时间内".equals(ShadowToast.getTextOfLatestToast()));

        synchronized (state) {
            // Food 1008 is set to zero stock after the cart was built. Submitting is refused with
            // a toast, checkout stays on top, and 5001's cart order remains.
            state.foods.get(1008L).addProperty("num", 0);   // 剁椒鱼头 sold out meanwhile
        }
        pay(cart, R.id.ll_pay_dao);
        submit(cart);
        host.until(() -> "菜品库存不足，请重新添加购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(cart, host.top());
        synchronized (state) {
            assertTrue(state.orders.values().stream().anyMatch(o -> o.uid == 5001 && "cart".equals(o.state)));
        }
    }

    /*-----------------     26: the first order of a new user    ----------------*/

    private Activity addDestination() {
        // A guest with no saved address: submitting opens AddDestinationActivity instead of
        // placing the order.
        Activity home = home();
        Activity cart = toCart(home);
        assertTrue(screen(cart), screen(cart).contains("+ 添加收货信息"));
        submit(cart);
        Activity add = host.step();
        assertEquals(AddDestinationActivity.class, add.getClass());
        // Seven floors in the spinner show that the building data has been loaded.
        host.until(() -> ((Spinner) add.findViewById(R.id.sp_floor)).getCount() == 7);
        ((EditText) add.findViewById(R.id.et_name)).setText("王小五");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000009");
        add.findViewById(R.id.bt_get_check_code).performClick();
        host.until(() -> state.lastSmsCode != null);
        ((Spinner) add.findViewById(R.id.sp_building)).setSelection(2);
        ((Spinner) add.findViewById(R.id.sp_unit)).setSelection(2);
        ((Spinner) add.findViewById(R.id.sp_floor)).setSelection(5);
        ((EditText) add.findViewById(R.id.et_room)).setText("502");
        return add;
    }

    @Test
    public void firstOrderRegistersTheUserWithTheAddress() {
        Activity add = addDestination();
        ((EditText) add.findViewById(R.id.et_check_code)).setText(state.lastSmsCode);
        // Saving with the right code registers the user and returns to checkout. The new user id
        // in the session shows the registration has finished.
        add.findViewById(R.id.bt_add_destination).performClick();
        Activity cart = host.until(() -> host.top() instanceof ShoppingCartActivity);
        host.until(() -> UserSession.getInstance().getUserId() > 0);
        ((RecyclerView) cart.findViewById(R.id.rv_cart)).scrollToPosition(0);
        host.until(() -> screen(cart).contains("王小五"));
        assertTrue(screen(cart), screen(cart).contains("13900000009") && screen(cart).contains("望京SOHO T1B座2单元5层502"));
        State.User user = state.users.get(UserSession.getInstance().getUserId());
        assertEquals("13900000009", user.phone);
        assertEquals("B", user.jihao);
        assertEquals(1, user.hid);

        pay(cart, R.id.ll_pay_dao);
        submit(cart);
        host.until(() -> host.top() instanceof MyOrderActivity);
        // The placed order belongs to the newly registered user.
        assertEquals(user.id, lastOrder().uid);
        assertEquals("placed", lastOrder().state);
    }

    @Test
    public void aLoggedInUserWhoseProfileIsNotCachedSavesTheAddress() {
        // A user id is set without a login, so no profile is cached. The form then takes no code,
        // and saving only updates 5001's room on the server.
        UserSession.getInstance().setUserId(5001);
        Activity add = host.start(new Intent(RuntimeEnvironment.getApplication(), AddDestinationActivity.class));
        host.until(() -> ((Spinner) add.findViewById(R.id.sp_floor)).getCount() == 7);
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((Spinner) add.findViewById(R.id.sp_building)).setSelection(2);
        ((Spinner) add.findViewById(R.id.sp_unit)).setSelection(2);
        ((Spinner) add.findViewById(R.id.sp_floor)).setSelection(5);
        ((EditText) add.findViewById(R.id.et_room)).setText("502");
        add.findViewById(R.id.bt_add_destination).performClick();
        host.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("502", state.users.get(5001L).room);
    }

    @Test
    public void addressFormRefusesMissingOrWrongEntries() {
        Activity add = addDestination();
        View save = add.findViewById(R.id.bt_add_destination);
        // Checks run in this order: empty code, then the name's format, then building index 0, and
        // only then the server's check of the code.
        save.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_check_code)).setText("abcd");
        ((EditText) add.findViewById(R.id.et_name)).setText("Tom");
        save.performClick();
        assertEquals("姓名格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("王小五");
        ((Spinner) add.findViewById(R.id.sp_building)).setSelection(0);
        save.performClick();
        assertEquals("请选择大厦信息", ShadowToast.getTextOfLatestToast());
        ((Spinner) add.findViewById(R.id.sp_building)).setSelection(1);
        save.performClick();
        host.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(add, host.top());
        // No attempt registered a user, so the server still holds 2 users.
        assertEquals(2, state.users.size());
    }
}

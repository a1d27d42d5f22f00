/*
 * Checkout screen that lists the cart's per-shop orders through ShoppingCartAdapter. loadCart
 * queries the cart for the current session user, puts remembered meal times and notes back on the
 * returned orders, and reselects the fanpiao chosen before. It then loads the points conversion,
 * once per user. Events from other screens drive it: chooseFanpiao replaces the fanpiao map, user
 * changes reload or refresh, and orderStatusChange and the dialog events follow payment. In
 * onResume the loadingShown and jumpPending flags decide whether to reshow loading or go to
 * MyOrderActivity.
 */
package com.lorrivia.xiaozufan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.action.PayResEventHandler;
import com.lorrivia.xiaozufan.adapter.ShoppingCartAdapter;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;
import com.lorrivia.xiaozufan.model.JifenConvertDTO;
import com.lorrivia.xiaozufan.model.JifenPrizeDTO;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.model.UserLevelDTO;
import com.lorrivia.xiaozufan.task.GetJifenPrizeTask;
import com.lorrivia.xiaozufan.task.QueryCartTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 购物车结算：地址、每个商家的订单（备注、送餐时间）、饭票、积分、余额和支付方式
 */
public class ShoppingCartActivity extends BaseActivity {

    /**
     * Request code for the notes screen, public so other classes can start it; its result is read
     * in onActivityResult as a HashMap keyed by order pid.
     */
    public static final int REQUEST_BEIZHU = 10011;
    private static final int REQUEST_JIFEN_PRIZE = 10012;

    private RecyclerView recyclerView;
    private ShoppingCartAdapter adapter;
    private JifenConvertDTO jifenConvert;
    private UserSession userSession = UserSession.getInstance();
    // 购物车按哪个用户加载的
    private long cartUserId;
    // 跳转到微信支付后还没有收到支付结果
    private boolean jumpPending = false;
    /**
     * Set by showEventDialog and cleared by dismissEventDialog; while it is true, onResume shows
     * the loading dialog again.
     */
    boolean loadingShown = false;
    /**
     * Non-null exactly while this screen has a loading dialog added, so showLoadingDialog adds at
     * most one at a time.
     */
    private LoadDialogFragment loadingDialog;
    private EventHandler eventHandler;
    private EventHandler.Event[] events;
    private PayResEventHandler payResHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        setHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_cart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShoppingCartAdapter(this, requestQueue);
        recyclerView.setAdapter(adapter);

        registerEventHandlers();
        loadCart();
    }

    private void registerEventHandlers() {
        // Registered here and unregistered in onDestroy. It receives the order ids from the
        // adapter through the listener below.
        payResHandler = new PayResEventHandler();
        payResHandler.registerEventHandler();
        adapter.setOrderIdsListener(new ShoppingCartAdapter.OrderIdsListener() {
            @Override
            public void setOrderIds(String orderIds) {
                payResHandler.setOrderIds(orderIds);
            }
        });
        eventHandler = new EventHandler() {
            @Override
            public void orderStatusChange(Object... args) {
                // 支付完成或取消：购物车已生成订单，到我的订单查看或稍后支付
                if (args != null && args.length > 0 && "finish".equals(args[0])) {
                    // Clearing the flag keeps onResume from opening the order list a second time.
                    jumpPending = false;
                    finish();
                    startActivity(new Intent(context, MyOrderActivity.class));
                }
            }

            @Override
            public void showEventDialog(Object... args) {
                jumpPending = false;
                // Only records the state; the dialog itself is shown in onResume.
                loadingShown = true;
            }

            @Override
            public void dismissEventDialog(Object... args) {
                loadingShown = false;
                dismissLoadingDialog();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void chooseFanpiao(Object... args) {
                // Only a TreeMap as the first argument is accepted; any other argument is ignored.
                if (args != null && args.length > 0 && args[0] instanceof TreeMap) {
                    adapter.getFanpiaoMap().clear();
                    adapter.getFanpiaoMap().putAll((TreeMap<String, List<FanpiaoDTO>>) args[0]);
                    // The promo flag is recomputed from the new map, since a selected fanpiao
                    // excludes the discount.
                    adapter.setPromoIncluded(hasSelectedFanpiao());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void updateUserInfo(Object... args) {
                onUserChanged();
            }

            @Override
            public void logout(Object... args) {
                onUserChanged();
            }
        };
        events = new EventHandler.Event[]{EventHandler.Event.orderStatusChange, EventHandler.Event.showEventDialog,
                EventHandler.Event.dismissEventDialog, EventHandler.Event.chooseFanpiao,
                EventHandler.Event.updateUserInfo, EventHandler.Event.logout};
        // The same array and handler are removed in unregisterEventHandlers, so the two must stay
        // paired.
        EventHandler.addEventHandler(events, eventHandler);
    }

    private void unregisterEventHandlers() {
        payResHandler.unregisterEventHandler();
        EventHandler.removeEventHandler(events, eventHandler);
    }

    /**
     * 登录、添加地址或退出后：换了用户就重新加载购物车，否则只刷新地址
     */
    private void onUserChanged() {
        // Compares the session user with the user the cart was loaded for. A logout that changes
        // the id, for example, clears the points conversion and reloads the cart.
        if (userSession.getUserId() != cartUserId) {
            jifenConvert = null;
            adapter.setJifenConvert(null);
            loadCart();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载购物车，切换餐到付款和在线支付后也重新加载（优惠与支付方式有关）
     */
    public void loadCart() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(getString(R.string.str_no_network));
            return;
        }
        showLoadingDialog();
        // Recorded when the request is sent, and read later by onUserChanged and by the points
        // check below.
        cartUserId = userSession.getUserId();
        // An unset pay type of -1 is queried as 2.
        int payType = userSession.getPayType() == -1 ? 2 : userSession.getPayType();
        QueryCartTask.query(requestQueue, cartUserId, userSession.getTempUserId(), userSession.getGroupId(), 1, payType,
                new TaskCallback<QueryCartTask.ResPayOrderDTO>() {
                    @Override
                    public void success(QueryCartTask.ResPayOrderDTO res) {
                        dismissLoadingDialog();
                        if (res == null || res.getResultNum() != 200 || res.getResponse() == null) {
                            return;
                        }
                        QueryCartTask.ResPayOrderDTO.ResOrderWrapDTO cart = res.getResponse();
                        // getOrder 要在 getCoupon 之前调用，饭票的商家名取自订单
                        List<PayOrderDTO> orders = cart.getOrder();
                        // The old orders are cleared only after a usable 200 reply; a failure or a
                        // null reply keeps the current list.
                        adapter.getPayOrders().clear();
                        if (orders != null) {
                            // 重新加载的订单未必再显示：带上已选的到餐时间和备注
                            for (PayOrderDTO order : orders) {
                                // Example: an order whose pid already has a note in beizhuMap gets
                                // that note back after the reload.
                                if (adapter.getCandaoMap().containsKey(order.getPid())) {
                                    order.setCandao(adapter.getCandaoMap().get(order.getPid()));
                                }
                                if (adapter.getBeizhuMap().containsKey(order.getPid())) {
                                    order.setBeizhu(adapter.getBeizhuMap().get(order.getPid()));
                                }
                            }
                            adapter.getPayOrders().addAll(orders);
                        }
                        TreeMap<String, List<FanpiaoDTO>> coupon = cart.getCoupon();
                        // 已选的饭票重新加载后仍然选中 (按 id)
                        List<FanpiaoDTO> chosen = selectedFanpiaos();
                        adapter.getFanpiaoMap().clear();
                        if (coupon != null) {
                            for (List<FanpiaoDTO> fanpiaos : coupon.values()) {
                                for (FanpiaoDTO fanpiao : fanpiaos) {
                                    fanpiao.setCcSelected(chosen.contains(fanpiao));
                                }
                            }
                            adapter.getFanpiaoMap().putAll(coupon);
                        }
                        adapter.setPromoIncluded(hasSelectedFanpiao());
                        adapter.notifyDataSetChanged();
                        // Loaded only for a positive user id and only when no conversion is held;
                        // onUserChanged clears it so a new user gets a fresh load.
                        if (cartUserId > 0 && jifenConvert == null) {
                            loadJifenConvert();
                        }
                    }

                    @Override
                    public void fail(QueryCartTask.ResPayOrderDTO res) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 使用饭票时不与减钱优惠共享
     */
    private boolean hasSelectedFanpiao() {
        return selectedFanpiaos().size() > 0;
    }

    /**
     * Walks every list in the fanpiao map; an empty map gives an empty list.
     */
    private List<FanpiaoDTO> selectedFanpiaos() {
        List<FanpiaoDTO> selected = new ArrayList<FanpiaoDTO>();
        for (List<FanpiaoDTO> fanpiaos : adapter.getFanpiaoMap().values()) {
            for (FanpiaoDTO fanpiao : fanpiaos) {
                if (fanpiao.isCcSelected()) {
                    selected.add(fanpiao);
                }
            }
        }
        return selected;
    }

    /**
     * 积分兑换比例按用户等级取，可用积分为用户积分
     */
    private void loadJifenConvert() {
        new GetJifenPrizeTask(requestQueue, new TaskCallback<GetJifenPrizeTask.ResScoreRuleDTO>() {
            @Override
            public void success(GetJifenPrizeTask.ResScoreRuleDTO res) {
                // The user comes from the local DAO by session id. If it is missing, or the reply
                // is unusable, jifenConvert stays null and the next points action retries the
                // load.
                UserInfoDTO user = UserInfoDao.getInstance().getById(userSession.getUserId());
                if (res == null || res.getResultNum() != 200 || res.getResponse() == null || user == null) {
                    return;
                }
                JifenConvertDTO convert = new JifenConvertDTO();
                convert.setTotalJifen(user.getJifen());
                // Only a level equal to the user's level sets the rate; if several match, the last
                // one wins.
                for (UserLevelDTO level : res.getResponse().getUserLevelList()) {
                    if (level.getLevel() != null && level.getLevel().equals(user.getUser_level())) {
                        convert.setConvertJifenPerYuan(level.getConvertJifenPerYuan());
                    }
                }
                jifenConvert = convert;
                adapter.setJifenConvert(convert);
            }

            @Override
            public void fail(GetJifenPrizeTask.ResScoreRuleDTO res) {
            }
        });
    }

    /**
     * 积分抵现：按整元选择，最多 maxYuan 元且不超过可用积分
     */
    public void prepareJifenDialog(int maxYuan) {
        if (jifenConvert == null) {
            ToastUtil.show("正在加载积分信息，请稍后");
            loadJifenConvert();
            return;
        }
        final int perYuan = jifenConvert.getConvertJifenPerYuan();
        int max = 0;
        // With a rate of zero or less, max stays 0 and the only option is not using points, which
        // also avoids dividing by zero.
        if (perYuan > 0) {
            // 已抵现的部分可以重新选择
            max = maxYuan + (int) (jifenConvert.getConvert2Money() / perYuan);
            double jifen = jifenConvert.getTotalJifen() - jifenConvert.getConvert2Prize();
            max = Math.max(0, Math.min(max, (int) (jifen / perYuan)));
        }
        String[] items = new String[max + 1];
        items[0] = "不使用积分";
        for (int i = 1; i <= max; i++) {
            items[i] = (i * perYuan) + "积分  抵￥" + i;
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("积分抵现")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the points spent, not yuan: option 3 at 100 points per yuan
                        // stores 300, and option 0 stores 0.
                        jifenConvert.setConvert2Money(which * perYuan);
                        adapter.setJifenConvert(jifenConvert);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 积分兑换礼品
     */
    public void openJifenPrize() {
        if (jifenConvert == null) {
            ToastUtil.show("正在加载积分信息，请稍后");
            loadJifenConvert();
            return;
        }
        Intent intent = new Intent(context, JifenPrizeActivity.class);
        // Passes the points still free: the total minus those spent on cash and those spent on
        // prizes.
        intent.putExtra("extra_jifen", jifenConvert.getTotalJifen() - jifenConvert.getConvert2Money()
                - jifenConvert.getConvert2Prize());
        // Sends a new ArrayList, since the result comes back as a separate list that replaces this
        // one.
        intent.putExtra("extra_jifen_prize", new ArrayList<JifenPrizeDTO>(jifenConvert.getJifenPrizeList()));
        startActivityForResult(intent, REQUEST_JIFEN_PRIZE);
    }

    public void setJumpPending(boolean jumpPending) {
        this.jumpPending = jumpPending;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_BEIZHU) {
            HashMap<Long, String> beizhu = (HashMap<Long, String>) data.getSerializableExtra("extra_bei_zhu");
            if (beizhu != null) {
                // Notes are merged by pid, so earlier notes for other orders are kept.
                adapter.getBeizhuMap().putAll(beizhu);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_JIFEN_PRIZE && jifenConvert != null) {
            List<JifenPrizeDTO> prizes = (List<JifenPrizeDTO>) data.getSerializableExtra("extra_jifen_prize");
            // The prize list is replaced, not merged; a null list in the result clears it.
            jifenConvert.getJifenPrizeList().clear();
            if (prizes != null) {
                jifenConvert.getJifenPrizeList().addAll(prizes);
            }
            adapter.setJifenConvert(jifenConvert);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending event dialog wins over jumpPending, so the redirect waits until the dialog is
        // dismissed.
        if (loadingShown) {
            showLoadingDialog();
        } else if (jumpPending) {
            // 从微信回来却没有支付结果：订单已生成，到我的订单中支付
            jumpPending = false;
            finish();
            startActivity(new Intent(context, MyOrderActivity.class));
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            // 添加地址等页面返回前会通知刷新，这时本页可能已保存状态
            FragmentManager fm = getSupportFragmentManager();
            loadingDialog = LoadDialogFragment.newInstance("正在加载中...");
            // Added through a transaction rather than show(), so commitAllowingStateLoss can be
            // used.
            fm.beginTransaction().add(loadingDialog, "loading").commitAllowingStateLoss();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            // Clearing the field lets the next showLoadingDialog add a new dialog.
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both handlers so this destroyed screen no longer receives events or pay
        // results.
        unregisterEventHandlers();
    }
}

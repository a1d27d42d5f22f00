/*
 * Shows an order in one of two modes chosen from the intent. One mode is an unpaid order, which
 * may span several shop orders and has a payment countdown; the other is a single paid order. Each
 * shop order becomes an OrderInfoView built by addOrderView, and showUnpayStatus or
 * showOrderStatus then sets the status text and the cancel, pay and praise buttons. The countdown
 * runs on handler through countdownTask and OrderPayActivity.startCountdown, and is removed when
 * the unpaid order stops being payable or the activity is destroyed.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.OrderListAdapter;
import com.lorrivia.xiaozufan.common.ArgsRunnable;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.OrderContentDTO;
import com.lorrivia.xiaozufan.model.OrderSumInfoDTO;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;
import com.lorrivia.xiaozufan.task.CancelOrderTask;
import com.lorrivia.xiaozufan.view.OrderInfoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单详情：已支付订单（取消、评价）和待支付订单（倒计时、支付、取消）
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the praise screen, matched in onActivityResult.
     */
    private static final int REQUEST_PRAISE = 1;

    /**
     * 倒计时任务
     */
    Handler handler = new Handler();
    /**
     * Re-entry point for the countdown. args must hold a Handler, an Integer and an ILastTime at
     * positions 0, 1 and 2, matching startCountdown's parameters, and the task passes itself as
     * the runnable.
     */
    ArgsRunnable countdownTask = new ArgsRunnable() {
        @Override
        public void doSomething() {
            OrderPayActivity.startCountdown((Handler) args[0], this, (Integer) args[1],
                    (OrderPayActivity.ILastTime) args[2]);
        }
    };

    private TextView statusText;
    private TextView lastTimeText;
    private LinearLayout orderInfoLayout;
    private View cancelButton;
    private View payButton;
    private View praiseButton;
    private LoadDialogFragment loadingDialog;

    // 已支付订单
    private FinalOrderDTO order;
    // 待支付订单
    UnpayOrderInfoDTO unpayOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        statusText = (TextView) findViewById(R.id.tv_order_status);
        lastTimeText = (TextView) findViewById(R.id.tv_pay_last_time);
        orderInfoLayout = (LinearLayout) findViewById(R.id.ll_order_info);
        cancelButton = findViewById(R.id.bt_cancel_order);
        payButton = findViewById(R.id.bt_pay);
        praiseButton = findViewById(R.id.bt_praise);
    }

    private void initData() {
        // If both extras are present, the unpaid order decides the mode, and cancelOrder also
        // prefers it.
        order = (FinalOrderDTO) getIntent().getSerializableExtra("extra_order_info");
        unpayOrder = (UnpayOrderInfoDTO) getIntent().getSerializableExtra("extra_unpay_order_info");

        cancelButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        // Paying is handled by a separate listener that receives this activity.
        payButton.setOnClickListener(new OrderDetailPayClickListener(this));

        if (unpayOrder != null) {
            // ctime is parsed once. Its millisecond value is both the time shown on every shop
            // order and the start of the countdown.
            long orderTime = OrderListAdapter.parseTime(unpayOrder.getCtime()).getTime();
            OrderSumInfoDTO orderInfo = unpayOrder.getOrder_info();
            if (orderInfo != null && orderInfo.getUnpay_show() != null) {
                // Each shop order in unpay_show gets its own view, all showing the same
                // unpaid-order time.
                for (FinalOrderDTO showOrder : orderInfo.getUnpay_show()) {
                    addOrderView(showOrder, OrderListAdapter.formatTime(orderTime));
                }
            }
            showUnpayStatus();
            // Only an order with is_delete 0 counts down; any other value is shown as cancelled,
            // with no timer.
            if (unpayOrder.getIs_delete() == 0) {
                // 倒计时
                long endTime = orderTime + unpayOrder.getDuration() * 60 * 1000;
                // The deadline is ctime plus duration minutes; for example, a duration of 15 adds
                // 900000 ms. The current time is shifted by the session's time offset before the
                // two are compared.
                long curTime = new Date().getTime() + UserSession.getInstance().getTimeOffset();
                // The long difference is cast to int before dividing, which gives whole seconds;
                // for example, 125500 ms left gives 125.
                OrderPayActivity.startCountdown(handler, countdownTask, (int) (endTime - curTime) / 1000,
                        new OrderPayActivity.ILastTime() {
                            @Override
                            public void lastTime(int remainTime) {
                                // While time remains, the label shows the formatted remainder. At
                                // zero or below, the order is marked is_delete 3 only once, thanks
                                // to the is_delete 0 check, and showUnpayStatus then hides the
                                // buttons and removes the countdown callbacks.
                                if (remainTime > 0) {
                                    lastTimeText.setText("支付剩余时间:" + OrderPayActivity.formatRemainTime(remainTime));
                                } else if (unpayOrder.getIs_delete() == 0) {
                                    // 超时
                                    unpayOrder.setIs_delete(3);
                                    showUnpayStatus();
                                }
                            }
                        });
            }
        } else if (order != null) {
            // do_time is scaled by 1000, so it is read as seconds, whereas the ctime value from
            // getTime is already in milliseconds.
            addOrderView(order, OrderListAdapter.formatTime(order.getDo_time() * 1000));
            showOrderStatus(order);
        }
    }

    /**
     * 一个商家的订单信息
     */
    private void addOrderView(FinalOrderDTO o, String orderTime) {
        OrderInfoView view = new OrderInfoView(context);
        // Any payfrom value other than 0 counts as online payment.
        boolean onlinePay = o.getPayfrom() != 0;
        // The reversed order id is shown when present; otherwise the numeric pid is used.
        String orderCode = TextUtils.isEmpty(o.getOrder_id_reverse()) ? "" + o.getPid() : o.getOrder_id_reverse();
        view.setUserInfo(orderCode, o.getTname(), o.getPhone(), orderTime, o.getCandao(),
                onlinePay ? "在线支付" : "餐到付款",
                FormatUtils.emptyIfNull(o.getDasha_name()) + FormatUtils.emptyIfNull(o.getAddress()));
        view.setShopName(o.getTigong());
        view.setBeizhu(o.getBeizhu());

        List<FoodDetailDTO> foods = new ArrayList<FoodDetailDTO>();
        if (o.getContent() != null) {
            for (OrderContentDTO content : o.getContent()) {
                // Dish names are joined with "+": food_id1 first, then food_id2 and food_id3 if
                // set, with zhushi put in front. For example, zhushi R, food1 A and food2 B give
                // "R+A+B".
                String foodName = FormatUtils.emptyIfNull(content.getFood_id1_name());
                if (!TextUtils.isEmpty(content.getFood_id2_name())) {
                    foodName += "+" + content.getFood_id2_name();
                }
                if (!TextUtils.isEmpty(content.getFood_id3_name())) {
                    foodName += "+" + content.getFood_id3_name();
                }
                if (!TextUtils.isEmpty(content.getZhushi_name())) {
                    foodName = content.getZhushi_name() + "+" + foodName;
                }
                // A plain FoodDetailDTO is filled only to carry the name, quantity and sum price
                // into the view.
                FoodDetailDTO food = new FoodDetailDTO();
                food.setFname(foodName);
                food.setFoodOrderCount(content.getQuantity());
                food.setPrice(content.getSumprice());
                foods.add(food);
            }
        }
        // 已付部分（pay，不含在线支付）减去积分抵现为余额支付；在线支付或餐到时应付的部分放在最后
        double residue = Math.max(0, FormatUtils.round(o.getPay() - o.getCcJifenMoney()));
        // Online orders show online_pay; other orders show what is still owed. For example,
        // sumprice 30, pay 20 and save_money 3 give 7, which is clamped at 0 after rounding.
        double payPrice = onlinePay ? o.getOnline_pay() : o.getSumprice() - o.getPay() - o.getSave_money();
        // The last argument passes the online flag as 1 or 0, and the 0 before ccJifenMoney is a
        // fixed value.
        view.setFoodAndAct(foods, o.getaPromotionList(), o.getExtend(), o.getSumprice(), 0, o.getCcJifenMoney(),
                residue, Math.max(0, FormatUtils.round(payPrice)), onlinePay ? 1 : 0);
        view.setShopPhone(o.getFront_phone());
        orderInfoLayout.addView(view);
    }

    /**
     * 待支付订单的状态和按钮
     */
    void showUnpayStatus() {
        // The order is payable exactly when is_delete is 0. This drives the status text, its
        // colour, and whether the timer, pay and cancel buttons are visible; praise is always
        // hidden for unpaid orders.
        boolean payable = unpayOrder.getIs_delete() == 0;
        statusText.setText(payable ? "待支付" : "已取消");
        statusText.setTextColor(getResources().getColor(payable ? R.color.red_normal : R.color.color_gray_group));
        lastTimeText.setVisibility(payable ? View.VISIBLE : View.GONE);
        payButton.setVisibility(payable ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(payable ? View.VISIBLE : View.GONE);
        praiseButton.setVisibility(View.GONE);
        // Removing the callbacks ends the countdown once the order is cancelled or timed out.
        if (!payable) {
            handler.removeCallbacks(countdownTask);
        }
    }

    /**
     * 订单状态和按钮，参数为待支付订单或已支付订单
     */
    void showOrderStatus(Object obj) {
        // Takes Object so that either order kind can be passed; cancelOrder hands the same kind of
        // object to OrderDetailCancelCallback as target.
        if (obj instanceof UnpayOrderInfoDTO) {
            showUnpayStatus();
            return;
        }
        FinalOrderDTO finalOrder = (FinalOrderDTO) obj;
        // An order counts as cancelled when tui equals "y", ignoring case.
        boolean cancelled = "y".equalsIgnoreCase(finalOrder.getTui());
        statusText.setText(OrderListAdapter.orderStatusText(finalOrder));
        statusText.setTextColor(getResources().getColor(R.color.color_gray_group));
        lastTimeText.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        // 商家还没有确认配送时可以取消
        cancelButton.setVisibility(!cancelled && finalOrder.getPrint() == 0 ? View.VISIBLE : View.GONE);
        // Praise is offered only for orders that are neither cancelled nor already praised.
        praiseButton.setVisibility(!cancelled && !finalOrder.is_praise() ? View.VISIBLE : View.GONE);
    }

    private void cancelOrder() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(getString(R.string.str_no_network));
            return;
        }
        // The unpaid order is preferred; for a paid order, the single pid is turned into the pids
        // string.
        Object target = unpayOrder != null ? unpayOrder : order;
        String pids = unpayOrder != null ? unpayOrder.getPids() : "" + order.getPid();
        // The loading dialog goes up before the request is created.
        showLoading();
        new CancelOrderTask(requestQueue, UserSession.getInstance().getUserId(), pids,
                new OrderDetailCancelCallback(this, target, pids));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel_order:
                cancelOrder();
                break;
            case R.id.bt_praise:
                Intent intent = new Intent(context, PraiseFoodActivity.class);
                // The paid order is passed on. The praise button is hidden in unpaid mode, so this
                // branch only runs with order.
                intent.putExtra("extra_order_info", order);
                startActivityForResult(intent, REQUEST_PRAISE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, the order is marked praised locally and the status redrawn, which hides
        // the praise button without refetching.
        if (requestCode == REQUEST_PRAISE && resultCode == RESULT_OK && order != null) {
            order.setIs_praise(true);
            showOrderStatus(order);
        }
    }

    public void showLoading() {
        // The null check stops repeated calls from stacking dialogs, and hideLoading resets the
        // field so the next call shows a fresh one.
        if (loadingDialog == null) {
            FragmentManager fm = getSupportFragmentManager();
            loadingDialog = LoadDialogFragment.newInstance("正在加载中...");
            loadingDialog.show(fm, "loading");
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            // dismissAllowingStateLoss lets the dialog close even after the activity's state has
            // been saved.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending countdown callbacks stops the handler from running the task after the
        // activity is destroyed.
        handler.removeCallbacks(countdownTask);
    }
}

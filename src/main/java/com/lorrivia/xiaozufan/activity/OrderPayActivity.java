/*
 * Shows the payment screen for an unpaid order passed in the intent: it splits the order's shops
 * into online-pay and pay-on-arrival totals, picks a default payment method, and launches WeChat
 * Pay or Alipay on submit. onCreate binds the views, then loadOrderInfo registers event listeners,
 * fills in the summary and starts a once-per-second countdown to the payment deadline. The
 * countdown reposts the shared countdownTask on handler until it reaches zero. onDestroy removes
 * that task and unregisters the listeners added during loading. Events can close the screen and
 * open the order list, or show and hide a loading dialog; the dialog's state is kept in
 * loadingShown so onResume can show it again.
 */
package com.lorrivia.xiaozufan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.action.PayResEventHandler;
import com.lorrivia.xiaozufan.adapter.OrderListAdapter;
import com.lorrivia.xiaozufan.common.ArgsRunnable;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.OrderInfoNeedPayDTO;
import com.lorrivia.xiaozufan.model.PayAllInfoDTO;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;

import java.util.Date;
import java.util.List;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the remaining seconds on every countdown tick, including the final call with zero
     * or a negative value.
     */
    public interface ILastTime {
        void lastTime(int lastTime);
    }

    /**
     * 倒计时任务
     */
    private Handler handler = new Handler();
    /**
     * Shared by every tick: startCountdown stores the next tick's handler, seconds and callback
     * through setArgs, and doSomething reads them back from args in that order before passing
     * itself back in, so the chain continues without creating a new Runnable.
     */
    public ArgsRunnable countdownTask = new ArgsRunnable() {
        @Override
        public void doSomething() {
            startCountdown((Handler) args[0], this, (Integer) args[1], (ILastTime) args[2]);
        }
    };
    private static final int DIALOG_DAO_PAY_HINT = 1;
    TextView lastTimeText;
    /**
     * Set when a loading-dialog event arrives, so onResume can show the dialog if the event came
     * while the screen was not in front.
     */
    boolean loadingShown = false;
    private View wxPayLayout;
    private View aliPayLayout;
    private View onlinePayLayout;
    private TextView onlineShopCount;
    private TextView onlinePayMoney;
    private View separatorView;
    private View daoPayLayout;
    private TextView daoShopCount;
    private TextView daoPayMoney;
    private TextView daoPayHint;
    private TextView needPayText;
    private View submitButton;
    private UnpayOrderInfoDTO order;
    /**
     * 2 means WeChat Pay and 1 means Alipay, matching the branches in onClick; the field is
     * overwritten by resolvePayType and by the payment-row clicks.
     */
    private int payType = 2;
    private RadioButton wxRadio;
    private RadioButton aliRadio;
    private EventHandler eventHandler;
    private EventHandler.Event[] events;
    private PayResEventHandler payResHandler;
    private UserSession settings = UserSession.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        setHomeAsUpEnabled(true);
        initViews();
        loadOrderInfo();
    }

    private void initViews() {
        daoPayHint = (TextView) findViewById(R.id.tv_dao_pay_hint);
        daoPayHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        onlinePayLayout = findViewById(R.id.ll_pay_online_info);
        onlineShopCount = (TextView) findViewById(R.id.tv_online_pay_shop_count);
        onlinePayMoney = (TextView) findViewById(R.id.tv_online_pay_money);

        separatorView = findViewById(R.id.v_pay_separate);

        daoPayLayout = findViewById(R.id.ll_pay_dao_info);
        daoShopCount = (TextView) findViewById(R.id.tv_dao_pay_shop_count);
        daoPayMoney = (TextView) findViewById(R.id.tv_dao_pay_money);

        needPayText = (TextView) findViewById(R.id.tv_need_pay);

        wxPayLayout = findViewById(R.id.ll_pay_wx);
        aliPayLayout = findViewById(R.id.ll_pay_ali);
        wxRadio = (RadioButton) findViewById(R.id.rb_pay_wx);
        aliRadio = (RadioButton) findViewById(R.id.rb_pay_ali);

        lastTimeText = (TextView) findViewById(R.id.tv_pay_last_time);
        submitButton = findViewById(R.id.bt_submit);
    }

    private void loadOrderInfo() {
        // Listeners are registered before the order is read, so they exist even when the extra is
        // missing; onDestroy unregisters them in every case.
        registerEventHandlers();

        submitButton.setOnClickListener(this);
        daoPayHint.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);

        daoPayHint.setVisibility(View.GONE);

        // With no order in the intent, the summary stays empty, no countdown starts and submit
        // does nothing.
        order = (UnpayOrderInfoDTO) getIntent().getSerializableExtra("extra_order_info");
        if (order != null) {
            OrderInfoNeedPayDTO orderInfo = order.getOrder_info().getOrderInfo();
            List<PayOrderDTO> ccPayOrders = orderInfo.getCcPayorders();
            int daoPayShopCount = 0;
            for (PayOrderDTO payOrder : ccPayOrders) {
                double payMoney = payOrder.getSumprice() - payOrder.getSave_money();
                if (payMoney < 0) {
                    //TODO 如果为负数的话，怎么处理
                }
                if (payOrder.getOnline_pay() != 1) {
                    daoPayShopCount++;
                }
            }

            double daoPayMoneyCount = orderInfo.getNeed_arrive_pay();
            double onlinePayMoneyCount = orderInfo.getOnline_pay();
            if (daoPayShopCount > 0) {
                daoPayHint.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
                daoPayLayout.setVisibility(View.VISIBLE);

                daoShopCount.setText(daoPayShopCount + "个商家");
                daoPayMoney.setText("￥" + FormatUtils.formatPrice(daoPayMoneyCount));
            } else {
                daoPayHint.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                daoPayLayout.setVisibility(View.GONE);
            }
            onlineShopCount.setText((ccPayOrders.size() - daoPayShopCount) + "个商家");
            onlinePayMoney.setText("￥" + FormatUtils.formatPrice(onlinePayMoneyCount));
            // The amount due on this screen is only the online part; arrival payments are shown
            // separately above.
            needPayText.setText(FormatUtils.formatPrice(onlinePayMoneyCount));

            int payTypeDefault = resolvePayType();

            clearPayChecks();
            // Any resolved type other than 2 checks the Alipay radio.
            if (payTypeDefault == 2) {
                wxRadio.setChecked(true);
            } else {
                aliRadio.setChecked(true);
            }

            // 倒计时
            int time = order.getDuration() * 60 * 1000;
            long endTime = OrderListAdapter.parseTime(order.getCtime()).getTime() + time;
            // Local time is shifted by the session's stored offset, so the deadline is compared
            // against the corrected clock.
            long curTime = new Date().getTime() + UserSession.getInstance().getTimeOffset();
            int remainTime = (int) (endTime - curTime);
            // Integer division drops leftover milliseconds; a deadline that has already passed
            // gives a value of zero or less, so no tick is posted and the text shows the timeout
            // message immediately.
            startCountdown(handler, countdownTask, remainTime / 1000, new ILastTime() {
                @Override
                public void lastTime(int remainTime) {
                    if (remainTime > 0) {
                        lastTimeText.setText("支付剩余时间:" + formatRemainTime(remainTime));
                    } else {
                        lastTimeText.setText("订单已超时");
                    }
                }
            });
            // Passes the order's ids to the payment-result handler so results can be matched to
            // this order.
            payResHandler.setOrderIds(order.getPids());
        }
    }

    private void registerEventHandlers() {
        payResHandler = new PayResEventHandler();
        payResHandler.registerEventHandler();
        eventHandler = new EventHandler() {
            @Override
            public void orderStatusChange(Object... args) {
                if (args != null && args.length > 0) {
                    String statusCode = (String) args[0];
                    // Only a bare "finish" event with no further arguments closes this screen and
                    // opens the order list.
                    if ("finish".equals(statusCode)) {
                        if (args.length == 1) {
                            finish();
                            Intent toOrderIntent = new Intent(context, MyOrderActivity.class);
                            startActivity(toOrderIntent);
                        }
                    }
                }
            }

            @Override
            public void showEventDialog(Object... args) {
                // Only records the request; the dialog itself is shown from onResume.
                loadingShown = true;
            }

            @Override
            public void dismissEventDialog(Object... args) {
                loadingShown = false;
                dismissLoadingDialog();
            }
        };
        events = new EventHandler.Event[]{EventHandler.Event.orderStatusChange, EventHandler.Event.showEventDialog,
                EventHandler.Event.dismissEventDialog};
        EventHandler.addEventHandler(events, eventHandler);
    }

    private void unregisterEventHandlers() {
        payResHandler.unregisterEventHandler();
        EventHandler.removeEventHandler(events, eventHandler);
    }

    /**
     * Posts the next tick one second ahead only while lastTime is positive, then reports the
     * current value. For example, 3 reports 3, 2, 1, 0 at one-second intervals, and the chain
     * stops after 0.
     */
    public static void startCountdown(android.os.Handler handler, ArgsRunnable countdownTask, int lastTime,
            ILastTime lastTimer) {
        if (lastTime > 0) {
            countdownTask.setArgs(handler, lastTime - 1, lastTimer);
            handler.postDelayed(countdownTask, 1000);
        }
        if (lastTimer != null) {
            lastTimer.lastTime(lastTime);
        }
    }

    /**
     * Hours appear only when non-zero, while minutes and seconds are always two digits. For
     * example, 3725 gives hours 1 and a remainder of 125, so 2 minutes and 5 seconds: "1:02:05".
     * The value 125 alone gives "02:05".
     */
    public static String formatRemainTime(int remainTime) {
        String text = "";
        int temp = remainTime / 3600;
        //时
        if (temp > 0) {
            text += temp + ":";
        }

        temp = remainTime - temp * 60 * 60;
        //分
        text += String.format("%1$,02d", temp / 60);

        text += ":";

        //秒
        text += String.format("%1$,02d", (temp - temp / 60 * 60) % 3600);
        return text;
    }

    private void clearPayChecks() {
        aliRadio.setChecked(false);
        wxRadio.setChecked(false);
    }

    /**
     * Maps order type 4 to Alipay (1) and type 5 to WeChat (2), and keeps any other type
     * unchanged. WeChat then falls back to Alipay when the installed app reports an API level
     * below the payment minimum. The result is also stored in payType.
     */
    private int resolvePayType() {
        int orderType = order.getType();
        switch (orderType) {
            case 4:
                orderType = 1;
                break;
            case 5:
                orderType = 2;
                break;
            default:
                break;
        }
        int wxAppSupportApi = FormatUtils.getWxApi().getWXAppSupportAPI();
        boolean wexinSupportPay = false;
        // lowest WeChat API level that supports payment
        if (wxAppSupportApi >= Build.PAY_SUPPORTED_SDK_INT) {
            wexinSupportPay = true;
        }
        if (orderType == 2 && !wexinSupportPay) {
            orderType = 1;
        }
        payType = orderType;
        return orderType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_pay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reshows the loading dialog if a show event arrived and no dismiss event has come since.
        if (loadingShown) {
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment loadingFrag = LoadDialogFragment.newInstance("正在加载中...");
        // The "loading" tag must match the lookup in dismissLoadingDialog, otherwise the dialog
        // could not be found and dismissed.
        loadingFrag.show(fm, "loading");
    }

    final void dismissLoadingDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment loadingFrag = (DialogFragment) fm.findFragmentByTag("loading");
        // Nothing is shown when the dialog was never opened, so dismissing is a no-op.
        if (loadingFrag != null) {
            loadingFrag.dismiss();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DAO_PAY_HINT:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(R.string.str_why_has_dao_pay)).setCancelable(true).setPositiveButton("我知道了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dismissDialog(DIALOG_DAO_PAY_HINT);
                            }
                        });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting countdown so it doesn't keep updating the views after the
        // screen is destroyed.
        handler.removeCallbacks(countdownTask);
        unregisterEventHandlers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                if (NetworkUtil.isNetworkAvailable()) {
                    if (order != null) {
                        // Expiry is checked again on submit, because the countdown text alone does
                        // not block payment.
                        if (OrderListAdapter.isOrderExpired(order)) {
                            ToastUtil.show("订单已超时");
                        } else {
                            PayAllInfoDTO payInfo = order.getOrder_info().getNewPayInfo();

                            if (payType == 2) {
                                //微信支付
                                if (payInfo != null) {
                                    MobclickAgent.onEvent(v.getContext(), "event_ld_pay_wx");
                                    FormatUtils.payWithWeChat(payInfo.getWechatpay());
                                }
                            } else if (payType == 1) {
                                //支付宝支付
                                if (payInfo != null && payInfo.getAlipay() != null && !TextUtils.isEmpty(payInfo.getAlipay()
                                        .getParam_str())) {
                                    MobclickAgent.onEvent(v.getContext(), "event_ld_pay_ali");
                                    FormatUtils.startAliPay(OrderPayActivity.this, payInfo.getAlipay().getParam_str());
                                }
                            }
                        }
                    }
                } else {
                    ToastUtil.show(getString(R.string.str_no_network));
                }

                break;
            case R.id.ll_pay_ali:
                payType = 1;
                // Stores the choice in the session as well as the field.
                settings.setPayType(1);
                clearPayChecks();
                aliRadio.setChecked(true);
                break;
            case R.id.ll_pay_wx:
                IWXAPI wxApi = FormatUtils.getWxApi();
                boolean wxAppInstalled = wxApi.isWXAppInstalled();
                int wxAppSupportApi = wxApi.getWXAppSupportAPI();
                boolean wexinSupportPay = false;
                if (wxAppSupportApi >= Build.PAY_SUPPORTED_SDK_INT) {
                    wexinSupportPay = true;
                }
                // WeChat is selected only when the app is installed and its API level supports
                // payment; otherwise a toast explains why and the current selection stays
                // unchanged.
                if (!wxAppInstalled) {
                    ToastUtil.show("您还没有安装微信，请先下载微信客户端");
                } else if (!wexinSupportPay) {
                    ToastUtil.show("您微信版本过低，请升级后再支付");
                } else if (wxAppInstalled && wexinSupportPay) {
                    clearPayChecks();
                    wxRadio.setChecked(true);
                    settings.setPayType(2);
                    payType = 2;
                }
                break;
            case R.id.tv_dao_pay_hint:
                showDialog(DIALOG_DAO_PAY_HINT);
                break;
            default:
                break;
        }
    }

}

/*
 * Lets a signed-in user settle an outstanding after-pay credit amount, optionally offsetting it
 * with their stored balance and paying the rest through WeChat or Alipay. onCreate wires the
 * views, picks a default pay method and computes the amounts, and onResume reloads the cached user
 * and recomputes them. Submitting either settles directly when nothing is left to pay, or creates
 * a charge order whose outTradeNo is kept for later. The payment app's result arrives as a payRes
 * event, and a successful payment is checked with CheckChargeTask before submitPayBack settles,
 * refreshes user data and closes the screen.
 */
package com.lorrivia.xiaozufan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.PayMoneyInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.ChargeTask;
import com.lorrivia.xiaozufan.task.CheckChargeTask;
import com.lorrivia.xiaozufan.task.GetUserInfoTask;
import com.lorrivia.xiaozufan.task.PayBackTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

public class AfterPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id passed to showDialog and dismissDialog and matched in onCreateDialog, so all three must
     * use the same value.
     */
    private static final int DIALOG_LOADING = 1;

    private TextView tvHint;
    private TextView tvBalance, tvBalancePay;
    private CheckBox cbBalance;
    private TextView tvNeedPay;
    private View llPayTypeContainer;
    private View llPayWx, llPayAli;
    private RadioButton rbPayWx, rbPayAli;
    private View btSubmit;

    private UserInfoDTO userInfo;
    /**
     * Amount still owed after the optional balance deduction; updatePayInfo sets it and the submit
     * handler reads it, where zero skips the charge order entirely.
     */
    private double payAmount;

    private EventHandler payEventHandler;
    private EventHandler.Event[] payEvents;
    /**
     * Order number from the last created charge order; payRes verifies against it, so it must be
     * set before the payment app returns.
     */
    String outTradeNo;
    UserSession prefs = UserSession.getInstance();

    /**
     * Selected payment channel, 2 for the WeChat radio and 1 for the Alipay radio; it is sent to
     * ChargeTask as the requested channel.
     */
    private int payType = 2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pay_owe, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_pay);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        tvHint = (TextView) findViewById(R.id.tv_after_pay_hint);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvBalancePay = (TextView) findViewById(R.id.tv_balance_pay);
        cbBalance = (CheckBox) findViewById(R.id.cb_balance);
        tvNeedPay = (TextView) findViewById(R.id.tv_need_pay);
        llPayTypeContainer = findViewById(R.id.ll_pay_type_container);
        llPayWx = findViewById(R.id.ll_pay_wx);
        llPayAli = findViewById(R.id.ll_pay_ali);
        rbPayWx = (RadioButton) findViewById(R.id.rb_pay_wx);
        rbPayAli = (RadioButton) findViewById(R.id.rb_pay_ali);
        btSubmit = findViewById(R.id.bt_submit);
    }

    private void initData() {
        llPayWx.setOnClickListener(this);
        llPayAli.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        // Toggling balance use changes both the amount due and the colour of the deduction, so
        // every change recomputes.
        cbBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePayInfo();
            }
        });

        // choosePayType also stores its result in payType, so the radio shown and the value
        // submitted start out matching.
        int type = choosePayType();
        clearPayTypeChecks();
        switch (type) {
            case 1:
                rbPayAli.setChecked(true);
                break;
            case 2:
                rbPayWx.setChecked(true);
                break;
            default:
                break;
        }

        // Without a positive user id, userInfo stays null and updatePayInfo leaves the labels
        // untouched.
        long userId = prefs.getUserId();
        if (userId > 0) {
            userInfo = UserInfoDao.getInstance().getById(userId);
            updatePayInfo();
        }

        // Registered before any payment can start so that payRes results are received; onDestroy
        // removes it again.
        registerPayEvent();
    }

    /**
     * Recomputes the deduction and the amount due from userInfo and the checkbox. For example, a
     * credit of 50 and a balance of 30 with the box checked give a deduction of 30 and 20 due;
     * unchecked, 50 is due while -30 is still shown in grey. With a balance of 80 the deduction
     * caps at 50 and 0 is due, which hides the pay-method container. When no credit payment is
     * needed, both stay 0.
     */
    final void updatePayInfo() {
        if (userInfo != null) {
            payAmount = 0;
            double balance = userInfo.getBao();
            boolean useBalance = cbBalance.isChecked();
            double balanceUsed = 0;
            double amountBeforeBalance;
            tvBalance.setText("剩余￥" + FormatUtils.formatPrice(balance));
            if (userInfo.isNeed_pay_credit()) {
                amountBeforeBalance = userInfo.getAfter_pay_credit();
                tvHint.setText(String.format("￥%1s", FormatUtils.formatPrice(amountBeforeBalance)));
                // The deduction is the smaller of balance and credit, so using the balance never
                // takes the amount due below zero.
                if (balance > amountBeforeBalance) {
                    balanceUsed = amountBeforeBalance;
                } else {
                    balanceUsed = balance;
                }
                if (useBalance) {
                    payAmount = amountBeforeBalance - balanceUsed;
                } else {
                    payAmount = amountBeforeBalance;
                }
                if (balance > 0) {
                    tvBalancePay.setVisibility(View.VISIBLE);
                } else {
                    tvBalancePay.setVisibility(View.GONE);
                }
            }
            // The deduction text is set whether or not the box is checked; only its colour shows
            // whether it applies.
            tvBalancePay.setText("-￥" + FormatUtils.formatPrice(balanceUsed));
            int colorId = useBalance ? R.color.red_normal : R.color.gray_step_register;
            tvBalancePay.setTextColor(context.getResources().getColor(colorId));
            tvNeedPay.setText(FormatUtils.formatPrice(payAmount));
            if (payAmount == 0) {
                llPayTypeContainer.setVisibility(View.GONE);
            } else {
                llPayTypeContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void registerPayEvent() {
        // Handles payment-app results posted as payRes with the arguments type and result, plus a
        // third string for type 1 that is passed on to CheckChargeTask.
        payEventHandler = new EventHandler() {
            @Override
            public void payRes(Object... args) {
                final RequestQueue queue = AppContext.getInstance().getRequestQueue();
                if (args != null && args.length > 0) {
                    int type = (Integer) args[0];
                    Object payResult = args[1];
                    // For type 2 the result is an Integer code: -2 only shows a cancellation toast
                    // and 0 starts server verification.
                    if (type == 2) {
                        int retCode = (Integer) payResult;
                        if (payResult == Integer.valueOf(-2)) {
                            ToastUtil.show("您已经取消了支付");

                        } else if (payResult == Integer.valueOf(0)) {
                            showLoading();
                            // Verification is keyed by the outTradeNo of the order created on
                            // submit; the loading dialog stays up until submitPayBack finishes, or
                            // until the check fails or returns false.
                            new CheckChargeTask(queue, "", outTradeNo, new TaskCallback<CheckChargeTask.ResDTO>() {
                                @Override
                                public void success(CheckChargeTask.ResDTO result) {
                                    Boolean checkResult = result.getResponse();
                                    if (checkResult != null && checkResult) {
                                        submitPayBack();

                                    } else {
                                        hideLoading();
                                    }
                                }

                                @Override
                                public void fail(CheckChargeTask.ResDTO result) {
                                    hideLoading();
                                }
                            });
                        }
                    } else if (type == 1) {
                        // For type 1 the result is a status string; the 9000 branch verifies as
                        // type 2 does, 6001 only shows the cancellation toast, and other statuses
                        // do nothing.
                        String resultStatus = (String) payResult;
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showLoading();
                            new CheckChargeTask(queue, (String) args[2], outTradeNo, new TaskCallback<CheckChargeTask.ResDTO>() {
                                @Override
                                public void success(CheckChargeTask.ResDTO result) {
                                    Boolean checkResult = result.getResponse();
                                    if (checkResult != null && checkResult) {
                                        submitPayBack();

                                    } else {
                                        hideLoading();
                                    }
                                }

                                @Override
                                public void fail(CheckChargeTask.ResDTO result) {
                                    hideLoading();
                                }
                            });

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.show("您已经取消了支付");

                        }
                    }
                }
            }
        };
        payEvents = new EventHandler.Event[]{EventHandler.Event.payRes};
        // Removal needs the same array and handler instance, which is why both are kept in fields.
        EventHandler.addEventHandler(payEvents, payEventHandler);
    }

    private void unregisterPayEvent() {
        EventHandler.removeEventHandler(payEvents, payEventHandler);
    }

    private void clearPayTypeChecks() {
        rbPayWx.setChecked(false);
        rbPayAli.setChecked(false);
    }

    /**
     * Reads the saved pay type, treating -1 and 0 as unset and defaulting to 2. If the installed
     * WeChat supports a pay API level below Build.PAY_SUPPORTED_SDK_INT, it falls back to 1. A
     * saved value of 1 is kept as it is.
     */
    private int choosePayType() {
        int payType = prefs.getPayType();
        if (payType == -1 || payType == 0) {
            payType = 2;
        }
        IWXAPI wxApi = FormatUtils.getWxApi();
        boolean isSupportWx = wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if (payType == 2 && !isSupportWx) {
            payType = 1;
        }
        this.payType = payType;
        return payType;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here picks up balance or credit changes made while the user was away, such as
        // in the payment app, before recomputing.
        long userId = prefs.getUserId();
        if (userId > 0) {
            userInfo = UserInfoDao.getInstance().getById(userId);
        }
        updatePayInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops payRes events from reaching this destroyed activity, and
        // hideLoading drops any dialog left open.
        unregisterPayEvent();
        hideLoading();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_LOADING:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                // Not cancellable, so the user cannot dismiss it while a task callback is still
                // pending.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("正在加载中...");
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    public void showLoading() {
        showDialog(DIALOG_LOADING);
    }

    public void hideLoading() {
        // dismissDialog throws when the dialog was never shown, so calls without a matching
        // showLoading are ignored here.
        try {
            dismissDialog(DIALOG_LOADING);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_wx:
                IWXAPI wxApi = FormatUtils.getWxApi();
                boolean isInstalledWx = wxApi.isWXAppInstalled();
                boolean isSupportWx = wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                // WeChat is selected only when it is installed and new enough; otherwise the
                // previous selection and saved type stay unchanged.
                if (!isInstalledWx) {
                    ToastUtil.show("您还没有安装微信，请先下载微信客户端");

                } else if (!isSupportWx) {
                    ToastUtil.show("您微信版本过低，请升级后再支付");

                } else if (isInstalledWx && isSupportWx) {
                    clearPayTypeChecks();
                    rbPayWx.setChecked(true);
                    // Saving the choice makes choosePayType start from it on the next visit.
                    prefs.setPayType(2);
                    this.payType = 2;
                }
                break;
            case R.id.ll_pay_ali:
                clearPayTypeChecks();
                rbPayAli.setChecked(true);
                prefs.setPayType(1);
                this.payType = 1;
                break;
            case R.id.bt_submit:
                if (NetworkUtil.isNetworkAvailable()) {
                    showLoading();
                    // Nothing is left to charge, so the settlement is submitted directly;
                    // submitPayBack hides the loading dialog.
                    if (payAmount == 0) {
                        submitPayBack();
                        return;
                    }
                    new ChargeTask(requestQueue, prefs.getUserId(), payAmount, payType, new TaskCallback<ChargeTask.ResDTO>() {
                        @Override
                        public void success(ChargeTask.ResDTO result) {
                            hideLoading();
                            // Only a 200 result with a body proceeds. The channel actually used
                            // comes from the response's ccPayType, not from the local payType.
                            if (result != null && result.getResultNum() == 200 && result.getResponse() != null) {
                                GetUserInfoTask.refresh(prefs.getUserId());
                                final ChargeTask.ResDTO.CreateOrderDTO createOrderDTO = result.getResponse();
                                int payType = createOrderDTO.getCcPayType();
                                if (payType == 2) {//微信
                                    PayMoneyInfoDTO info = createOrderDTO.getPayInfo();
                                    if (info != null) {
                                        // outTradeNo is stored before the payment app is launched,
                                        // because the payRes handler verifies against it.
                                        outTradeNo = info.getOut_trade_no();
                                        FormatUtils.payWithWeChat(info);
                                    }

                                } else if (payType == 1) {
                                    PayMoneyInfoDTO payInfo = createOrderDTO.getPayInfo();
                                    outTradeNo = payInfo.getOut_trade_no();
                                    FormatUtils.startAliPay((Activity) context, payInfo.getParam_str());
                                }
                            }
                        }

                        @Override
                        public void fail(ChargeTask.ResDTO result) {
                            hideLoading();
                        }
                    });

                } else {
                    ToastUtil.show(getString(R.string.str_no_network));
                }
                break;
        }
    }

    final void submitPayBack() {
        // Settles the credit on the server. Only a true response shows the success toast,
        // refreshes user info and finishes; false or null leaves the screen open with the dialog
        // hidden.
        new PayBackTask(requestQueue, prefs.getUserId(), new TaskCallback<PayBackTask.ResDTO>() {
            @Override
            public void success(PayBackTask.ResDTO result) {
                hideLoading();
                Boolean isRecharge = result.getResponse();
                if (isRecharge != null && isRecharge) {
                    ToastUtil.show("支付成功");

                } else {
                    return;
                }
                GetUserInfoTask.refresh(prefs.getUserId());
                finish();
            }

            @Override
            public void fail(PayBackTask.ResDTO result) {
                hideLoading();
            }
        });
    }
}

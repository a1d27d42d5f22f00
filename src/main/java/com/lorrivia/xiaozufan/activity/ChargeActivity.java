/*
 * Runs a top-up: the user enters an amount from 1 to 5000 and picks Alipay (1) or WeChat (2).
 * charge sends ChargeTask to create an order. The server's reply decides which SDK starts, and
 * outTradeNo is saved. The SDK result comes back later as a payRes event to the handler registered
 * in initData and removed in onDestroy. A successful result starts CheckChargeTask to confirm with
 * the server. Once confirmed, chargeAmount is added to the cached balance and the screen closes. A
 * managed progress dialog covers each network call.
 */
package com.lorrivia.xiaozufan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.RequestQueue;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.model.PayMoneyInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.CheckChargeTask;
import com.lorrivia.xiaozufan.task.ChargeTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;

/**
 * 充值界面
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Dialog id used by showDialog, dismissDialog and onCreateDialog. All three must use the same
     * value.
     */
    private static final int PROGRESS_DIALOG = 1;
    EditText amountInput;
    private RadioButton aliRadio;
    private RadioButton wxRadio;
    private EventHandler payResHandler;
    private EventHandler.Event[] payEvents;
    /**
     * Set from the create-order reply and read by the payRes handler when it verifies the payment.
     * It is only valid after charge has succeeded.
     */
    String outTradeNo;
    /**
     * Sent to ChargeTask. After the request, the server's ccPayType, not this field, picks the
     * SDK.
     */
    private int payType = 1;// 1为支付宝

    UserSession userSession = UserSession.getInstance();
    /**
     * Set in charge before the request is sent, and added to the balance after a confirmed
     * payment.
     */
    int chargeAmount = 0;// 充值金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        amountInput = (EditText) findViewById(R.id.et_charge);
        aliRadio = (RadioButton) findViewById(R.id.rb_pay_ali);
        wxRadio = (RadioButton) findViewById(R.id.rb_pay_wx);
        findViewById(R.id.rl_pay_ali).setOnClickListener(this);
        findViewById(R.id.rl_pay_wx).setOnClickListener(this);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
    }

    /**
     * Alipay is the default selection, matching the initial payType of 1.
     */
    private void initData() {
        uncheckPayTypes();
        aliRadio.setChecked(true);
        payType = 1;

        amountInput.addTextChangedListener(new TextWatcher() {
            // Text captured before each edit, so a rejected edit can be put back.
            String beforeStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.beforeStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // A leading zero is undone by restoring the previous text. Typing "0" into an
                    // empty field leaves it empty again.
                    if ('0' == s.charAt(0)) {// 第一位0不允许输入
                        amountInput.setText(this.beforeStr);
                    } else {
                        try {// 充值限额5000元
                            // Typing "50001" after "5000" parses to more than 5000, so "5000" is
                            // restored with the cursor at the edit position. Text that cannot be
                            // parsed as an int is left as it is.
                            if (Integer.parseInt(s.toString()) > 5000) {
                                amountInput.setText(this.beforeStr);
                                amountInput.setSelection(start);
                                ToastUtil.show("充值限额5000元");
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Registration happens once per onCreate. It must be matched by unregisterPayHandler in
        // onDestroy.
        registerPayHandler();
    }

    // 支付结果回调
    private void registerPayHandler() {
        payResHandler = new EventHandler() {
            @Override
            public void payRes(Object... args) {
                RequestQueue requestQueue = AppContext.getInstance().getRequestQueue();
                // args[0] is the payment channel and args[1] is that channel's result. The Alipay
                // branch also reads args[2].
                if (args != null && args.length > 0) {
                    int callType = (Integer) args[0];
                    Object payResult = args[1];
                    // WeChat: -2 shows the cancel toast, 0 starts server verification, and other
                    // codes do nothing.
                    if (callType == 2) {// 微信支付
                        int retCode = (Integer) payResult;
                        if (payResult == Integer.valueOf(-2)) {
                            ToastUtil.show("您已经取消了支付");
                        } else if (payResult == Integer.valueOf(0)) {
                            showProgress();
                            // The WeChat check passes an empty string where the Alipay check
                            // passes args[2]. Both check the saved outTradeNo.
                            new CheckChargeTask(requestQueue, "", outTradeNo,
                                    new TaskCallback<CheckChargeTask.ResDTO>() {
                                        @Override
                                        public void success(CheckChargeTask.ResDTO response) {
                                            // Only an explicit TRUE from the server updates the
                                            // balance and closes the screen. Null or false leaves
                                            // the screen open without a message.
                                            Boolean isOk = response.getResponse();
                                            hideProgress();
                                            if (isOk != null && isOk) {
                                                // 更新用户信息
                                                updateUserInfo();
                                                ToastUtil.show("充值成功");
                                                // 关闭充值界面
                                                finish();
                                            }

                                        }

                                        @Override
                                        public void fail(CheckChargeTask.ResDTO response) {
                                            hideProgress();
                                        }
                                    });
                        }
                    } else if (callType == 1) {// 支付宝支付
                        String resultStatus = (String) payResult;
                        // Alipay: "9000" goes to server verification, "6001" shows the cancel
                        // toast, and any other status is ignored.
                        if ("9000".equals(resultStatus)) {// 支付成功

                            showProgress();
                            new CheckChargeTask(requestQueue, (String) args[2], outTradeNo,
                                    new TaskCallback<CheckChargeTask.ResDTO>() {
                                        @Override
                                        public void success(CheckChargeTask.ResDTO response) {
                                            hideProgress();
                                            Boolean isOk = response.getResponse();
                                            if (isOk != null && isOk) {
                                                // 更新用户信息
                                                updateUserInfo();
                                                ToastUtil.show("充值成功");
                                                // 关闭充值界面
                                                finish();
                                            }

                                        }

                                        @Override
                                        public void fail(CheckChargeTask.ResDTO response) {
                                            hideProgress();
                                        }
                                    });

                        } else if ("6001".equals(resultStatus)) {
                            ToastUtil.show("您已经取消了支付");
                        }
                    }
                }
            }

            @Override
            public void updateUserInfo(Object... args) {
                // Adds the stored top-up amount to the cached balance. For example, a balance of
                // 100 plus a charge of 50 gives 150. Listeners are notified first, then the record
                // is stored with update.
                long userId = userSession.getUserId();
                if (userId > 0) {
                    UserInfoDao infoDao = UserInfoDao.getInstance();
                    UserInfoDTO userInfo = infoDao.getById(userId);
                    if (userInfo != null) {
                        userInfo.setBao(userInfo.getBao() + chargeAmount);
                        EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, userInfo);
                        infoDao.update(userInfo);
                    }
                }
            }
        };
        // The handler is added only for payRes events, and the same array is reused to remove it.
        payEvents = new EventHandler.Event[]{EventHandler.Event.payRes};
        EventHandler.addEventHandler(payEvents, payResHandler);
    }

    // 注销支付结果回调
    private void unregisterPayHandler() {
        EventHandler.removeEventHandler(payEvents, payResHandler);
    }

    private void uncheckPayTypes() {
        aliRadio.setChecked(false);
        wxRadio.setChecked(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_charge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 销毁前注销事件绑定
     * In addition,it is important to note that method onDestroy
     * may not be always called, in order to free memory System can kill process in which they're running,
     * in which case the code is no longer executed
     */
    @Override
    protected void onDestroy() {
        // Unregistering stops later payment results from reaching a destroyed activity.
        // hideProgress tolerates the dialog not being shown.
        super.onDestroy();
        unregisterPayHandler();
        hideProgress();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case PROGRESS_DIALOG:
                // The dialog cannot be closed with Back, so only hideProgress ends it.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                // 返回键不能关闭对话框
                progressDialog.setCancelable(false);
                progressDialog.setMessage("正在加载中...");
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public void showProgress() {
        showDialog(PROGRESS_DIALOG);
    }

    public void hideProgress() {
        // dismissDialog throws if this dialog id was never shown. The exception is swallowed so
        // hideProgress can be called on any path.
        try {
            dismissDialog(PROGRESS_DIALOG);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pay_ali:
                uncheckPayTypes();
                aliRadio.setChecked(true);
                payType = 1;
                break;
            case R.id.rl_pay_wx:
                // WeChat is selected only if the app is installed and its supported API level
                // meets the threshold. Otherwise a toast is shown and the earlier selection stays.
                IWXAPI api = FormatUtils.getWxApi();
                boolean installed = api.isWXAppInstalled();
                boolean wxSupport = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                if (!installed) {
                    ToastUtil.show("您还没有安装微信，请先下载微信客户端");
                    break;
                }
                if (!wxSupport) {
                    ToastUtil.show("您微信版本过低，请升级后再支付");
                    break;
                }
                if (installed && wxSupport) {
                    uncheckPayTypes();
                    wxRadio.setChecked(true);
                    payType = 2;// 2为微信
                }
                break;
            case R.id.bt_confirm:
                final String value = amountInput.getText().toString();
                // An empty field stops here. Any other text goes to charge, which parses it again.
                if (value.length() == 0) {
                    ToastUtil.show("请输入充值金额");
                } else {
                    charge(value);
                }
                break;
        }
    }

    private void charge(String value) {
        int amount = 0;
        try {
            // Text that is not a number leaves amount at 0, which the check below rejects the same
            // way as a real zero.
            amount = Integer.valueOf(value);
        } catch (NumberFormatException e) {
        }
        // 充值金额为0或不是数字
        if (amount == 0) {
            ToastUtil.show("充值金额为1-5000元");
        } else {
            // The network is checked before the dialog opens, so no progress dialog is left open
            // when offline.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.show(getString(R.string.str_no_network));
                return;
            }
            showProgress();

            // The amount is saved before the request, so the later balance update uses the value
            // that was actually sent.
            chargeAmount = amount;
            new ChargeTask(requestQueue, userSession.getUserId(), amount, payType,
                    new TaskCallback<ChargeTask.ResDTO>() {
                        @Override
                        public void success(ChargeTask.ResDTO response) {
                            hideProgress();
                            if (response != null && response.getResultNum() == 200
                                    && response.getResponse() != null) {
                                ChargeTask.ResDTO.CreateOrderDTO responseInfo = response.getResponse();
                                // The SDK to launch comes from the server's ccPayType. Values
                                // other than 1 and 2 do nothing.
                                int ccPayType = responseInfo.getCcPayType();
                                // 微信支付
                                if (ccPayType == 2) {
                                    PayMoneyInfoDTO payInfo = responseInfo.getPayInfo();
                                    if (payInfo != null) {
                                        // outTradeNo is saved before the SDK starts, so the later
                                        // payRes event can verify this order.
                                        outTradeNo = payInfo.getOut_trade_no();
                                        FormatUtils.payWithWeChat(payInfo);
                                    }
                                } else if (ccPayType == 1) {// 支付宝支付
                                    PayMoneyInfoDTO payInfo = responseInfo.getPayInfo();
                                    outTradeNo = payInfo.getOut_trade_no();
                                    // The Alipay SDK gets the server-built parameter string and
                                    // the activity context.
                                    FormatUtils.startAliPay((Activity) context, payInfo.getParam_str());
                                }
                            }

                        }

                        @Override
                        public void fail(ChargeTask.ResDTO response) {
                            // On failure only the dialog is closed, and the user can try again.
                            hideProgress();
                        }
                    });

        }
    }

}

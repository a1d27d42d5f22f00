/*
 * Receives the payment SDK's callback intents and passes them to the shared IWXAPI, which calls
 * back onReq or onResp on this activity. A pay-type response is announced through EventHandler,
 * and any response closes the screen. Intents that arrive while it is open go the same way.
 */
package com.lorrivia.xiaozufan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.FormatUtils;

/**
 * 微信支付结果：以 payRes(2, errCode) 通知各支付界面后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = FormatUtils.getWxApi();
        // When the SDK does not take the launch intent, nothing else would close this screen, so
        // it finishes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current for this later delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // 支付只有回应, 没有请求
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventHandler.notifyEvent(EventHandler.Event.payRes, 2, resp.errCode);
        }
        // Runs for every response type, so a non-pay answer also closes the screen, with no event
        // sent.
        finish();
    }
}

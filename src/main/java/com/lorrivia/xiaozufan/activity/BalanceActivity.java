/*
 * Shows the signed-in user's stored balance and keeps it current through updateUserInfo events.
 * The confirm button opens the charge screen and the menu opens the charge record list. The event
 * handler is registered during onCreate and removed in onDestroy.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.UserInfoDTO;

public class BalanceActivity extends BaseActivity implements View.OnClickListener {

    TextView tvBalance;
    private EditText etChargeAmount;
    private View btnConfirm;
    private Button btnCharge;

    private EventHandler eventHandler;
    private EventHandler.Event[] events;

    UserInfoDTO userInfo;
    private UserSession prefs = UserSession.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        etChargeAmount = (EditText) findViewById(R.id.et_charge_amount);
        btnConfirm = findViewById(R.id.bt_confirm);
    }

    private void initData() {
        // Callers must supply a UserInfoDTO under extra_user_info; if the extra is missing,
        // userInfo is null and the getBao call on the next line throws.
        userInfo = (UserInfoDTO) getIntent().getSerializableExtra("extra_user_info");
        double bao = userInfo.getBao();
        tvBalance.setText("￥" + FormatUtils.formatPrice(bao));

        // Only the confirm view gets a click listener, and onClick handles just that id.
        btnConfirm.setOnClickListener(this);

        registerEvent();
    }

    private void registerEvent() {
        eventHandler = new EventHandler() {
            @Override
            public void updateUserInfo(Object... args) {
                // The instanceof check skips events whose first argument is not a UserInfoDTO,
                // including null. The refreshed text uses a trailing 元 rather than the leading ￥
                // set in initData.
                if (args[0] instanceof UserInfoDTO) {
                    userInfo = (UserInfoDTO) args[0];
                    if (userInfo != null) {
                        double bao = userInfo.getBao();
                        tvBalance.setText(FormatUtils.formatPrice(bao) + "元");
                    }
                }
            }
        };
        events = new EventHandler.Event[]{EventHandler.Event.updateUserInfo};
        EventHandler.addEventHandler(events, eventHandler);
    }

    private void unregisterEvent() {
        // Needs the same array and handler instance that were passed to addEventHandler.
        EventHandler.removeEventHandler(events, eventHandler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_balance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean toContinue;
        // Returning true consumes the record menu item; other items, including home-as-up, go to
        // the base class.
        if (id == R.id.action_charge_record) {
            startActivity(new Intent(context, BalanceRecordActivity.class));
            toContinue = true;

        } else {
            toContinue = super.onOptionsItemSelected(item);
        }

        return toContinue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler keeps later updateUserInfo events from touching the views of this
        // destroyed activity.
        unregisterEvent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                startActivity(new Intent(context, ChargeActivity.class));
                break;
        }
    }
}

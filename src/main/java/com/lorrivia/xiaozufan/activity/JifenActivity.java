/*
 * Displays the user's jifen value, first from the UserInfoDTO passed in the intent and then from
 * each updateUserInfo event. Tapping the record row opens JifenRecordActivity.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.model.UserInfoDTO;

/**
 * 我的积分
 */
public class JifenActivity extends BaseActivity implements View.OnClickListener {

    TextView tvJifen;

    private EventHandler eventHandler;
    private EventHandler.Event[] events;

    UserInfoDTO userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        tvJifen = (TextView) findViewById(R.id.tv_jifen);
        findViewById(R.id.ll_jifen_record).setOnClickListener(this);
    }

    private void initData() {
        // Without this extra, the text view keeps its layout text until an update event arrives.
        userInfo = (UserInfoDTO) getIntent().getSerializableExtra("extra_user_info");
        if (userInfo != null) {
            tvJifen.setText(FormatUtils.formatPrice(userInfo.getJifen()));
        }
        registerEvent();
    }

    private void registerEvent() {
        eventHandler = new EventHandler() {
            @Override
            public void updateUserInfo(Object... args) {
                // The event's first argument must be a UserInfoDTO; any other value is ignored.
                if (args[0] instanceof UserInfoDTO) {
                    userInfo = (UserInfoDTO) args[0];
                    tvJifen.setText(FormatUtils.formatPrice(userInfo.getJifen()));
                }
            }
        };
        events = new EventHandler.Event[]{EventHandler.Event.updateUserInfo};
        // The handler and the events array are kept in fields because onDestroy must pass the same
        // instances to removeEventHandler.
        EventHandler.addEventHandler(events, eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, later updateUserInfo events no longer reach this activity's views.
        EventHandler.removeEventHandler(events, eventHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_jifen_record:
                startActivity(new Intent(context, JifenRecordActivity.class));
                break;
        }
    }
}

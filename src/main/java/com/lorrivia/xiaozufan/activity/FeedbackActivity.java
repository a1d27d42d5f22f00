package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.ComplaintTab;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.ShopInfoDTO;
import com.lorrivia.xiaozufan.task.GetGroupShopInfoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.List;

public class FeedbackActivity extends BaseActivity {
    ComplaintTab complaintTab;
    List<ShopInfoDTO> shopList;
    TextView unreadCountView;

    private EventHandler.Event[] msgEvents;
    private EventHandler msgChangeHandler;
    private UserSession userManager = UserSession.getInstance();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setHomeAsUpEnabled(true);

        setupViews();
        setupData();

        addComplaintFragment();
    }

    private void setupViews() {

    }

    private void setupData() {
        loadShopList(false);
        registerMsgHandler();
    }

    private void addComplaintFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        complaintTab = new ComplaintTab();
        ft.add(R.id.ll_feedback, complaintTab);
        ft.commit();
    }

    public void loadShopList(boolean showNoNetworkTips) {
        long groupId = userManager.getGroupId();

        long hid = getIntent().getLongExtra("extra_hid", 0);

        // an id passed in the intent takes precedence over the session's one
        if (hid > 0) {
            groupId = hid;
        }

        if (null == shopList) {
            if (NetworkUtil.isNetworkAvailable()) {
                showLoading();
                new GetGroupShopInfoTask(requestQueue, groupId, -1,
                        new TaskCallback<GetGroupShopInfoTask.ResGroupShopInfoDTO>() {
                            @Override public void success(
                                    GetGroupShopInfoTask.ResGroupShopInfoDTO result) {
                                hideLoading();
                                if (null != result && result.getResultNum() == 200) {
                                    shopList = result.getResponse();
                                    ShopInfoDTO dto = new ShopInfoDTO();
                                    dto.setBid(0);
                                    dto.setFront_name("示例平台网站");
                                    if(null!=shopList){
                                        shopList.add(0,dto);
                                    }
                                    complaintTab.setShops(shopList);
                                }
                            }

                            @Override public void fail(
                                    GetGroupShopInfoTask.ResGroupShopInfoDTO result) {
                                hideLoading();
                            }
                        });
            } else if (showNoNetworkTips) {
                ToastUtil.show(getString(R.string.str_no_network));
            }
        }
    }

    private void registerMsgHandler() {
        msgChangeHandler = new EventHandler() {
            @Override public void msgChange(Object... obj) {
                try {
                    int newMsgCount = (Integer) obj[0];
                    int newNotReadCount =
                            (Integer) unreadCountView.getTag(R.layout.activity_feedback) + newMsgCount;
                    if (newNotReadCount < 0) {
                        newNotReadCount = 0;
                    }

                    updateUnreadCount(newNotReadCount);
                } catch (Exception e) {
                    // missing view, tag or count: leave the badge unchanged
                }
            }
        };
        msgEvents = new EventHandler.Event[] {
                EventHandler.Event.msgChange //新反馈
        };
        EventHandler.addEventHandler(msgEvents, msgChangeHandler);
    }

    private void unregisterMsgHandler() {
        EventHandler.removeEventHandler(msgEvents, msgChangeHandler);
    }

    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        final MenuItem item = menu.findItem(R.id.action_record);
        if (userManager.getUserId() == 0) {
            item.setVisible(false);
        }

        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        });

        unreadCountView = (TextView) item.getActionView().findViewById(R.id.tv_not_read_count);
        updateUnreadCount(getIntent().getIntExtra("extra_not_read_count", 0));
        return true;
    }

    private void updateUnreadCount(int notReadCount) {

        if (null != unreadCountView) {
            unreadCountView.setTag(R.layout.activity_feedback, notReadCount);

            if (notReadCount > 0) {
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setText("");
            } else {
                unreadCountView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_record) {
            MobclickAgent.onEvent(context, "event_feedback_page_record");
            Intent intent = new Intent(context, FeedbackRecordActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoading() {
        FragmentManager manager = getSupportFragmentManager();
        LoadDialogFragment loadDialogFragment =
                LoadDialogFragment.newInstance("正在加载...");
        loadDialogFragment.show(manager, "loading");
    }

    public void hideLoading() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("loading");
        if (null != fragment) {
            DialogFragment loadDialogFragment = (DialogFragment) fragment;
            loadDialogFragment.dismiss();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        unregisterMsgHandler();
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}

/*
 * Shows orders on two swipeable pages, with a SlidingTabLayout bound to a ViewPager that is fed by
 * OrderPagerAdapter. During creation the activity registers a goHome handler with EventHandler
 * that finishes it, and it removes that handler in onDestroy. When a new intent arrives for an
 * existing instance, the first page's fragment fetches its orders again.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.OrderPagerAdapter;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.TodayOrderFragment;
import com.lorrivia.xiaozufan.view.SlidingTabLayout;

public class MyOrderActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private OrderPagerAdapter orderAdapter;
    /**
     * Passed to OrderPagerAdapter, and the array's order gives the tab titles from left to right.
     */
    private CharSequence[] titles = {"今日订单", "历史订单"};
    private UserSession dataManager;
    private TodayOrderFragment todayFragment;
    private EventHandler eventHandler;
    private EventHandler.Event[] events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        dataManager = UserSession.getInstance();
        setHomeAsUpEnabled(true);
        initViews();
        setupViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
    }

    private void setupViews() {
        orderAdapter = new OrderPagerAdapter(getSupportFragmentManager(), titles);
        // Kept so that onNewIntent can reach the first page directly; the cast throws
        // ClassCastException if the adapter's item 0 is ever not a TodayOrderFragment.
        todayFragment = (TodayOrderFragment) orderAdapter.getItem(0);
        viewPager.setAdapter(orderAdapter);
        // Bind the tabs to the ViewPager
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(final int position) {
                // Returns the same color for every position, so all tabs share one indicator
                // color.
                return getResources().getColor(R.color.tabs_scroll_color);
            }
        });
        tabLayout.setTabTextColor(getResources().getColorStateList(R.color.selector_text_color_tab));
        tabLayout.setTabTextSpSize(16);
        tabLayout.setViewPager(viewPager);
        // 监听点击关闭页面事件
        registerEventHandler();
    }

    private void registerEventHandler() {
        eventHandler = new EventHandler() {
            @Override
            public void goHome(Object... data) {
                MyOrderActivity.this.finish();
            }
        };
        // The array and the handler are stored in fields so that removal in onDestroy passes the
        // very same objects that were added here.
        events = new EventHandler.Event[]{EventHandler.Event.goHome};
        EventHandler.addEventHandler(events, eventHandler);
    }

    private void unregisterEventHandler() {
        EventHandler.removeEventHandler(events, eventHandler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on todayFragment having been set in setupViews during onCreate.
        todayFragment.fetchOrders(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings)
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, the handler added in registerEventHandler stays registered and a
        // later goHome could call finish on a destroyed activity.
        unregisterEventHandler();
    }
}

/*
 * Shows the signed-in user's orders in a swipe-to-refresh RecyclerView backed by OrderListAdapter.
 * fetchOrders is the entry point. With a network it calls loadOrders, which marks loading,
 * disables pull-to-refresh and starts a GetOrderInfoTask whose TodayOrderLoadCallback holds this
 * fragment, the page and the mode. Without a network it shows a toast and, for the initial mode,
 * the no-network view. One full-screen block view serves as the loading mask, the error retry
 * target and the empty-orders message. cancelOrder and praiseFood events go to
 * TodayOrderEventHandler from onCreate until onDetach.
 */
package com.lorrivia.xiaozufan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.adapter.OrderListAdapter;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ThemeColors;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.task.GetOrderInfoTask;

import java.util.List;

/**
 * 今日订单
 */
public class TodayOrderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final int LOAD_REFRESH = 1;// 刷新时
    private static final int LOAD_MORE = 2;
    /**
     * Passed by onRefresh and equal to LOAD_REFRESH; any mode other than LOAD_INITIAL skips the
     * loading mask.
     */
    static final int MODE_REFRESH = 1;
    
    private FragmentActivity activity;
    private RequestQueue requestQueue;

    /**
     * Codes for showLoadState. Any other value only shows the blank mask without the spinner,
     * leaving the text and click handling unchanged.
     */
    static final int STATE_ERROR = 2;
    static final int STATE_NO_ORDERS = 3;

    SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView errorHintOrder;
    private View blockView;
    private ProgressBar loadingBar;
    /**
     * 无网络展示的View
     */
    private View noNetworkView;
    private TextView errorHint;
    private TextView refreshButton;
    /**
     * 适配器及其订单数据
     */
    OrderListAdapter orderAdapter;
    /**
     * List reference taken from the adapter in setupList.
     */
    List orders;

    private EventHandler eventHandler;
    private EventHandler.Event[] events;
    
    //=========================================订单加载相关========================================//

    /**
     * 有更多
     */
    boolean hasMore = true;
    /**
     * 页码
     */
    int page = 0;
    /**
     * 加载状态
     */
    boolean loadingInProgress = false;
    
    /**
     * Mode value that shows the mask and offline view; fetchOrders also passes it as the page
     * number.
     */
    public static final int LOAD_INITIAL = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        requestQueue = AppContext.getInstance().getRequestQueue();
        // Registered in onCreate, before onCreateView binds views, and removed in onDetach.
        registerEventHandler();
    }

    private void registerEventHandler() {
        eventHandler = new TodayOrderEventHandler(this);
        events = new EventHandler.Event[]{EventHandler.Event.cancelOrder, EventHandler.Event.praiseFood};
        EventHandler.addEventHandler(events, eventHandler);
    }

    private void unregisterEventHandler() {
        EventHandler.removeEventHandler(events, eventHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View rootView = inflater.inflate(R.layout.fragment_today_order, container, false);
        // 绑定视图
        bindViews(rootView);
        // 初始化订单列表
        setupList();
        // 返回View
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterEventHandler();
    }

    /**
     * 绑定View
     * @param rootView 布局视图
     */
    private void bindViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_order);
        errorHintOrder = (TextView) rootView.findViewById(R.id.tv_error_hint_order);
        blockView = rootView.findViewById(R.id.rl_block);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        noNetworkView = rootView.findViewById(R.id.ll_no_network);
        errorHint = (TextView) rootView.findViewById(R.id.tv_error_hint);
        refreshButton = (TextView) rootView.findViewById(R.id.tv_refresh);
    }

    /**
     * 设置列表
     */
    private void setupList() {
        refreshLayout.setColorSchemeColors(ThemeColors.REFRESH_COLORS);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        orderAdapter = new OrderListAdapter();
        // The initial fetch starts as soon as the list is set up, so the loading mask appears when
        // the view is created.
        orders = orderAdapter.getOrderList();
        recyclerView.setAdapter(orderAdapter);
        // 加载订单列表（加载状态：初始化）
        fetchOrders(LOAD_INITIAL);
    }

    /**
     * 加载订单
     * @param pageNo 页码
     * @param loadMode 加载模式：初始化时显示加载遮罩
     */
    private void loadOrders(int pageNo, int loadMode) {
        // Logged-out users (id 0 or less) get the empty-orders state instead of a request, and
        // pull-to-refresh stays disabled in both branches here.
        loadingInProgress = true;
        if (loadMode == LOAD_INITIAL) {// 加载模式：初始化
            showLoading();
            // Hiding the offline view lets a retry after an offline start replace that screen with
            // the loading mask.
            noNetworkView.setVisibility(View.GONE);
        }
        // Pull-to-refresh stays off while this load runs; nothing in this method turns it back on.
        refreshLayout.setEnabled(false);
        long userId = UserSession.getInstance().getUserId();
        if (userId > 0) {// 已登录
            // 加载订单
            new GetOrderInfoTask(requestQueue, userId, 0, pageNo,
                    new TodayOrderLoadCallback(this, pageNo, loadMode));
        }else {// 未登录
            showLoadState(STATE_NO_ORDERS);
        }
    }

    /**
     * 加载异常：网络不可用
     */
    private void showNoNetwork() {
        // The refresh text gets the same retry listener the error mask uses.
        noNetworkView.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(retryClickListener);
        errorHint.setText("当前网络不可用\n请稍后重试");
    }
    /**
     * 信息加载中，暂不可操作
     */
    public void showLoading() {
        blockView.setBackgroundColor(getResources().getColor(R.color.white));
        blockView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        // The mask gets blockTouchListener only while loading; showLoadState removes it.
        blockView.setOnTouchListener(blockTouchListener);
        errorHintOrder.setText("正在加载中...");
    }

    /**
     * 加载异常：页面加载异常、无订单
     */
    public void showLoadState(int error) {
        // 置于加载错误状态
        blockView.setBackgroundColor(AppContext.getInstance().getContext().getResources().getColor(R.color.white));
        blockView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        blockView.setOnTouchListener(null);
        // The error state makes the mask a retry button. The empty state drops the click and turns
        // pull-to-refresh off.
        if (error == STATE_ERROR) {// 页面加载异常
            blockView.setOnClickListener(retryClickListener);
            errorHintOrder.setText("加载失败\n点击重试");
        } else if (error == STATE_NO_ORDERS) {// 无订单
            blockView.setOnClickListener(null);
            refreshLayout.setEnabled(false);
            errorHintOrder.setText("您还没有订单，快去下个单吧~！");
        }
    }

    /**
     * 隐藏遮罩层
     */
    public void hideBlock() {
        blockView.setVisibility(View.GONE);
    }
    
    //=================================View事件=========================================//

    /**
     * 重试单击监听
     */
    private View.OnClickListener retryClickListener = new TodayOrderRetryListener(this);
    /**
     * 遮罩层触控监听
     */
    private View.OnTouchListener blockTouchListener = new TodayOrderTouchListener(this);

    @Override
    public void onRefresh() {
        // A pull gesture uses MODE_REFRESH, so it skips the loading mask.
        fetchOrders(MODE_REFRESH);
    }

    /**
     * Without a network it shows a toast and stops the refresh spinner in both modes. For the
     * initial mode only, it also disables pull, shows the offline view and hides the mask.
     */
    public void fetchOrders(int mode) {
        if (NetworkUtil.isNetworkAvailable()) {// 设备联网成功
            if (mode == LOAD_INITIAL) {
                // For the initial mode showLoading runs here and again inside loadOrders.
                showLoading();
            }
            // Every fetch requests page LOAD_INITIAL (0), so a refresh reloads the first page.
            loadOrders(LOAD_INITIAL, mode);
        } else {
            // 置于无网络状态
            ToastUtil.show(getResources().getString(R.string.str_no_network));
            refreshLayout.setRefreshing(false);
            if (mode == LOAD_INITIAL) {
                refreshLayout.setEnabled(false);
                showNoNetwork();
                hideBlock();
            }
        }
    }
}

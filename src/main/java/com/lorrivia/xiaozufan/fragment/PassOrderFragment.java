/*
 * The user's order history list, with pull-to-refresh and paging. onCreate registers for
 * praiseFood and cancelOrder events. onCreateView binds views and requests the first page at once
 * in reload mode. requestOrders checks the network first. fetchOrders marks loading, disables
 * pulling and starts GetOrderInfoTask, whose PassOrderLoadCallback receives the page and mode.
 * Helper classes that take this fragment work through the package-visible fields orders, page,
 * canLoadMore and loading. Two overlays exist: the block for loading, empty and retry states, and
 * a separate no-network view. Events are unregistered in onDetach.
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
import com.lorrivia.xiaozufan.adapter.OrderListAdapter;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ThemeColors;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.task.GetOrderInfoTask;
import com.lorrivia.xiaozufan.view.DividerItemDecoration;

import java.util.List;

public class PassOrderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	
	SwipeRefreshLayout refreshLayout;
	private RecyclerView orderList;
	
	private FragmentActivity activity;
	
	private RequestQueue requestQueue;
	
	private TextView hintText;
	private View blockView;
	private ProgressBar loadingBar;
	
	LinearLayoutManager layoutManager;
	OrderListAdapter orderAdapter;
	List orders; //与Adapter共用的数据列表
	/**
	 * Package-visible paging flags, read by helper classes that receive this fragment.
	 */
	boolean canLoadMore = true;

	private EventHandler eventHandler;
	private EventHandler.Event[] events;


	/**
	 * Set true by fetchOrders; nothing in this class sets it back.
	 */
	boolean loading = false;


	private View noNetworkView;
	private TextView errorText;
	private TextView retryText;
	private View.OnClickListener retryListener = new PassOrderRetryListener(this);
	int page= 0;
	/**
	 * Values understood by showState; any other value only shows the white overlay without a hint
	 * change.
	 */
	static final int STATE_RETRY = 2;
	static final int STATE_EMPTY = 3;
	private View.OnTouchListener blockTouchListener = new PassOrderTouchListener(this);
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		requestQueue = AppContext.getInstance().getRequestQueue();
		// Registered once per fragment instance, not per view, and paired with unregisterEvents in
		// onDetach.
		registerEvents();
	}
	
	
	
	private void registerEvents() {
		eventHandler = new PassOrderEventHandler(this);
		events = new EventHandler.Event[] {EventHandler.Event.praiseFood,EventHandler.Event.cancelOrder};
		EventHandler.addEventHandler(events, eventHandler);
	}
	
	private void unregisterEvents() {
		
		EventHandler.removeEventHandler(events, eventHandler);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View fragmentView = inflater.inflate(R.layout.fragment_pass_order, container, false);
		bindViews(fragmentView);
		setupList();
		
		return fragmentView;
	}
	
	private void bindViews(View fragmentView) {
		
		refreshLayout = (SwipeRefreshLayout)fragmentView.findViewById(R.id.srl_refresh_view);
		orderList = (RecyclerView)fragmentView.findViewById(R.id.rv_order);
		
		hintText = (TextView)fragmentView.findViewById(R.id.tv_error_hint_order);
		blockView = fragmentView.findViewById(R.id.rl_block);
		loadingBar = (ProgressBar)fragmentView.findViewById(R.id.pb_loading);

		noNetworkView = fragmentView.findViewById(R.id.ll_no_network);
		errorText = (TextView)fragmentView.findViewById(R.id.tv_error_hint);
		retryText = (TextView)fragmentView.findViewById(R.id.tv_refresh);
	}
	
	
	private void setupList() {
		
		refreshLayout.setColorSchemeColors(ThemeColors.REFRESH_COLORS);
		refreshLayout.setOnRefreshListener(this);
		
		layoutManager = new LinearLayoutManager(getActivity());
		orderList.setLayoutManager(layoutManager);
		orderList.addItemDecoration(new DividerItemDecoration());
		orderAdapter = new OrderListAdapter();
		orders = orderAdapter.getOrderList();
		orderList.setAdapter(orderAdapter);
		requestOrders(MODE_RELOAD);
		orderList.setOnScrollListener(new PassOrderScrollListener(this));
	}



	/**
	 * Reload uses the full-screen loading overlay and the no-network view. Refresh is the
	 * pull-down gesture and leaves the overlays alone.
	 */
	static final int MODE_REFRESH = 1;
	static final int MODE_RELOAD = 0;

	/**
	 * Only a positive user id sends a request. Otherwise the empty state is shown and loading
	 * stays true.
	 */
	final void fetchOrders(int pageNo, int loadMod) {
		
		loading = true;
		if(loadMod == MODE_RELOAD){
			showLoading();
			noNetworkView.setVisibility(View.GONE);
		}
		// Pulling is switched off at the start of every fetch, whatever the mode.
		refreshLayout.setEnabled(false);
		long userId = UserSession.getInstance().getUserId();
		if (userId > 0) {
			new GetOrderInfoTask(requestQueue, userId, 1, pageNo, new PassOrderLoadCallback(this, pageNo, loadMod));
		} else {//未登录
			showState(STATE_EMPTY);
		}
	}

	//无网络连接
	private void showNoNetwork() {
		noNetworkView .setVisibility(View.VISIBLE);
		retryText.setOnClickListener(retryListener);
		errorText.setText("当前网络不可用\n请稍后重试");
	}




	/**
	 * Uses getResources, so it must only run while the fragment is attached.
	 */
	public void showLoading(){

		blockView .setBackgroundColor(getResources().getColor(R.color.white));
		blockView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		blockView.setOnTouchListener(blockTouchListener);
		hintText.setText("正在加载中...");

	}

	public void showState(int state) {
		blockView.setBackgroundColor(getResources().getColor(R.color.white));
		blockView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		blockView.setOnTouchListener(null);

		if (state == STATE_RETRY) {
			blockView.setOnClickListener(retryListener);
			hintText.setText("加载失败\n点击重试");
		} else if (state == STATE_EMPTY) {
			blockView.setOnClickListener(null);
			refreshLayout.setEnabled(false);
			hintText.setText("您还没有订单，快去下个单吧~！");
		}
	}
	public void hideBlock() {
		blockView.setVisibility(View.GONE);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		unregisterEvents();
	}
	@Override
	public void onRefresh() {
		requestOrders(MODE_REFRESH);
	}
	public void requestOrders(int loadMode){
		if (NetworkUtil.isNetworkAvailable()) {
			fetchOrders(0,loadMode);//加载第一页
		} else {
			// With no network, a refresh only shows a toast and stops the spinner; the current
			// list stays visible.
			ToastUtil.show(getResources().getString(R.string.str_no_network));
			refreshLayout.setRefreshing(false);
			if(loadMode == MODE_RELOAD){
				refreshLayout.setEnabled(false);
				showNoNetwork();
				// Hiding the block leaves the no-network view as the only visible state.
				hideBlock();
			}
		}
	}


}

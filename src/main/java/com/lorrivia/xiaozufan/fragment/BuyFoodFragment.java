/*
 * A fragment that lists one shop's foods for the selected category, with an overlay that covers
 * the list while loading or when showing an empty or error hint. onCreateView reads the ShopDTO
 * from the arguments, builds the RecyclerView with a divider and sticky category headers, and
 * registers for the shop-status reset event. The host then supplies data: showFoods fills the
 * adapter and asks the host for the cart through QueryCartListener, and updateCart and
 * syncFoodNums push cart state back into the adapter. The cart listener must be set before the
 * view is created and before showFoods runs. onDetach unregisters the event handler and cancels
 * the adapter's countdowns.
 */
package com.lorrivia.xiaozufan.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.adapter.FoodAdapter;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.OrderContentDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.view.DividerItemDecoration;

import java.util.List;

public class BuyFoodFragment extends Fragment {
	
	/**
	 * The overlay shared by showLoading and showHint; it covers the list with a white background.
	 */
	private View blockView;
	private TextView hintText;
	private ProgressBar loadingBar;
	/**
	 * Installed on the overlay at setup and during loading, and removed once a hint is shown.
	 */
	private View.OnTouchListener blockTouchListener = new BuyFoodBlockTouchListener(this);
	private View.OnClickListener retryListener = new BuyFoodRetryListener(this);
	/**
	 * Package-visible so listener classes in this package that are given this fragment can read
	 * it.
	 */
	ReloadListener reloadListener = null;
	/**
	 * Resolved from the application context when the fragment object is constructed, so it is
	 * usable before attachment.
	 */
	private Resources resources = AppContext.getInstance().getContext().getResources();
	
	
	RecyclerView foodList;//列表
	LinearLayoutManager layoutManager;//list layout manager
	FoodAdapter foodAdapter;
	ShopDTO shopInfo;//当前正在点餐的shop
	FoodCategoryDTO category;//当前选中的菜单种类
	private DividerItemDecoration itemDecoration;
	private EventHandler eventHandler;
	/**
	 * Kept so unregisterEvents removes exactly the set it registered; null until the first
	 * registerEvents call.
	 */
	private EventHandler.Event[] events;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.fragment_buy_food, container, false);
		// The arguments must hold "extra_shop_info"; a fragment created without arguments fails
		// here.
		shopInfo = (ShopDTO)getArguments().getSerializable("extra_shop_info");
		bindViews(view);
		setupList();
		return view;
	}
	
	private void bindViews(View view) {
		
		foodList = (RecyclerView)view.findViewById(R.id.rv_buy_food);
		hintText = (TextView)view.findViewById(R.id.tv_error_hint);
		blockView = view.findViewById(R.id.rl_block);
		loadingBar = (ProgressBar)view.findViewById(R.id.pb_loading);
	}
	
	public void showLoading(){
		
		// Calls made while the fragment is not added change nothing.
		if (isAdded()) {
			blockView .setBackgroundColor(resources.getColor(R.color.white));
			blockView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
			blockView.setOnTouchListener(blockTouchListener);
			hintText.setText("正在加载中...");
		}
		
	}
	
	/**
	 * showHint checks only for STATE_EMPTY, so STATE_ERROR or any other value produces the retry
	 * hint.
	 */
	final static public int STATE_EMPTY = 1;
	final static public int STATE_ERROR = 2;
	
	public void showHint(int type) {
		
		if (isAdded()) {
			blockView .setBackgroundColor(resources.getColor(R.color.white));
			blockView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			// The loading-time touch listener is dropped; in the error branch a click listener
			// takes over, so a tap on the overlay runs retryListener.
			blockView.setOnTouchListener(null);
			if (type == STATE_EMPTY) {
				blockView.setOnClickListener(null);
				hintText.setText("这个类别下的菜品还木有发布喔~");
			} else {//加载失败
				blockView.setOnClickListener(retryListener);
				hintText.setText("加载失败\n点击重试");
			}
		}
		
	}
	
	public void hideBlock() {
		
		if (isAdded()) {
			blockView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	

	/**
	 * The layout manager and both decorations are attached before the adapter. The adapter is
	 * given the RecyclerView and the shop before it is set on the list.
	 */
	private void setupList() {
		
		blockView.setOnTouchListener(blockTouchListener);
		layoutManager = new LinearLayoutManager(foodList.getContext()); 
		foodList.setLayoutManager(layoutManager);
		itemDecoration = new DividerItemDecoration();
		// getDimension returns pixels as a float, and the cast truncates: 15.75 becomes an offset
		// of 15.
		float scale = resources.getDimension(R.dimen.item_margin_l_r);
		itemDecoration.setOffset((int)scale);
		foodList.addItemDecoration(itemDecoration);
		//分类吸顶标题
		foodAdapter = new FoodAdapter(getActivity());
		StickyRecyclerHeadersDecoration headerDecoration = new StickyRecyclerHeadersDecoration(foodAdapter);
		foodList.addItemDecoration(headerDecoration);
		foodAdapter.setRecyclerView(foodList);//FoodAdapter会用到recycler view
		foodAdapter.setShop(shopInfo);
		foodList.setAdapter(foodAdapter);
		// The listener is read once here. A setCartListener call after onCreateView never reaches
		// the adapter.
		foodAdapter.setListener(cartListener);
		foodList.setOnScrollListener(new BuyFoodScrollListener(this));
		foodList.setOnTouchListener(new BuyFoodTouchModeListener(this));
		registerEvents();
	}
	
	private void registerEvents() {
	
		// On the first call events and eventHandler are still null and are passed to
		// removeEventHandler as they are.
		unregisterEvents();//视图重建时先注销旧的
		eventHandler = new BuyFoodShopStatusHandler(this);
		events = new EventHandler.Event[] {EventHandler.Event.resetShopStatusEvent};
		EventHandler.addEventHandler(events, eventHandler);
	}
	
	private void unregisterEvents() {
		
		EventHandler.removeEventHandler(events, eventHandler);
	}
	
	private FoodAdapter.CartActionListener cartListener = null;
	public void setCartListener(FoodAdapter.CartActionListener cartListener) {
		
		this.cartListener = cartListener;
	}
	
	public void setReloadListener(ReloadListener reloadInterFace) {
		reloadListener = reloadInterFace;
	}
	
	public FoodAdapter getFoodAdapter() {
		
		return foodAdapter;
	}
	
	/**
	 * Clears the shown foods and remembers the category without touching the overlay; it is safe
	 * before the view exists because of the null check.
	 */
	public void switchCategory(FoodCategoryDTO category) {
		
		if (foodAdapter != null) {
			foodAdapter.clearFoods();
		}
		this.category = category;
	}
	
	/**
	 * category must be non-null because getCatex is called on it. cartListener must be non-null
	 * because resetHunsuHint is called without a check.
	 */
	public void showFoods(List<FoodDetailDTO> foodDetails, FoodCategoryDTO category) {
		
		if (!isAdded()) {
			return;
		}
		//调整列表项间距
		if (itemDecoration != null) {

			// A category whose catex equals "ms" in any letter case gets zero item spacing; every
			// other category gets back the standard side margin.
			if ("ms".equalsIgnoreCase(category.getCatex())) {

				itemDecoration.setOffset(0);

			} else {

				float scale = resources.getDimension(R.dimen.item_margin_l_r);
				itemDecoration.setOffset((int) scale);
			}
		}
		foodAdapter.setFoods(foodDetails, category);
		//保存当前所属的分类
		this.category = category;
		// A null or empty list keeps the current scroll position.
		if (foodDetails != null && foodDetails.size() > 0) {
			//默认移动到第一个
			layoutManager.scrollToPosition(0);
		}
		cartListener.resetHunsuHint();
		requestCart();
		// Set on each successful showFoods and never cleared in this class.
		this.dataLoaded = true;
	}
	
	/**
	 * The parameter shadows the RecyclerView field of the same name. For each adapter food, the
	 * count comes from the equal entry found by indexOf, relying on FoodDetailDTO.equals, and is
	 * floored at 0. Example: adapter holds A and B, the list has A with num 2, so A becomes 2 and
	 * B becomes 0. A num of -1 becomes 0. A null list does nothing.
	 */
	public void syncFoodNums(List<FoodDetailDTO> foodList) {//update foods num

		if (foodList != null) {
			List<FoodDetailDTO> foods = foodAdapter.getFoods();
			for (FoodDetailDTO food : foods) {
				int num = 0;
				int index = foodList.indexOf(food);
				if (index >= 0) {
					num = foodList.get(index).getNum();
				}
				//去掉num小于0的情况
				if (num < 0) {
					num = 0;
				}
				food.setNum(num);
			}
			foodAdapter.notifyDataSetChanged();
		}
	}
	
	public void updateCart(List<OrderContentDTO> orderedList) {
		
		if (foodAdapter != null) {//同步订单状态
			foodAdapter.applyOrders(orderedList);
		}
	}
	
	/**
	 * Guarded by isAdded because foodAdapter is only built once the view exists.
	 */
	public void resetFoods() {
		
		if (isAdded()) {
			foodAdapter.unselectAll();
		}
	}
	
	public interface ReloadListener {
		void reloadFood(BuyFoodFragment buyFoodFragment,FoodCategoryDTO category, ShopDTO shopDTO);
	}
	
	private QueryCartListener queryCartListener = null;
	public void setQueryCartListener(QueryCartListener queryCartListener) {
		
		this.queryCartListener = queryCartListener;
	}
	
	
	/**
	 * Does nothing when no listener has been set.
	 */
	public void requestCart() {
		
		if (queryCartListener != null) {
			queryCartListener.queryCart();
		}
	}
	
	public interface QueryCartListener {
		
		void queryCart();
	}
	
	public boolean dataLoaded = false;
	
	/**
	 * Events are unregistered here rather than in onDestroyView, so a handler registered by
	 * setupList stays active until detach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		unregisterEvents();
		if (foodAdapter != null) {
			foodAdapter.cancelCountdowns();
			foodAdapter.unselectAll();
		}
	}
}

/*
 * Runs the home screen for the session's current group. It loads the food categories, the shops in
 * the chosen category (one BuyFoodFragment page each), a banner and the cart, plus a drawer with
 * the user's info and unread count. Task replies and fragment actions reach this activity through
 * helper listener and callback objects built with it, which call back into its package-private
 * methods. addFood and removeFood edit pendingOrder, a hunsu combo that refreshHunsuPanel prices
 * and shows as an unconfirmed cart row until submitOrder posts it with AddCartTask; switching
 * group or shop discards it. A gray overlay is shown while shop, menu or combo requests run, and
 * changes from other screens arrive through EventHandler events registered in onCreate and removed
 * in onDestroy.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.adapter.DrawerAdapter;
import com.lorrivia.xiaozufan.adapter.FoodAdapter;
import com.lorrivia.xiaozufan.adapter.FoodCategoryAdapter;
import com.lorrivia.xiaozufan.adapter.OrderCartAdapter;
import com.lorrivia.xiaozufan.adapter.ShopTabPagerAdapter;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.BuyFoodFragment;
import com.lorrivia.xiaozufan.fragment.HomeMsgDialogFragment;
import com.lorrivia.xiaozufan.model.BannerBaseDTO;
import com.lorrivia.xiaozufan.model.BannerDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.OrderContentDTO;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.model.ShopInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.AddCartTask;
import com.lorrivia.xiaozufan.task.GetBannerInfoTask;
import com.lorrivia.xiaozufan.task.GetFoodInShop;
import com.lorrivia.xiaozufan.task.GetHomeMsgTask;
import com.lorrivia.xiaozufan.task.GetMsgRecordTask;
import com.lorrivia.xiaozufan.task.GetShopTask;
import com.lorrivia.xiaozufan.task.GetUserInfoTask;
import com.lorrivia.xiaozufan.task.QueryCartTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.DragTopLayout;
import com.lorrivia.xiaozufan.view.HomePageBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 小组的菜品分类, 分类下各商家的菜单, 购物车, 荤素配搭配, 侧边栏
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for SwitchGroupActivity, whose result carries the chosen group under
     * extra_group.
     */
    private static final int REQUEST_SWITCH_GROUP = 10021;

    /**
     * The group id and name, user id, temp user id and last shown home message id are all read
     * from and written to this shared session.
     */
    UserSession session = UserSession.getInstance();

    // 侧边栏
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerAdapter drawerAdapter;

    // 可收起的顶部: banner 和菜品分类
    DragTopLayout dragTopLayout;
    private HomePageBanner banner;
    private FoodCategoryAdapter categoryAdapter;
    private TextView groupNameText;

    // 分类下的商家, 每个商家一个菜单页
    private ViewPager shopPager;
    private IndicatorViewPager indicatorViewPager;
    private ShopTabPagerAdapter shopTabAdapter;

    // 购物车
    private View cartPanel;
    private TextView cartText;
    private TextView cartCountText;
    private TextView cartPriceText;
    OrderCartAdapter cartAdapter;

    // 灰色遮罩, 请求时阻止操作
    private View grayBlock;

    /**
     * loadGroup resets this to null on every group load.
     */
    FoodCategoryDTO currentCategory;
    /**
     * Shops of the selected category, in the same order as the pager pages. selectShop, addFood
     * and reloadFoodNums index it by pager position, so it must stay in step with the pages built
     * by showShops.
     */
    List<ShopDTO> shops = new ArrayList<ShopDTO>();
    /**
     * Page currently selected. It is null until showShops selects page 0, and selectShop uses it
     * to skip reselecting the same page.
     */
    BuyFoodFragment currentFragment;
    /**
     * Exists in the cart only as an adapter row until submitOrder posts it; null when no combo is
     * in progress.
     */
    OrderContentDTO pendingOrder; // 正在搭配还未确认的荤素配

    /**
     * These listener objects are built once with this activity, so the adapters and fragments call
     * back into it.
     */
    private FoodCategoryAdapter.FoodSelectListener categorySelectListener = new HomePageCategorySelectListener(this);
    private BuyFoodFragment.ReloadListener reloadListener = new HomePageReloadListener(this);
    private BuyFoodFragment.QueryCartListener queryCartListener = new HomePageQueryCartListener(this);
    private FoodAdapter.CartActionListener cartActionListener = new HomePageCartActionListener(this);

    private EventHandler eventHandler;
    private EventHandler.Event[] events;

    /**
     * 荤素配确认后继续去结算
     */
    interface IPayOrder {
        void toPay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Views and event handlers are set up before the loads start, so every adapter and handler
        // exists when replies arrive.
        initViews();
        registerEvents();
        loadUserInfo();
        loadGroup();
        loadHomeMsg();
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_home);
        RecyclerView drawerList = (RecyclerView) findViewById(R.id.rv_drawer);
        drawerList.setLayoutManager(new LinearLayoutManager(context));
        // Drawer titles and icons are matched by index.
        drawerAdapter = new DrawerAdapter(drawerLayout,
                new String[]{"首页", "我的订单", "意见反馈", "更多"},
                new int[]{android.R.drawable.ic_menu_today, android.R.drawable.ic_menu_agenda,
                        android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_more},
                android.R.drawable.sym_def_app_icon);
        drawerList.setAdapter(drawerAdapter);
        // The toggle listens to the drawer; onPostCreate and onOptionsItemSelected connect it to
        // the up button.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        setHomeAsUpEnabled(true);

        groupNameText = (TextView) findViewById(R.id.tv_group_name);
        groupNameText.setOnClickListener(this);

        dragTopLayout = (DragTopLayout) findViewById(R.id.dtl_home);
        banner = (HomePageBanner) findViewById(R.id.banner_home);
        banner.setBannerClick(new HomePageBanner.OnBannerClickListener() {
            @Override
            public void onClick(BannerBaseDTO item) {
                // Items are cast to BannerDTO; an empty URL does nothing, and any other URL opens
                // an ACTION_VIEW intent.
                String url = ((BannerDTO) item).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        RecyclerView categoryList = (RecyclerView) findViewById(R.id.rv_food_category);
        // Categories are shown four per row.
        categoryList.setLayoutManager(new GridLayoutManager(context, 4));
        categoryAdapter = new FoodCategoryAdapter();
        categoryAdapter.setSelectListener(categorySelectListener);
        categoryList.setAdapter(categoryAdapter);

        shopPager = (ViewPager) findViewById(R.id.vp_shop);
        indicatorViewPager = new IndicatorViewPager((ViewGroup) findViewById(R.id.hsv_shop_tab), shopPager);
        shopTabAdapter = new ShopTabPagerAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(shopTabAdapter);
        // Selecting a tab or swiping to a page selects that shop, which may load its menu.
        shopPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectShop(position);
            }
        });

        cartPanel = findViewById(R.id.ll_cart_panel);
        findViewById(R.id.v_cart_shadow).setOnClickListener(this);
        RecyclerView cartList = (RecyclerView) findViewById(R.id.rv_cart);
        cartList.setLayoutManager(new LinearLayoutManager(context));
        cartAdapter = new OrderCartAdapter();
        cartAdapter.setListener(new HomePageCartChangeListener(this));
        cartList.setAdapter(cartAdapter);
        cartText = (TextView) findViewById(R.id.tv_cart);
        cartText.setOnClickListener(this);
        cartCountText = (TextView) findViewById(R.id.tv_cart_count);
        cartPriceText = (TextView) findViewById(R.id.tv_cart_price);
        findViewById(R.id.tv_to_pay).setOnClickListener(this);

        grayBlock = findViewById(R.id.rl_gray_block);
        grayBlock.setOnTouchListener(new HomePageBlockTouchListener(this));
    }

    /*-----------------     小组    ----------------*/

    /**
     * 加载当前小组的分类、商家、banner 和购物车
     */
    private void loadGroup() {
        groupNameText.setText(FormatUtils.emptyIfNull(session.getGroupName()));
        // The category is cleared before loading, so the category reply selects afresh.
        currentCategory = null;
        // Shops, banner and cart are requested independently; only the shop request shows the
        // overlay.
        loadShops();
        loadBanner();
        queryCart();
    }

    /**
     * The session is updated before reloading because every loader reads the group id from it. The
     * pending combo is dropped because it belongs to a shop of the old group.
     */
    private void switchGroup(long groupId, String groupName) {
        session.setGroupId(groupId);
        session.setGroupName(groupName);
        clearInvalidOrder();
        loadGroup();
    }

    /**
     * 回到账号所在的小组
     */
    private void backToMyGroup() {
        // Uses the cached user and group; if either is missing, nothing changes.
        UserInfoDTO userInfo = UserInfoDao.getInstance().getById(session.getUserId());
        if (userInfo != null) {
            GroupInfoDTO group = GroupInfoDao.getInstance().getById(userInfo.getHid());
            if (group != null) {
                switchGroup(group.getId(), group.getGroupName());
            }
        }
    }

    private void loadShops() {
        // When offline the old categories stay on screen and no overlay is shown.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(getString(R.string.str_no_network));
            return;
        }
        showGrayLoading();
        new GetShopTask(requestQueue, session.getGroupId(), new TaskCallback<GetShopTask.ResShopDTO>() {
            @Override
            public void success(GetShopTask.ResShopDTO response) {
                hideBlock();
                // Error replies show the server's message; a null reply shows a generic failure
                // text.
                if (response == null || response.getResultNum() != 200 || response.getResponse() == null) {
                    ToastUtil.show(response == null ? "加载失败" : FormatUtils.emptyIfNull(response.getResultMessage()));
                    return;
                }
                showCategories(response.getResponse().getCategoryList());
            }

            @Override
            public void fail(GetShopTask.ResShopDTO response) {
                hideBlock();
            }
        });
    }

    /**
     * Replaces the adapter's category list in place and clears its selection. A non-empty list
     * selects the first category through the same listener a tap uses, and an empty list clears
     * every shop page.
     */
    private void showCategories(List<FoodCategoryDTO> categoryList) {
        List<FoodCategoryDTO> categories = categoryAdapter.getCategories();
        categories.clear();
        if (categoryList != null) {
            categories.addAll(categoryList);
        }
        categoryAdapter.clearSelection();
        categoryAdapter.notifyDataSetChanged();
        if (categories.size() > 0) {
            // 默认选中第一个分类
            categorySelectListener.onSelectedFood(categories.get(0));
        } else {
            shops.clear();
            showShops(shops);
        }
    }

    /**
     * A reply without entries hides the banner; a failed request leaves it as it was.
     */
    private void loadBanner() {
        new GetBannerInfoTask(requestQueue, session.getGroupId(), new TaskCallback<GetBannerInfoTask.ResBannerDTO>() {
            @Override
            public void success(GetBannerInfoTask.ResBannerDTO response) {
                List<BannerDTO> banners = new ArrayList<BannerDTO>();
                if (response != null && response.getResultNum() == 200 && response.getResponse() != null) {
                    // The response is a map, and only its values are shown, in the map's iteration
                    // order.
                    banners.addAll(response.getResponse().values());
                }
                if (banners.size() > 0) {
                    banner.setVisibility(View.VISIBLE);
                    banner.setBanners(banners);
                } else {
                    banner.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(GetBannerInfoTask.ResBannerDTO response) {
            }
        });
    }

    /**
     * 首页消息, 每条只弹出一次
     */
    private void loadHomeMsg() {
        new GetHomeMsgTask(requestQueue, session.getGroupId(), new TaskCallback<GetHomeMsgTask.ResHomeMsgDTO>() {
            @Override
            public void success(GetHomeMsgTask.ResHomeMsgDTO response) {
                // The message is shown only when its content is non-empty, its id differs from the
                // last shown id, and the activity can still commit fragments. The id is stored
                // before showing, so the same message is not shown again.
                if (response != null && response.getResultNum() == 200 && response.getResponse() != null
                        && !TextUtils.isEmpty(response.getResponse().getContent())
                        && response.getResponse().getId() != session.getHomeMsgId()
                        && !isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                    session.setHomeMsgId(response.getResponse().getId());
                    HomeMsgDialogFragment.newInstance(response.getResponse().getContent())
                            .show(getSupportFragmentManager(), "home_msg");
                }
            }

            @Override
            public void fail(GetHomeMsgTask.ResHomeMsgDTO response) {
            }
        });
    }

    /*-----------------     侧边栏    ----------------*/

    private void loadUserInfo() {
        // Guests, with an id of 0 or less, get no drawer user info and no unread count.
        long userId = session.getUserId();
        if (userId > 0) {
            drawerAdapter.setUserInfo(UserInfoDao.getInstance().getById(userId));
            drawerAdapter.notifyDataSetChanged();
            // The cached record is shown at once, and GetUserInfoTask.refresh is asked for a fresh
            // one.
            GetUserInfoTask.refresh(userId);
            // 未读的反馈回复
            new GetMsgRecordTask(requestQueue, userId, 5, 0, new TaskCallback<GetMsgRecordTask.ResMsgDTO>() {
                @Override
                public void success(GetMsgRecordTask.ResMsgDTO response) {
                    if (response != null && response.getResultNum() == 200 && response.getResponse() != null) {
                        drawerAdapter.setNotReadCount(response.getResponse().getUnread());
                        drawerAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void fail(GetMsgRecordTask.ResMsgDTO response) {
                }
            });
        }
    }

    /*-----------------     商家和菜单    ----------------*/

    /**
     * 显示分类下的商家, 每个商家一个菜单页
     */
    void showShops(List<ShopDTO> ccShops) {
        // Rebuilds the tab adapter's shop list and fragment list together. Each shop gets a new
        // BuyFoodFragment that carries it as extra_shop_info and the shared listeners.
        List<ShopDTO> tabShops = shopTabAdapter.getShops();
        List<Fragment> fragments = shopTabAdapter.getFragments();
        tabShops.clear();
        fragments.clear();
        for (ShopDTO shop : ccShops) {
            BuyFoodFragment fragment = new BuyFoodFragment();
            Bundle args = new Bundle();
            args.putSerializable("extra_shop_info", shop);
            fragment.setArguments(args);
            fragment.switchCategory(shop.getFoodCategory());
            fragment.setCartListener(cartActionListener);
            fragment.setReloadListener(reloadListener);
            fragment.setQueryCartListener(queryCartListener);
            tabShops.add(shop);
            fragments.add(fragment);
        }
        shopTabAdapter.notifyDataSetChanged();
        // 保留所有菜单页, 切换时不用重新加载
        shopPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        // Reset so that selectShop(0) is not skipped as a reselect of a fragment from the previous
        // list.
        currentFragment = null;
        if (fragments.size() > 0) {
            // selectShop is called directly here rather than relying on the page listener; if the
            // listener also fires, the second call returns early as the same fragment.
            indicatorViewPager.setCurrentItem(0, false);
            selectShop(0);
        }
    }

    private void selectShop(int position) {
        List<Fragment> fragments = shopTabAdapter.getFragments();
        // Out-of-range positions and the page that is already current are ignored.
        if (position < 0 || position >= fragments.size() || fragments.get(position) == currentFragment) {
            return;
        }
        // 换了商家, 没确认的荤素配作废
        clearInvalidOrder();
        currentFragment = (BuyFoodFragment) fragments.get(position);
        // Each fragment's menu loads only once, guarded by the fragment's own dataLoaded flag.
        if (!currentFragment.dataLoaded) {
            // This relies on shops matching the pager order.
            ShopDTO shop = shops.get(position);
            loadFoodInShop(currentFragment, shop.getFoodCategory(), shop);
        }
    }

    /**
     * When offline, the fragment shows its error state. Otherwise the overlay and the fragment's
     * spinner stay up until the callback built with the shop and fragment handles the reply.
     */
    void loadFoodInShop(BuyFoodFragment fragment, FoodCategoryDTO category, ShopDTO shop) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(getString(R.string.str_no_network));
            fragment.showHint(BuyFoodFragment.STATE_ERROR);
            return;
        }
        showGrayLoading();
        fragment.showLoading();
        new GetFoodInShop(requestQueue, session.getGroupId(), shop.getBid(), category.getCatex(),
                new HomePageFoodLoadCallback(this, shop, fragment));
    }

    /**
     * 只更新当前菜单的库存数量
     */
    private void reloadFoodNums() {
        // There is nothing to refresh before a shop page has been selected.
        if (currentFragment == null) {
            return;
        }
        // The pager's current position picks the shop, so shops must match the pager order.
        ShopDTO shop = shops.get(shopPager.getCurrentItem());
        new GetFoodInShop(requestQueue, session.getGroupId(), shop.getBid(), shop.getFoodCategory().getCatex(),
                new HomePageFoodNumsCallback(this, currentFragment));
    }

    /**
     * 重新拉取商家的营业状态, 通知菜单和商家详情
     */
    private void reloadShopStatus() {
        // Unlike loadShops this shows no overlay and no toast; the whole shop reply is broadcast
        // as resetShopStatusEvent.
        new GetShopTask(requestQueue, session.getGroupId(), new TaskCallback<GetShopTask.ResShopDTO>() {
            @Override
            public void success(GetShopTask.ResShopDTO response) {
                if (response != null && response.getResultNum() == 200 && response.getResponse() != null) {
                    EventHandler.notifyEvent(EventHandler.Event.resetShopStatusEvent, response.getResponse());
                }
            }

            @Override
            public void fail(GetShopTask.ResShopDTO response) {
            }
        });
    }

    /*-----------------     购物车    ----------------*/

    void queryCart() {
        QueryCartTask.query(requestQueue, session.getUserId(), session.getTempUserId(), session.getGroupId(), 0, 0,
                new TaskCallback<QueryCartTask.ResPayOrderDTO>() {
                    @Override
                    public void success(QueryCartTask.ResPayOrderDTO response) {
                        // A failed reply leaves the cart unchanged; a 200 reply with no orders
                        // empties it.
                        if (response == null || response.getResultNum() != 200) {
                            return;
                        }
                        List<OrderContentDTO> contents = new ArrayList<OrderContentDTO>();
                        if (response.getResponse() != null) {
                            List<PayOrderDTO> orders = response.getResponse().getOrder();
                            if (orders != null) {
                                for (PayOrderDTO order : orders) {
                                    List<OrderContentDTO> detail = order.getDetail();
                                    if (detail != null) {
                                        for (OrderContentDTO content : detail) {
                                            // Each row is tagged with its order's shop name,
                                            // flattening the per-shop orders into one list.
                                            content.setaShopName(order.getShop_name());
                                            contents.add(content);
                                        }
                                    }
                                }
                            }
                        }
                        showCart(contents);
                    }

                    @Override
                    public void fail(QueryCartTask.ResPayOrderDTO response) {
                    }
                });
    }

    /**
     * Replacing the adapter rows with server rows drops any pending combo row; refreshHunsuPanel
     * at the end adds it back if the combo still has dishes.
     */
    private void showCart(List<OrderContentDTO> contents) {
        List<OrderContentDTO> orders = cartAdapter.getOrders();
        orders.clear();
        orders.addAll(contents);
        cartAdapter.notifyDataSetChanged();
        // 同步菜单上的已点数量
        for (Fragment fragment : shopTabAdapter.getFragments()) {
            ((BuyFoodFragment) fragment).updateCart(contents);
        }
        refreshHunsuPanel();
    }

    private void updateCartBar() {
        // Totals come from the adapter, so they include the pending combo row.
        int quantity = cartAdapter.getTotalQuantity();
        if (quantity > 0) {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(quantity + "");
        } else {
            cartCountText.setVisibility(View.GONE);
            // An empty cart also closes the cart panel.
            cartPanel.setVisibility(View.GONE);
        }
        cartPriceText.setText("￥" + FormatUtils.formatPrice(cartAdapter.getTotalPrice()));
    }

    /**
     * 加入购物车的菜品飞到购物车
     */
    void flyToCart(View fromView) {
        // A null source view skips the animation.
        if (fromView == null) {
            return;
        }
        final ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        int[] origin = new int[2];
        int[] start = new int[2];
        int[] end = new int[2];
        // Positions become offsets inside the content view by subtracting the view's window
        // position. For example, a source at (300, 900) with the content view at (0, 75) places
        // the dot at (300, 825).
        root.getLocationInWindow(origin);
        fromView.getLocationInWindow(start);
        cartText.getLocationInWindow(end);
        final ImageView dot = new ImageView(context);
        dot.setImageResource(R.drawable.dot_focused);
        root.addView(dot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dot.setTranslationX(start[0] - origin[0]);
        dot.setTranslationY(start[1] - origin[1]);
        // The dot slides to the cart label in 500 ms and then removes itself, so repeated adds do
        // not leave extra views behind.
        dot.animate().translationX(end[0] - origin[0]).translationY(end[1] - origin[1]).setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(dot);
                    }
                });
    }

    private void toPay() {
        // When this check returns true, checkout stops here.
        if (FormatUtils.showCreditPayDialogIfNeeded(this)) {
            return;
        }
        // Checkout itself closes the cart panel and opens ShoppingCartActivity. It runs directly,
        // or is handed to the combo callback through submitOrder.
        IPayOrder payOrder = new IPayOrder() {
            @Override
            public void toPay() {
                cartPanel.setVisibility(View.GONE);
                startActivity(new Intent(context, ShoppingCartActivity.class));
            }
        };
        // A pending combo with dishes is submitted before checkout. Without one, a non-empty cart
        // goes straight to checkout and an empty cart shows a toast.
        if (pendingOrder != null && pendingOrder.getHunsuPeiFoods().size() > 0) {
            // 先确认正在搭配的荤素配
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.show(getString(R.string.str_no_network));
                return;
            }
            // The overlay is shown first; submitOrder hides it itself whenever it refuses.
            showGrayLoading();
            // Codes 0 and 1 show nothing here. Code 1 does not arise on this path, because the
            // combo was just checked for dishes.
            int submitRet = submitOrder(payOrder);
            if (submitRet == 2) {
                ToastUtil.show(FormatUtils.formatPrice(pendingOrder.getCcShopDTO().getHunsu_minprice()) + "元以上才能打包哦");
            } else if (submitRet == 3) {
                ToastUtil.show("暂不支持" + FormatUtils.describeHunsuCombination(pendingOrder.getCcShopDTO(),
                        pendingOrder.getHunsuPeiFoods()) + "的拼法");
            }
        } else if (cartAdapter.getTotalQuantity() > 0) {
            payOrder.toPay();
        } else {
            ToastUtil.show("购物车还是空的");
        }
    }

    /*-----------------     荤素配    ----------------*/

    /**
     * 把菜加入正在搭配的荤素配, newItem 为 null 时只换主食
     * @return 超出一份荤素配的菜数上限时返回上限, 否则 0
     */
    int addFood(FoodDetailDTO featured, FoodDetailDTO newItem) {
        // The combo is created on demand for the shop on the current pager page, with quantity 1
        // and confirm status 2.
        if (pendingOrder == null) {
            ShopDTO shop = shops.get(shopPager.getCurrentItem());
            pendingOrder = new OrderContentDTO();
            pendingOrder.setBid(shop.getBid());
            pendingOrder.setHid(session.getGroupId());
            pendingOrder.setaShopName(shop.getFront_name());
            pendingOrder.setCcShopDTO(shop);
            pendingOrder.setQuantity(1);
            pendingOrder.setConfirmStatus(2);
        }
        // featured replaces any earlier staple on every call, even when newItem is null.
        pendingOrder.setZhushiDTO(featured);
        if (newItem != null) {
            List<FoodDetailDTO> peiFoods = pendingOrder.getHunsuPeiFoods();
            ShopInfoDTO shopHost = pendingOrder.getCcShopDTO().getShop_host();
            // The per-combo limit comes from the shop's host; a limit of 0 or a missing host means
            // no limit. For example, with a limit of 3 and 3 dishes already chosen, this returns 3
            // and adds nothing.
            int maxCount = shopHost != null ? shopHost.getHunsu_num() : 0;
            if (maxCount > 0 && peiFoods.size() >= maxCount) {
                return maxCount;
            }
            // Adding the same dish twice keeps one entry, as judged by equals.
            if (!peiFoods.contains(newItem)) {
                peiFoods.add(newItem);
            }
        }
        refreshHunsuPanel();
        return 0;
    }

    /**
     * Removing the last dish makes refreshHunsuPanel drop the combo row from the cart, but
     * pendingOrder itself remains.
     */
    void removeFood(FoodDetailDTO food) {
        if (pendingOrder != null) {
            pendingOrder.getHunsuPeiFoods().remove(food);
            refreshHunsuPanel();
        }
    }

    /**
     * 在购物车里显示正在搭配的荤素配(待确认), 并更新购物车栏
     */
    void refreshHunsuPanel() {
        // With dishes, the price is recomputed and the row is added or updated; without dishes,
        // the row is removed. The cart bar is updated in every case.
        if (pendingOrder != null) {
            if (pendingOrder.getHunsuPeiFoods().size() > 0) {
                pendingOrder.setSumprice(getHunsuPrice(pendingOrder));
                cartAdapter.addOrUpdateOrder(pendingOrder);
            } else {
                cartAdapter.removeOrder(pendingOrder);
            }
        }
        updateCartBar();
    }

    /**
     * 换了分类或商家时, 没确认的荤素配作废
     */
    void clearInvalidOrder() {
        // Removes the combo row, resets the current menu's selections and then refreshes the
        // totals; a null pendingOrder makes this a no-op.
        if (pendingOrder != null) {
            cartAdapter.removeOrder(pendingOrder);
            pendingOrder = null;
            if (currentFragment != null) {
                currentFragment.resetFoods();
            }
            refreshHunsuPanel();
        }
    }

    /**
     * 提交正在搭配的荤素配
     * @return 0 已提交, 1 没有可提交的, 2 不到起送价, 3 不支持的拼法
     */
    int submitOrder(IPayOrder payOrder) {
        // Each refusal hides the overlay, because toPay shows it before calling.
        if (pendingOrder == null || pendingOrder.getHunsuPeiFoods().size() == 0) {
            hideBlock();
            return 1;
        }
        ShopDTO shop = pendingOrder.getCcShopDTO();
        // Shops that are not self-select need a tier price for the dish count. For example, 8
        // dishes give a tier price of 0 and return code 3.
        if (!isZixuan(shop) && getTierPrice(shop.getShop_host(), pendingOrder.getHunsuPeiFoods().size()) <= 0) {
            hideBlock();
            return 3;
        }
        // The computed combo price is checked against the shop's hunsu_minprice.
        if (getHunsuPrice(pendingOrder) < shop.getHunsu_minprice()) {
            hideBlock();
            return 2;
        }
        // 主食和配菜一起提交, 如 "15:1-1001:1-1002:1"
        StringBuilder foods = new StringBuilder();
        // Each item is written as "id:1" and joined with "-", staple first; without a staple the
        // string starts with the first dish.
        if (pendingOrder.getZhushiDTO() != null) {
            foods.append(pendingOrder.getZhushiDTO().getId()).append(":1");
        }
        for (FoodDetailDTO food : pendingOrder.getHunsuPeiFoods()) {
            if (foods.length() > 0) {
                foods.append("-");
            }
            foods.append(food.getId()).append(":1");
        }
        long userId = session.getUserId();
        // Guests post under the temp user id.
        long ownerId = userId > 0 ? userId : session.getTempUserId();
        new AddCartTask(requestQueue, ownerId, foods.toString(), 0, session.getGroupId(),
                new HomePageHunsuPeiCallback(this, payOrder));
        // 0 means the request was sent, not that it was accepted; the reply goes to
        // HomePageHunsuPeiCallback together with payOrder.
        return 0;
    }

    /**
     * 荤素配价格: 按配菜数的档位价 (自选商家为各配菜自己的价格), 加上主食和配菜的额外价格
     */
    private double getHunsuPrice(OrderContentDTO order) {
        // For example, a tiered shop with P2 = 12, a staple with price 2 and extra 1, and two
        // dishes with extras 0 and 3 gives 12 + 3 + 3 = 18. A self-select shop instead starts at 0
        // and adds each dish's price as well as its extra.
        List<FoodDetailDTO> peiFoods = order.getHunsuPeiFoods();
        boolean zixuan = isZixuan(order.getCcShopDTO());
        double price = zixuan ? 0 : getTierPrice(order.getCcShopDTO().getShop_host(), peiFoods.size());
        FoodDetailDTO zhushi = order.getZhushiDTO();
        if (zhushi != null) {
            price += zhushi.getPrice() + zhushi.getO_price();
        }
        for (FoodDetailDTO food : peiFoods) {
            price += food.getO_price() + (zixuan ? food.getPrice() : 0);
        }
        return price;
    }

    private static boolean isZixuan(ShopDTO shop) {
        // A missing category counts as not self-select.
        return shop.getFoodCategory() != null && shop.getFoodCategory().getaType() == 1;
    }

    /**
     * Counts 1 to 7 map to P1 to P7. Any other count, or a missing host, gives 0, which
     * submitOrder treats as an unsupported combination.
     */
    private static double getTierPrice(ShopInfoDTO shopHost, int count) {
        if (shopHost == null) {
            return 0;
        }
        switch (count) {
            case 1:
                return shopHost.getP1();
            case 2:
                return shopHost.getP2();
            case 3:
                return shopHost.getP3();
            case 4:
                return shopHost.getP4();
            case 5:
                return shopHost.getP5();
            case 6:
                return shopHost.getP6();
            case 7:
                return shopHost.getP7();
            default:
                return 0;
        }
    }

    /*-----------------     遮罩    ----------------*/

    void showGrayLoading() {
        grayBlock.setVisibility(View.VISIBLE);
    }

    /**
     * 加减菜失败: 提示原因, 商家状态或菜品数量有变时通知刷新
     */
    void showCartError(BaseResDTO response) {
        // Code 32015 replaces the server message with a fixed text, 31019 asks for a shop status
        // reload and 31015 asks for a menu count reload. The toast is shown in every case.
        int resultNum = response.getResultNum();
        String msg = response.getResultMessage();
        if (resultNum == 32015) {
            msg = "该菜品一个账号当天只能订一份喔";
        } else if (resultNum == 31019) {
            EventHandler.notifyEvent(EventHandler.Event.regetShopStatusEvent);
        } else if (resultNum == 31015) {
            EventHandler.notifyEvent(EventHandler.Event.resetFoodNumEvent);
        }
        ToastUtil.show(FormatUtils.emptyIfNull(msg));
    }

    void hideBlock() {
        grayBlock.setVisibility(View.GONE);
    }

    /*-----------------     事件    ----------------*/

    private void registerEvents() {
        eventHandler = new EventHandler() {
            @Override
            public void updateUserInfo(Object... args) {
                // Only a UserInfoDTO payload updates the drawer; anything else is ignored.
                if (args.length > 0 && args[0] instanceof UserInfoDTO) {
                    drawerAdapter.setUserInfo((UserInfoDTO) args[0]);
                    drawerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void readFanpiao(Object... args) {
                // readFanpiao reuses the user info path with the same arguments.
                updateUserInfo(args);
            }

            @Override
            public void loginSuccess(Object... args) {
                // After login, the drawer and the cart reload for the new user.
                loadUserInfo();
                queryCart();
            }

            @Override
            public void logout(Object... args) {
                drawerAdapter.setUserInfo(null);
                drawerAdapter.setNotReadCount(0);
                drawerAdapter.notifyDataSetChanged();
                // 退出登录在通知之后才清除用户 id, 稍后再查游客的购物车
                drawerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        queryCart();
                    }
                });
            }

            @Override
            public void msgChange(Object... args) {
                if (args.length > 0 && args[0] instanceof Integer) {
                    // Adds the event's integer to the current unread count.
                    drawerAdapter.setNotReadCount(drawerAdapter.getNotReadCount() + (Integer) args[0]);
                    drawerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void go2MyGroupEvent(Object... args) {
                backToMyGroup();
            }

            @Override
            public void change2CurrentGroup(Object... args) {
                // 把账号改到当前小组
                Intent intent = new Intent(context, SwitchMyGroupActivity.class);
                // SwitchMyGroupActivity receives the group currently being browsed, not the
                // account's own group.
                intent.putExtra("extra_group_id", session.getGroupId());
                startActivity(intent);
            }

            @Override
            public void setTouchMode(Object... args) {
                if (args.length > 0 && args[0] instanceof Boolean) {
                    // Lets other code lock or unlock dragging of the top area.
                    dragTopLayout.setTouchMode((Boolean) args[0]);
                }
            }

            @Override
            public void closeTopView(Object... args) {
                dragTopLayout.collapse(true);
            }

            @Override
            public void regetShopStatusEvent(Object... args) {
                reloadShopStatus();
            }

            @Override
            public void resetFoodNumEvent(Object... args) {
                reloadFoodNums();
            }

            @Override
            public void resetCartEvent(Object... args) {
                queryCart();
            }
        };
        // The same array is used to unregister, so every event listed here is also removed in
        // onDestroy.
        events = new EventHandler.Event[]{
                EventHandler.Event.updateUserInfo,
                EventHandler.Event.readFanpiao,
                EventHandler.Event.loginSuccess,
                EventHandler.Event.logout,
                EventHandler.Event.msgChange,
                EventHandler.Event.go2MyGroupEvent,
                EventHandler.Event.change2CurrentGroup,
                EventHandler.Event.setTouchMode,
                EventHandler.Event.closeTopView,
                EventHandler.Event.regetShopStatusEvent,
                EventHandler.Event.resetFoodNumEvent,
                EventHandler.Event.resetCartEvent
        };
        EventHandler.addEventHandler(events, eventHandler);
    }

    private void unregisterEvents() {
        EventHandler.removeEventHandler(events, eventHandler);
    }

    /*-----------------     界面    ----------------*/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_group_name:
                startActivityForResult(new Intent(context, SwitchGroupActivity.class), REQUEST_SWITCH_GROUP);
                break;
            case R.id.tv_cart:
                // The panel opens only when the adapter has rows, a pending combo row included.
                if (cartPanel.getVisibility() == View.VISIBLE) {
                    cartPanel.setVisibility(View.GONE);
                } else if (cartAdapter.getItemCount() > 0) {
                    cartPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.v_cart_shadow:
                cartPanel.setVisibility(View.GONE);
                break;
            case R.id.tv_to_pay:
                toPay();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SWITCH_GROUP && resultCode == RESULT_OK && data != null) {
            GroupInfoDTO group = (GroupInfoDTO) data.getSerializableExtra("extra_group");
            // Choosing the group already shown does nothing, so the pending combo and the loaded
            // pages are kept.
            if (group != null && group.getId() != session.getGroupId()) {
                switchGroup(group.getId(), group.getGroupName());
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer state after the activity is restored.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 左上角按钮打开侧边栏
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the cart panel, and only then leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (cartPanel.getVisibility() == View.VISIBLE) {
            cartPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handlers are unregistered so the destroyed activity receives no more events.
        unregisterEvents();
    }
}

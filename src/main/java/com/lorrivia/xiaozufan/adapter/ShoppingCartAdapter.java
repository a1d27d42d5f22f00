/*
 * Turns the shopping cart into a scrolling list of one header row, one row per shop order and one
 * footer row, and works out what the user still has to pay. The header shows the delivery address,
 * and each order row shows its dishes, promotions, subtotal, memo and arrival time. The footer
 * combines points, meal coupons, account balance and the payment method. computePayTotal is the
 * shared calculation: it stores the balance amount, the chosen pay type and the delivery mode in
 * fields that canShowPromo and the binders read afterwards. Clicks are routed through one
 * listener, which reads an action code and a payload stored as view tags.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.ShoppingCartActivity;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.PromotionComparator;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.JifenConvertDTO;
import com.lorrivia.xiaozufan.model.JifenPrizeDTO;
import com.lorrivia.xiaozufan.model.OrderContentDTO;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.model.PromotionDTO;
import com.lorrivia.xiaozufan.model.ShoppingTimeDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.GetShopTimeTask;
import com.lorrivia.xiaozufan.view.OrderActView;
import com.lorrivia.xiaozufan.view.OrderDetailView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * RecyclerView adapter whose item list is derived from payOrders: position 0 is the header, the
 * last position is the footer, and every position in between maps to payOrders at index position -
 * 1. Much of the pricing state lives in package-visible fields so that the click and callback
 * helpers created here can read and change it. Those helpers receive this adapter as their
 * argument.
 */
public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.CartViewHolder> {

    /**
     * Action codes stored under the R.layout.activity_shopping_cart tag key, so that the shared
     * click listener can tell the controls apart. The codes 1, 2 and 3 are set as literals in the
     * binders below (memo, arrival time, points to money), which is why this range starts at 4.
     */
    static final int CLICK_CONVERT_PRIZE = 4;
    static final int CLICK_SUBMIT = 5;
    static final int CLICK_CHOOSE_FANPIAO = 6;
    static final int CLICK_USER_INFO = 7;
    static final int CLICK_PAY_DAO = 8;
    static final int CLICK_PAY_WX = 9;
    static final int CLICK_PAY_ALI = 10;

    /**
     * View types returned by getItemViewType. The mutable VIEW_TYPE_ copies are the values that
     * createHolder, bindHolder and the CartViewHolder constructor actually compare against.
     */
    private static final int ITEM_TYPE_ORDER = 1;
    private static final int ITEM_TYPE_HEADER = 2;
    private static final int ITEM_TYPE_FOOTER = 3;

    static int VIEW_TYPE_ORDER = ITEM_TYPE_ORDER;
    static int VIEW_TYPE_HEADER = ITEM_TYPE_HEADER;
    static int VIEW_TYPE_FOOTER = ITEM_TYPE_FOOTER;

    Context context;
    RequestQueue requestQueue;

    /**
     * Holds the saved pay type and the logged-in user id. A user id of 0 or less is treated
     * everywhere here as "not logged in", which hides the points, coupon and balance sections.
     */
    UserSession userSession = UserSession.getInstance();

    /**
     * Orders in display order. Each entry becomes one middle row, so any change to this list must
     * be followed by a notify call or the positions will no longer line up with getItemCount.
     */
    List<PayOrderDTO> payOrders = new ArrayList<PayOrderDTO>();
    /**
     * Groups selectable meal coupons by key: a shop's bid as a decimal string for coupons tied to
     * that shop, and "host" for coupons that apply to the whole cart. At most the first selected
     * coupon in each group is counted, both in getFanpiaoIds and in computeFanpiaoDiscount.
     */
    TreeMap<String, List<FanpiaoDTO>> fanpiaoMap = new TreeMap<String, List<FanpiaoDTO>>();
    private Map<String, Long> shopIds = new HashMap<String, Long>();
    JifenConvertDTO jifenConvert = null;

    /**
     * Built once per order object and reused on later binds, so sorting and view creation are not
     * repeated while scrolling.
     */
    private Map<PayOrderDTO, List<OrderActView>> promotionViews = new HashMap<PayOrderDTO, List<OrderActView>>();//缓存活动View Map
    /**
     * User-entered arrival times and memos keyed by order pid. When binding, these take priority
     * over the value the order itself carries: for the arrival time only when the order has none,
     * and for the memo whenever an entry exists.
     */
    Map<Long, String> candaoMap = new Hashtable<Long, String>();
    private Map<Long, String> beizhuMap = new Hashtable<Long, String>();

    /**
     * Read by computePayTotal to decide whether the account balance is deducted from needPay. It
     * is also pushed back into the footer checkbox on every bind.
     */
    boolean balanceChecked = false;
    /**
     * Amount the balance would cover. computePayTotal recomputes it as the positive remaining
     * total capped at the user's balance, so it is filled in even while the checkbox is off.
     */
    double balancePay = 0D;
    int payType = 0;	//0代表货到付款，1表示支付宝支付，2表示微信支付
    /**
     * Overwritten with the result of resolvePayType at the end of every computePayTotal call, so
     * it mirrors payType. canShowPromo reads it.
     */
    int deliveryMode = 0;
    /**
     * Copy of the last needPay calculated in bindFooter, which decides whether the payment method
     * block is shown.
     */
    double needPay = 0D;
    /**
     * While true, a save_money promotion makes bindFooter clear every coupon selection, because
     * coupons are labelled as not combinable with money-off promotions.
     */
    boolean firstLoad = true;
    private boolean hasSaveMoneyPromo = false;//已加载订单中是否有满减
    private boolean promoIncluded = false;//优惠是否包含在总价内

    private PromotionComparator promotionComparator = new PromotionComparator();//活动排序类
    /**
     * One shared listener for all rows. It reads the action code and the payload from view tags
     * instead of capturing a position.
     */
    private View.OnClickListener onItemClickListener = new CartOptionClickListener(this);

    Map<Long, ShoppingTimeDTO> shoppingTimes = new HashMap<Long, ShoppingTimeDTO>();
    OrderIdsListener orderIdsListener;

    /**
     * Cached by bindHeader from the local user table. It is replaced on every header bind and only
     * set when a user is logged in.
     */
    private UserInfoDTO currentUser;

    /**
     * The context must be a ShoppingCartActivity, because handlePayOptionClick and loadShopTime
     * cast it to that type to reload the cart and to show the loading dialog.
     */
    public ShoppingCartAdapter(Context context, RequestQueue requestQueue) {
        this.context = context;
        this.requestQueue = requestQueue;
    }

    public TreeMap<String, List<FanpiaoDTO>> getFanpiaoMap() {
        return fanpiaoMap;
    }

    public Map<String, Long> getShopIds() {
        return shopIds;
    }

    public List<PayOrderDTO> getPayOrders() {
        return payOrders;
    }

    /**
     * Every row is rebound, because the points deduction changes the footer totals and
     * computePayTotal may reset the converted amount.
     */
    public void setJifenConvert(JifenConvertDTO jifenConvert) {
        this.jifenConvert = jifenConvert;
        notifyDataSetChanged();
    }

    public Map<Long, String> getCandaoMap() {
        return candaoMap;
    }

    public Map<Long, String> getBeizhuMap() {
        return beizhuMap;
    }

    /**
     * Maps a server error number to a fixed user message. Any number not listed keeps the given
     * error text, after it has passed through FormatUtils.emptyIfNull.
     */
    String getErrorMessage(int errno, String error) {
        error = FormatUtils.emptyIfNull(error);
        switch (errno) {
            case 36026:
                error = "订单不存在";
                break;
            case 36027:
                error = "没有足够的积分";
                break;
            case 36028:
                error = "没有足够的余额";
                break;
            // These two codes fall through to the same coupon message.
            case 36030:
            case 36015:
                error = "饭票不可用";
                break;
            case 36037:
                error = "菜品库存不足，请重新添加购物车";
                break;
            case 36038:
                error = "限时抢超时或当天已经买过";
                break;
            case 36039:
                error = "余额支付金额错误";
                break;
            case 36040:
                error = "必须选择送餐时间";
                break;
            case 36034:
                error = "请重新选择送餐时间";
                break;
        }
        return error;
    }

    /**
     * Handles a tap on one of the three payment rows. The payload tag is the footer holder, so the
     * radios can be updated directly. The cart is reloaded from the activity only when the choice
     * crosses between pay-on-delivery and an online method. For example, a saved choice of
     * PAY_TYPE_DAO followed by a tap on Alipay sets needRefresh and calls loadCart, while
     * switching from WeChat to Alipay only rebinds the rows.
     */
    void handlePayOptionClick(View buttonView, int option) {
        // A saved value of -1 means no choice has been made yet. The starting value is then WeChat
        // if the installed client's API level reaches Build.PAY_SUPPORTED_SDK_INT, and Alipay
        // otherwise.
        int payType = userSession.getPayType();
        if (payType == -1) {
            IWXAPI iwxapi = FormatUtils.getWxApi();
            boolean supportWx = iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
            if (supportWx) {
                payType = PayOrderDTO.PAY_TYPE_WX;
            } else {
                payType = PayOrderDTO.PAY_TYPE_ALI;
            }
        }
        this.payType = payType;
        // bindPayOptions stores the holder under the item_cart_order key on each payment row, so
        // this cast relies on the tap coming from one of those rows.
        CartViewHolder cartHolder = (CartViewHolder) buttonView.getTag(R.layout.item_cart_order);
        clearPayChecks(cartHolder);
        // Each branch checks exactly one radio after clearPayChecks, so the group never shows two
        // selections at once.
        if (option == CLICK_PAY_DAO) {
            this.payType = PayOrderDTO.PAY_TYPE_DAO;
            cartHolder.payDaoRadio.setChecked(true);
        } else if (option == CLICK_PAY_WX) {
            IWXAPI iwxapi = FormatUtils.getWxApi();
            boolean isWxInstalled = iwxapi.isWXAppInstalled();
            boolean supportWx = iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
            // When WeChat is missing or too old, the method returns before the choice is saved.
            // this.payType keeps the starting value, and the rebind redraws the radios from
            // resolvePayType.
            if (!isWxInstalled) {
                ToastUtil.show("您还没有安装微信，请先下载微信客户端");
                notifyDataSetChanged();
                return;
            }
            if (!supportWx) {
                ToastUtil.show("您微信版本过低，请升级后再支付");
                notifyDataSetChanged();
                return;
            }

            if (isWxInstalled && supportWx) {
                cartHolder.payWxRadio.setChecked(true);
                this.payType = PayOrderDTO.PAY_TYPE_WX;
            }
        } else if (option == CLICK_PAY_ALI) {
            cartHolder.payAliRadio.setChecked(true);
            this.payType = PayOrderDTO.PAY_TYPE_ALI;
        }
        // The old saved value must be read before setPayType overwrites it, otherwise the
        // comparison below could never detect a switch.
        int oldPayType = this.userSession.getPayType();
        boolean needRefresh = false;
        this.userSession.setPayType(this.payType);
        notifyDataSetChanged();
        // needRefresh is true only when exactly one of the old and new types is PAY_TYPE_DAO.
        if (this.payType != PayOrderDTO.PAY_TYPE_DAO) {
            if (oldPayType == PayOrderDTO.PAY_TYPE_DAO) {
                needRefresh = true;
            }
        } else {
            if (oldPayType != PayOrderDTO.PAY_TYPE_DAO) {
                needRefresh = true;
            }
        }
        if (needRefresh) {
            ((ShoppingCartActivity) context).loadCart();
        }
    }

    /**
     * Builds the coupon id string sent with the order: the first selected coupon id from each
     * group, in the TreeMap's key order, joined with "-". For example, shop group "12" with id 5
     * selected and group "host" with id 9 selected gives "5-9". With no selection the result is an
     * empty string.
     */
    final String getFanpiaoIds() {
        String fanpiaoIds = "";
        if (fanpiaoMap.size() > 0) {
            for (String key : fanpiaoMap.keySet()) {
                List<FanpiaoDTO> fanpiaos = fanpiaoMap.get(key);
                for (FanpiaoDTO fanpiao : fanpiaos) {
                    // The break keeps it to one coupon per group, matching how
                    // computeFanpiaoDiscount applies only the first selected one.
                    if (fanpiao.isCcSelected()) {
                        fanpiaoIds += fanpiao.getId() + "-";
                        break;
                    }
                }
            }
        }
        // Removes the trailing "-" that the loop leaves after the last id.
        int length = fanpiaoIds.length();
        if (length > 0) {
            fanpiaoIds = fanpiaoIds.substring(0, --length);
        }
        return fanpiaoIds;
    }

    public void setPromoIncluded(boolean promoIncluded) {
        this.promoIncluded = promoIncluded;
    }

    public void setOrderIdsListener(OrderIdsListener listener) {
        this.orderIdsListener = listener;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Inflates the header, footer or order layout. Any view type other than header or footer gets
     * the order layout, and CartViewHolder looks up only the views that belong to that type.
     */
    public CartViewHolder createHolder(ViewGroup parent, int viewType) {
        CartViewHolder holder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.item_cart_header,
                    parent, false);
            holder = new CartViewHolder(headerView, viewType);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View footerView = LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.item_cart_footer,
                    parent, false);
            holder = new CartViewHolder(footerView, viewType);
        } else {
            View goodsItemView = LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.item_cart_order,
                    parent, false);
            holder = new CartViewHolder(goodsItemView, viewType);
        }

        return holder;
    }

    /**
     * Dispatches on the position's view type. Each binder reads only the holder fields its own
     * layout filled in, so the holder type and the position type must match.
     */
    public void bindHolder(final CartViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER) {
            bindHeader(holder);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            bindFooter(holder);
        } else if (viewType == VIEW_TYPE_ORDER) {
            bindOrderItem(holder, position);
        }
    }

    /**
     * Binds order row number position - 1 (the header takes position 0). It fills the shop name,
     * memo, dishes, promotions and subtotal, and the arrival time. The memo and time rows carry
     * action codes 1 and 2 plus the order as a payload, for the shared listener.
     */
    private void bindOrderItem(CartViewHolder holder, int position) {
        // 订单信息
        PayOrderDTO orderDTO = this.payOrders.get(position - 1);
        holder.shopNameView.setText(orderDTO.getShop_name());

        String beizhu = FormatUtils.emptyIfNull(orderDTO.getBeizhu());
        // A memo the user typed earlier, keyed by pid, overrides the order's own memo. Writing it
        // back into the order makes the order carry the shown text.
        String zfMemo = this.beizhuMap.get(orderDTO.getPid());
        if (zfMemo == null) {
            zfMemo = beizhu;
        }
        orderDTO.setBeizhu(zfMemo);
        holder.beizhuView.setText(zfMemo);
        // setTag with a key needs a resource id. The layout ids are used as keys:
        // activity_shopping_cart holds the action code and item_cart_order holds the payload.
        holder.beizhuLayout.setTag(R.layout.activity_shopping_cart, 1);
        holder.beizhuLayout.setTag(R.layout.item_cart_order, orderDTO);
        holder.beizhuLayout.setOnClickListener(this.onItemClickListener);

        bindOrderDetails(holder, orderDTO);

        bindPromotions(holder, orderDTO);

        // 到餐时间
        String candao = orderDTO.getCandao();
        // The order's own time wins. If it has none, a time the user picked earlier is used. If
        // neither exists, a placeholder prompt is shown and delivery times are fetched in the
        // background.
        if (TextUtils.isEmpty(candao)) {
            candao = this.candaoMap.get(orderDTO.getPid());
            if (TextUtils.isEmpty(candao)) {
                candao = "选择到餐时间";
                // Automatic selection skips the loading dialog, so a plain bind does not block the
                // screen.
                boolean autoSelect = true;
                loadShopTime(orderDTO, autoSelect);
            } else {
                orderDTO.setCandao(candao);
            }
        }
        holder.orderTimeView.setText(candao);
        holder.orderTimeLayout.setTag(R.layout.activity_shopping_cart, 2);
        holder.orderTimeLayout.setTag(R.layout.item_cart_order, orderDTO);
        holder.orderTimeLayout.setOnClickListener(this.onItemClickListener);
    }

    /**
     * Starts GetShopTimeTask for the order's hid and bid. The result goes to a
     * DeliveryTimeCallback, which gets this adapter, the activity, the order and the autoSelect
     * flag. A loading dialog is shown only for a request the user started (autoSelect false).
     */
    void loadShopTime(final PayOrderDTO orderDTO, final boolean autoSelect) {
        final ShoppingCartActivity activity = (ShoppingCartActivity) context;
        if (!autoSelect) {
            activity.showLoadingDialog();
        }
        new GetShopTimeTask(requestQueue, orderDTO.getHid(),
                orderDTO.getBid(), 0, new DeliveryTimeCallback(this, activity, orderDTO, autoSelect));
    }

    /**
     * Rebuilds the dish list on every bind. It makes one OrderDetailView per detail line with the
     * display name, the quantity and the rounded line total. A null detail list leaves the
     * container's current children as they are.
     */
    private void bindOrderDetails(CartViewHolder holder, PayOrderDTO orderDTO) {
        // 订单商品详情
        List<OrderContentDTO> details = orderDTO.getDetail();
        if(details != null){
            String foodName = "";
            // Clears the views from the previous bind, because recycled holders would otherwise
            // pile up lines.
            holder.orderDetailsContainer.removeAllViews();
            for(OrderContentDTO detail : details){
                foodName = FormatUtils.emptyIfNull(detail.getFood_id1_name());
                String zhushiName = detail.getZhushi_name();
                // A combo with a staple name is shown as staple + first dish + any second and
                // third dish. For example, staple "A", first dish "B", no second dish and third
                // dish "C" gives "A+B+C".
                if(!TextUtils.isEmpty(zhushiName)){
                    String food2Name = detail.getFood_id2_name();
                    String food3Name = detail.getFood_id3_name();
                    if(!TextUtils.isEmpty(food2Name)){
                        foodName += "+" + food2Name;
                    }
                    if(!TextUtils.isEmpty(food3Name)){
                        foodName += "+" + food3Name;
                    }
                    foodName = zhushiName + "+" + foodName;
                }else if(detail.getZhushiDTO() != null){
                    // Without a staple name but with a staple object, the name is the staple's
                    // name followed by each non-empty side dish name, joined with "+".
                    foodName = FormatUtils.emptyIfNull(detail.getZhushiDTO().getFname());
                    List<FoodDetailDTO> hunsuPeis = detail.getHunsuPeiFoods();
                    if(hunsuPeis != null){
                        for(FoodDetailDTO peiFood : hunsuPeis){
                            String hunsuName = peiFood.getFname();
                            if(!TextUtils.isEmpty(hunsuName)){
                                foodName += "+" + hunsuName;
                            }
                        }
                    }
                }
                // The line total comes from the detail's sumprice and is rounded before it is
                // shown.
                int qty = detail.getQuantity();
                double price = detail.getSumprice();
                OrderDetailView orderDetailView = new OrderDetailView(context);
                orderDetailView.setData(foodName, qty, FormatUtils.round(price));
                ViewGroup parent = (ViewGroup) orderDetailView.getParent();
                if (parent != null) {
                    parent.removeView(orderDetailView);
                }
                holder.orderDetailsContainer.addView(orderDetailView);
            }
        }
    }

    /**
     * Shows the order's promotions and its subtotal. The subtotal is sumprice minus the shown
     * promotion discounts, unless promoIncluded says they are already in the price, and it never
     * goes below zero. For example, sumprice 20 with one promotion of 3 off and count 2 gives a
     * subtotal of 14.
     */
    private void bindPromotions(CartViewHolder holder, PayOrderDTO dto) {
        // 订单活动优惠
        List<PromotionDTO> promotions = dto.getaPromotionList();
        double promoOff = 0D;
        // 如果有优惠活动
        if(promotions != null && promotions.size() > 0){
            holder.actContainer.setVisibility(View.VISIBLE);
            // The cache lookup uses the order object as the key, so a reloaded order object gets
            // freshly built and freshly sorted views.
            List<OrderActView> orderActViews = promotionViews.get(dto);
            if(orderActViews == null){
                orderActViews = new ArrayList<OrderActView>();
                // Sorting changes the order's own promotion list in place, and this happens only
                // when the views are first built.
                Collections.sort(promotions, promotionComparator);

                for(PromotionDTO promotion : promotions){
                    OrderActView actView = new OrderActView(holder.itemView.getContext());
                    String promoType = promotion.getPromotionType();
                    String onlinePay = promotion.getLimitPayType();
                    int resId = 0;
                    if("send_food".equals(promoType)){
                        resId = R.drawable.ic_give_gift;
                    }else if("send_coupon".equals(promoType)){
                        resId = R.drawable.ic_give_fanpiao;
                    }else if("save_money".equals(promoType)){
                        resId = R.drawable.ic_discount_money;
                        // Remembers that some loaded order has a money-off promotion. bindFooter
                        // uses this to clear coupon selections on first load.
                        if(!hasSaveMoneyPromo){
                            hasSaveMoneyPromo = true;
                        }
                    }else {
                        resId = R.drawable.ic_discount_money;
                    }
                    int iCount = promotion.getCount();
                    // The discount shown on a promotion is its unit discount times its count,
                    // rounded and then formatted with a minus sign.
                    double dPromoOff = promotion.getPromotionOff() * iCount;

                    actView.setActView(promotion.getPromotionContent()
                            , promoType, resId
                            , "-￥" + FormatUtils.formatPrice(FormatUtils.round(dPromoOff)));
                    // A promotion counts as online-only when its pay-type limit equals "online",
                    // ignoring case. canShowPromo uses this to hide it for pay-on-delivery.
                    actView.setIsOnlineAct("online".equalsIgnoreCase(onlinePay));
                    orderActViews.add(actView);
                }
                promotionViews.put(dto, orderActViews);
            }
            // Cached views can still be attached elsewhere, so the container is emptied first and
            // each view is detached before it is added again.
            holder.actContainer.removeAllViews();
            // Called for its side effects: it refreshes payType and deliveryMode, which
            // canShowPromo reads in the loop below.
            computePayTotal();

            OrderActView actView = null;
            // Promotion views are greyed out when promoIncluded is true, because their amounts are
            // then already part of the price.
            for(int i = 0; i < orderActViews.size(); i++){
                actView = orderActViews.get(i);
                // 优惠活动没有包含在总价内时启用
                if(!this.promoIncluded){
                    actView.setIsEnable(true);
                }else {
                    actView.setIsEnable(false);
                }
                // A view can have only one parent. Adding a cached view that is still attached to
                // an older row would throw, so it is detached first.
                ViewGroup parent = (ViewGroup) actView.getParent();
                if(parent != null){
                    parent.removeView(actView);
                }
                // Online-only promotions are left out under pay-on-delivery, which keeps the shown
                // list in line with sumPromotionOff.
                if(canShowPromo(actView.isOnlineAct())){
                    holder.actContainer.addView(actView);
                }
            }
        }else {
            holder.actContainer.setVisibility(View.GONE);
        }
        // 订单小计
        promoOff += sumPromotionOff(promotions);
        // promoOff holds only the discounts that canShowPromo accepts, so hidden online-only
        // promotions do not lower the subtotal.
        double orderPrice = dto.getSumprice();
        if(!this.promoIncluded){
            orderPrice = dto.getSumprice() - promoOff;
        }
        // A discount larger than the order price shows ¥0, not a negative subtotal.
        if(orderPrice < 0){
            orderPrice = 0;
        }

        orderPrice = FormatUtils.round(orderPrice);
        holder.shopSumPriceView.setText("￥" + FormatUtils.formatPrice(orderPrice));
    }

    /**
     * Sums discount times count over the promotions that canShowPromo accepts, rounding the
     * running total after each one. A null or empty list gives 0. For example, two promotions of
     * 2.5 off × 2 and 1 off × 1 give 6.0.
     */
    private double sumPromotionOff(List<PromotionDTO> promotions){
        double temp = 0D;
        if(promotions != null && promotions.size() > 0){
            int iCount = 0;
            for(PromotionDTO promo : promotions){
                // 如果是线上支付活动，并且是货到付款方式，则过滤
                String onlinePay = promo.getLimitPayType();
                if (canShowPromo("online".equalsIgnoreCase(onlinePay))){
                    double promoOff = promo.getPromotionOff();
                    iCount = promo.getCount();
                    // The multiplication is done per promotion, so a promotion with count 0 adds
                    // nothing.
                    temp = FormatUtils.round(temp + (promoOff * iCount));
                }
            }
        }
        return temp;
    }

    /**
     * Returns false only for an online-only promotion while payType is pay-on-delivery and
     * deliveryMode is not PAY_TYPE_BALANCE. Every other promotion is shown and counted.
     */
    private boolean canShowPromo(boolean isOnlineAct){
        return !(isOnlineAct && this.payType == PayOrderDTO.PAY_TYPE_DAO && this.deliveryMode != PayOrderDTO.PAY_TYPE_BALANCE);
    }

    /**
     * Binds the summary row in this order: the total after promotions, then points and coupons for
     * logged-in users, then the balance, the remaining amount to pay and the payment method.
     * computePayTotal runs partway through, which updates balancePay, payType and deliveryMode
     * before the balance text and the payment radios are drawn.
     */
    private void bindFooter(CartViewHolder holder) {
        // Action code 3 marks the points-to-money control for the shared click listener.
        holder.jifenToMoneyView.setTag(R.layout.activity_shopping_cart, 3);
        holder.jifenToMoneyView.setOnClickListener(this.onItemClickListener);

        holder.convertPrizeLayout.setTag(R.layout.activity_shopping_cart,
                CLICK_CONVERT_PRIZE);
        holder.convertPrizeLayout.setOnClickListener(this.onItemClickListener);

        holder.submitButton.setTag(R.layout.activity_shopping_cart,
                CLICK_SUBMIT);
        holder.submitButton.setOnClickListener(this.onItemClickListener);
        double sumPrice = 0D;
        double orderPrice = 0D;
        double promoOff = 0D;
        // This goods total leaves out coupons and points. For example, orders of 30 and 12 with 5
        // off on the first show ¥37.
        for(PayOrderDTO orderDTO : payOrders){
            promoOff = sumPromotionOff(orderDTO.getaPromotionList());
            orderPrice = orderDTO.getSumprice();
            if(!this.promoIncluded){
                orderPrice = orderDTO.getSumprice() - promoOff;
            }
            if(orderPrice < 0){
                orderPrice = 0;
            }
            sumPrice += orderPrice;
        }

        holder.sumPriceView.setText("￥" + FormatUtils.formatPrice(sumPrice));

        // 积分饭票
        long userId = this.userSession.getUserId();
        // The points and coupon section exists only for a logged-in user. When it is hidden,
        // nothing inside it is rebound.
        if (userId > 0) {
            holder.jifenFanpiaoView.setVisibility(View.VISIBLE);
            double jifen = 0D;
            if (jifenConvert != null) {
                // getConvert2Money holds the number of points chosen for conversion. Dividing by
                // the points-per-yuan rate and cutting to an int gives whole yuan. For example,
                // 250 points at 100 per yuan gives 2. A rate of 0 or less gives 0.
                int convert2Jifen = jifenConvert.getConvertJifenPerYuan();
                int convert2Money = 0;
                if (convert2Jifen > 0) {
                    convert2Money = (int) (jifenConvert.getConvert2Money() / convert2Jifen);
                }
                holder.jifenConvertMoneyView.setText("-￥" + convert2Money);
                List<JifenPrizeDTO> jifenPrizes = jifenConvert.getJifenPrizeList();
                if (convert2Money == 0) {
                    holder.jifenConvertMoneyView.setVisibility(View.GONE);
                    holder.chooseJifenView.setText("选择积分");
                } else {
                    holder.jifenConvertMoneyView.setVisibility(View.VISIBLE);
                    // Shows the points actually used for whole yuan, not the amount chosen. In the
                    // example above this is "200  抵￥2".
                    holder.chooseJifenView.setText((convert2Jifen * convert2Money) + "  抵￥" + convert2Money);
                }
                String prizeStr = "";
                // Prize lines read "count X content", one per line, with a newline only between
                // entries.
                if(jifenPrizes.size() > 0){
                    for (JifenPrizeDTO prize : jifenPrizes) {
                        int prizeCount = prize.getaCount();
                        if(prizeStr.length() > 0){
                            prizeStr += "\n" + prizeCount + " X " + prize.getContent();
                        }else {
                            prizeStr += prizeCount + " X " + prize.getContent();
                        }
                    }
                }
                if(prizeStr.length() > 0){
                    holder.prizeView.setText(prizeStr);
                    holder.prizeView.setVisibility(View.VISIBLE);
                }else {
                    holder.prizeView.setVisibility(View.GONE);
                }
                // Points left = total points minus points converted to money minus points spent on
                // prizes.
                jifen = jifenConvert.getTotalJifen()
                        - jifenConvert.getConvert2Money()
                        - jifenConvert.getConvert2Prize();
            } else {
                holder.jifenConvertMoneyView.setVisibility(View.GONE);
                // Without conversion data, the available points come from the locally cached user
                // record, or stay 0 if there is none.
                if (userId > 0) {
                    UserInfoDTO userInfo = UserInfoDao.getInstance()
                            .getById(userId);
                    if (userInfo != null) {
                        jifen = userInfo.getJifen();
                    }
                }
            }
            String jifenPrizeText = "选择奖品";
            // Prize text names the first order's shop as the shop that delivers the prizes.
            if(payOrders.size() > 0){
                jifenPrizeText = "此次积分礼品由 " + FormatUtils.emptyIfNull(payOrders.get(0).getShop_name()) + " 配送";
            }
            holder.jifenConvertPrizeView.setText(jifenPrizeText);
            holder.jifenAvailableView.setText("剩余" + FormatUtils.formatPrice(jifen) + "分");

            holder.chooseFanpiaoLayout.setTag(R.layout.activity_shopping_cart,
                    CLICK_CHOOSE_FANPIAO);
            holder.chooseFanpiaoLayout.setOnClickListener(this.onItemClickListener);
            Resources res = holder.fanpiaoCountView.getResources();
            // With coupons available, the chooser is enabled and shows either how many groups have
            // a selection or how many coupons exist in total.
            if (this.fanpiaoMap.size() > 0) {
                holder.chooseFanpiaoLayout.setClickable(true);
                holder.fanpiaoHintView.setTextColor(res.getColor(R.color.color_text));
                holder.fanpiaoCountView.setTextColor(res.getColor(R.color.red_normal));
                holder.fanpiaoContainer.setVisibility(View.VISIBLE);
                int selectCount = 0;
                List<FanpiaoDTO> fanpiaos = null;
                for (String key : fanpiaoMap.keySet()) {
                    fanpiaos = fanpiaoMap.get(key);
                    if (fanpiaos != null) {
                        for (FanpiaoDTO fanpiao : fanpiaos) {
                            // On first load with a money-off promotion, every coupon is
                            // deselected. selectCount then stays 0 and the text falls back to the
                            // total count.
                            if (firstLoad && hasSaveMoneyPromo) {
                                fanpiao.setCcSelected(false);
                            }
                            if (fanpiao.isCcSelected()) {
                                selectCount++;
                                break;
                            }
                        }
                    }
                }
                String fanpiaoCountText = "";
                // selectCount counts groups with a selected coupon, at most one per group because
                // of the break.
                if (selectCount > 0) {
                    fanpiaoCountText = "已使用" + selectCount + "张，不与减钱优惠共享";
                } else {
                    // The total count adds up the size of every group, so a coupon listed in
                    // several groups is counted once per group.
                    int count = 0;
                    for (String key : fanpiaoMap.keySet()) {
                        count += fanpiaoMap.get(key).size();
                    }
                    fanpiaoCountText = "可使用" + count + "张，不与减钱优惠共享";
                }
                holder.fanpiaoCountView.setText(fanpiaoCountText);

                // A zero discount leaves the price text empty instead of showing -¥0.
                double fanpiaoPrice = computeFanpiaoDiscount();
                if (fanpiaoPrice == 0) {
                    holder.fanpiaoPriceView.setText("");
                } else {
                    holder.fanpiaoPriceView.setText("-￥" + FormatUtils.formatPrice(fanpiaoPrice));
                }
            } else {
                // With no coupons, the row stays visible but cannot be clicked and is greyed out.
                holder.chooseFanpiaoLayout.setClickable(false);
                holder.fanpiaoContainer.setVisibility(View.VISIBLE);
                holder.fanpiaoCountView.setText("无可用饭票，不与减钱优惠共享");
                holder.fanpiaoPriceView.setText("");
                holder.fanpiaoHintView.setTextColor(res
                        .getColor(R.color.color_fanpiao_disable));
                holder.fanpiaoCountView.setTextColor(res
                        .getColor(R.color.color_fanpiao_disable));
            }
        } else {
            holder.jifenFanpiaoView.setVisibility(View.GONE);
        }

        // 余额
        double jine = 0D;
        // The balance comes from the cached user record. A logged-out user sees ¥0 and no balance
        // row.
        if(userId > 0){
            UserInfoDTO userInfo = UserInfoDao.getInstance().getById(userId);
            if(userInfo != null){
                jine = userInfo.getBao();
            }
            holder.balancePayLayout.setVisibility(View.VISIBLE);
            holder.balancePayDivider.setVisibility(View.VISIBLE);
        }else {
            holder.balancePayLayout.setVisibility(View.GONE);
            holder.balancePayDivider.setVisibility(View.GONE);
        }
        holder.balanceView.setText("剩余￥" + FormatUtils.formatPrice(jine));
        // The checked state is set after the listener is attached, so setChecked here also reaches
        // that listener, with the value held in balanceChecked.
        holder.balanceCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
        holder.balanceCheckBox.setChecked(this.balanceChecked);
        // The balance amount turns red when it is in use and grey when it is not.
        int id = this.balanceChecked ? R.color.red_normal : R.color.gray_step_register;
        holder.balancePayView.setTextColor(context.getResources().getColor(id));


        // Must run before balancePayView is set, because this call recalculates balancePay.
        double needPay = computePayTotal();
        this.needPay = needPay;
        if(this.needPay > 0){
            holder.payTypeContainer.setVisibility(View.VISIBLE);
        }else {
            holder.payTypeContainer.setVisibility(View.GONE);
        }
        holder.balancePayView.setText("-￥" + FormatUtils.formatPrice(balancePay));
        holder.needPayView.setText(FormatUtils.formatPrice(needPay));
        // 支付方式
        bindPayOptions(holder);

        // A value of 3 means the cart mixes pay-on-delivery-only orders with others, so the footer
        // names the shops that cannot be paid online.
        int payMode = countPayModes(payOrders);
        if(payMode == 3){
            holder.needDaoPayView.setText(buildDaoPayShopNames(payOrders));
        }
    }

    /**
     * Joins the names of orders whose online_pay is 2 with a full-width comma, removes the last
     * comma and appends the pay-on-delivery-only phrase. For example, shops X and Y give
     * "X，Y仅支持餐到付款". If there is no such order, the result is an empty string.
     */
    private String buildDaoPayShopNames(List<PayOrderDTO> orders){
        String temp = "";
        double totalPrice = 0D;
        if(orders != null && orders.size() > 0){
            int orderCount = 0;
            for(PayOrderDTO orderDTO : orders){
                int onlinePay = orderDTO.getOnline_pay();
                if(onlinePay == 2){
                    orderCount++;
                    totalPrice += orderDTO.getSumprice();
                    temp += orderDTO.getShop_name() + "，";
                }
            }
        }
        if(temp.length() > 0){
            // The last character is always the comma added after the final shop name.
            temp = temp.substring(0, temp.length() - 1) + "仅支持餐到付款";
        }
        return temp;
    }

    private void bindPayOptions(CartViewHolder holder){
        // 支付方式
        holder.payDaoLayout.setTag(R.layout.activity_shopping_cart, CLICK_PAY_DAO);
        // The footer holder is stored as the payload so that handlePayOptionClick can update these
        // same radios.
        holder.payDaoLayout.setTag(R.layout.item_cart_order, holder);
        holder.payDaoLayout.setOnClickListener(this.onItemClickListener);

        holder.payWxLayout.setTag(R.layout.activity_shopping_cart, CLICK_PAY_WX);
        holder.payWxLayout.setTag(R.layout.item_cart_order, holder);
        holder.payWxLayout.setOnClickListener(this.onItemClickListener);

        holder.payAliLayout.setTag(R.layout.activity_shopping_cart, CLICK_PAY_ALI);
        holder.payAliLayout.setTag(R.layout.item_cart_order, holder);
        holder.payAliLayout.setOnClickListener(this.onItemClickListener);

        holder.needDaoPayLayout.setVisibility(View.GONE);

        holder.payDaoLayout.setVisibility(View.VISIBLE);
        holder.payWxLayout.setVisibility(View.VISIBLE);
        holder.payAliLayout.setVisibility(View.VISIBLE);

        // resolvePayType also writes this.payType, so the checked radio and the stored type agree
        // after this call.
        boolean hasTimeLimitedItem = hasTimeLimitedItem();
        int payType = resolvePayType(hasTimeLimitedItem);
        clearPayChecks(holder);
        switch (payType) {
            case PayOrderDTO.PAY_TYPE_DAO:
                holder.payDaoRadio.setChecked(true);
                break;
            case PayOrderDTO.PAY_TYPE_ALI:
                holder.payAliRadio.setChecked(true);
                break;
            case PayOrderDTO.PAY_TYPE_WX:
                holder.payWxRadio.setChecked(true);
                break;
        }

        int payMode = countPayModes(payOrders);
        // In mode 1 every order is pay-on-delivery only, so both online rows are hidden. Mode 2
        // (all online) leaves all three rows visible.
        if(payMode == 1){// 全部订单仅支持餐到付款，不需要选择在线支付方式
            holder.payAliLayout.setVisibility(View.GONE);
            holder.payWxLayout.setVisibility(View.GONE);
        }else if(payMode == 3){// 部分订单要求餐到付款
            holder.needDaoPayLayout.setVisibility(View.VISIBLE);
        }
        // Time-limited items hide the pay-on-delivery row. resolvePayType has already moved the
        // default to an online method in that case.
        if (hasTimeLimitedItem) {
            holder.payDaoLayout.setVisibility(View.GONE);
        } else {
            holder.payDaoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the pay type that should be selected. The saved choice is used if there is one,
     * otherwise WeChat. Pay-on-delivery is forced when every order allows only that. A
     * time-limited item moves a pay-on-delivery choice to WeChat if the client supports payment,
     * otherwise to Alipay. For example, saved PAY_TYPE_DAO with a time-limited dish and a WeChat
     * client that is too old gives PAY_TYPE_ALI.
     */
    private int resolvePayType(boolean hasTimeLimitedItem){
        // 默认微信支付
        int payType = PayOrderDTO.PAY_TYPE_WX;
        // 读取保存的支付方式
        int type = userSession.getPayType();
        // -1 is the session's value for "nothing saved yet".
        if(type != -1){
            payType = type;
        }
        // 如果全部订单仅支持餐到付款
        int payMode = countPayModes(payOrders);
        // This override comes before the time-limited check, so an all-pay-on-delivery cart that
        // contains a time-limited item still ends up on an online type.
        if(payMode == 1){
            payType = PayOrderDTO.PAY_TYPE_DAO;
        }
        IWXAPI iwxapi = FormatUtils.getWxApi();
        boolean supportWx = iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        // Only a pay-on-delivery result is changed here. An online choice is left as it is.
        if (hasTimeLimitedItem && payType == PayOrderDTO.PAY_TYPE_DAO) {
            // 默认支付宝支付
            payType = PayOrderDTO.PAY_TYPE_ALI;
            if (supportWx) {
                // 默认微信支付
                payType = PayOrderDTO.PAY_TYPE_WX;
            }
        }

        // This writes the adapter field as well as returning the value, so every caller, including
        // computePayTotal, updates the current pay type.
        this.payType = payType;
        return this.payType;
    }

    /**
     * Stops at the first detail marked is_limit_time. Orders with a null detail list are skipped.
     */
    private boolean hasTimeLimitedItem(){
        boolean hasTimeLimitedItem = false;
        for(PayOrderDTO order : payOrders){
            List<OrderContentDTO> details = order.getDetail();
            if(details != null){
                for(OrderContentDTO detail : details){
                    if(detail.is_limit_time()){
                        hasTimeLimitedItem = true;
                        break;
                    }
                }
            }
            if(hasTimeLimitedItem){
                break;
            }
        }
        return hasTimeLimitedItem;
    }

    /**
     * RadioButtons in separate layouts are not managed as one group, so all three are cleared
     * before one is checked.
     */
    private void clearPayChecks(CartViewHolder holder){
        holder.payDaoRadio.setChecked(false);
        holder.payWxRadio.setChecked(false);
        holder.payAliRadio.setChecked(false);
    }

    /**
     * Calculates what still has to be paid. The steps are: the order subtotals after shown
     * promotions (each at least 0), then minus the coupon discount, minus the points money (reset
     * to 0 when it is larger than the total), then minus the balance if it is checked, with the
     * result at least 0. For example, 50 with 5 off, a 10 coupon and 200 points at 100 per yuan
     * gives 33. With a balance of 20, balancePay is 20 and needPay is 13 when checked, or 33 when
     * not.
     */
    public double computePayTotal() {
        double totalPrice = 0D;
        double orderPrice = 0D;
        double promoOff = 0D;
        for(PayOrderDTO orderDTO : payOrders){
            orderPrice = orderDTO.getSumprice();
            promoOff = sumPromotionOff(orderDTO.getaPromotionList());
            // 如果优惠活动没有包含在总价内，则减去优惠活动的价格
            if(!promoIncluded){
                orderPrice = orderDTO.getSumprice() - promoOff;
            }
            // Each order is clamped at zero before it is added, so one order's surplus discount
            // cannot reduce another order's total.
            if(orderPrice < 0){
                orderPrice = 0;
            }
            // The running sum is rounded after each order to keep floating-point drift out of the
            // displayed amounts.
            totalPrice = FormatUtils.round(orderPrice + totalPrice);
        }
        // The coupon discount is capped per order and per cart inside computeFanpiaoDiscount, so
        // it never takes the total below zero.
        totalPrice -= computeFanpiaoDiscount();
        // Points cannot be worth more than what is left. When they would be, the converted points
        // are reset to 0 on the shared jifenConvert object, which the footer then shows as no
        // conversion.
        if (jifenConvert != null) {
            int convert2Jifen = jifenConvert.getConvertJifenPerYuan();
            double convert2Money = 0D;
            if (convert2Jifen > 0) {
                convert2Money = jifenConvert.getConvert2Money() / convert2Jifen;
            }
            // Unlike bindFooter, the division here is not cut to whole yuan, so 250 points at 100
            // per yuan deduct 2.5.
            if (convert2Money > totalPrice) {
                jifenConvert.setConvert2Money(0D);
            } else {
                totalPrice -= convert2Money;
            }
            totalPrice = FormatUtils.round(totalPrice);
        }

        // 余额
        long userId = this.userSession.getUserId();
        double jine = 0D;
        if(userId > 0){
            UserInfoDTO userInfo = UserInfoDao.getInstance().getById(userId);
            if(userInfo != null){
                jine = userInfo.getBao();
            }
        }
        // balancePay is always worked out, even while the checkbox is off, so the footer can show
        // how much the balance would cover.
        balancePay = totalPrice > 0 ? totalPrice : 0;
        if(balancePay > jine){
            balancePay = jine;
        }
        balancePay = FormatUtils.round(balancePay);

        double needPay = 0;
        // When the balance is used, the full balance is subtracted and negative results are
        // clamped to 0 below, so a balance of 40 against 33 gives 0.
        if(this.balanceChecked){
            needPay = FormatUtils.round(totalPrice - jine);
        }else{
            needPay = FormatUtils.round(totalPrice);
        }
        if(needPay < 0){
            needPay = 0;
        }

        // Re-resolving the pay type here keeps deliveryMode and payType up to date for the
        // canShowPromo calls made during the next binds.
        deliveryMode = resolvePayType(hasTimeLimitedItem());

        return needPay;
    }

    /**
     * Returns the total coupon discount. For each order with a positive price, the first selected
     * coupon in the group keyed by its bid is applied, up to that order's price. Then the first
     * selected "host" coupon is applied to what is left of the whole cart. For example, orders of
     * 30 and 10 with a 15 shop coupon on the first give 15. The remainder of 25 against a 30 host
     * coupon adds 25, so the result is 40.
     */
    private double computeFanpiaoDiscount() {
        double totalPrice = 0D;
        double fanpiaoPrice = 0D;
        double promoOff = 0D;
        double price = 0D;
        for (PayOrderDTO orderDTO : payOrders) {
            // Every promotion, including online-only ones, is deducted here, each rounded as count
            // × discount before it is added.
            promoOff = 0D;
            price = orderDTO.getSumprice();
            List<PromotionDTO> promotions = orderDTO.getaPromotionList();
            //先扣除优惠活动
            if(promotions != null && promotions.size() > 0){
                for(PromotionDTO promo : promotions){
                    promoOff += FormatUtils.round(promo.getCount() * promo.getPromotionOff());
                }
            }
            // 如果优惠活动没有包含在总价内，则减去优惠活动的价格
            if(!promoIncluded){
                price = orderDTO.getSumprice() - promoOff;
            }
            if(price < 0){
                price = 0;
            }
            // An order that is already free does not use up its shop coupon.
            if (price > 0) {
                long bid = orderDTO.getBid();
                // Shop coupons are stored under the bid as a decimal string, matching the
                // fanpiaoMap keys.
                List<FanpiaoDTO> fanpiaos = this.fanpiaoMap.get(bid + "");
                if (fanpiaos != null) {
                    for (FanpiaoDTO fanpiao : fanpiaos) {
                        if (fanpiao.isCcSelected()) {
                            double fanpiaoMoney = fanpiao.getPrice();
                            // A coupon worth more than the order only covers the order price. The
                            // unused value is not carried over to other orders.
                            if (fanpiaoMoney >= price) {
                                // 如果菜品总价小于饭票金额，则只减去菜品总价
                                fanpiaoPrice += price;
                            } else {
                                // 如果菜品总价大于饭票金额，则减去饭票金额
                                fanpiaoPrice += fanpiaoMoney;
                            }
                            fanpiaoPrice = FormatUtils.round(fanpiaoPrice);
                            break;
                        }
                    }
                }
            }
            // The order's full price goes into totalPrice, and the shop coupon is subtracted from
            // the sum afterwards.
            totalPrice = price + totalPrice;
        }

        // What is left after shop coupons decides how much a host coupon can still cover.
        totalPrice = FormatUtils.round(totalPrice - fanpiaoPrice);
        if (totalPrice > 0) {
            // Host coupons apply only when something remains to pay, and at most one is used.
            List<FanpiaoDTO> fanpiaos = this.fanpiaoMap.get("host");
            if (fanpiaos != null) {
                for (FanpiaoDTO fanpiao : fanpiaos) {
                    if (fanpiao.isCcSelected()) {
                        double fanpiaoMoney = fanpiao.getPrice();
                        if (fanpiaoMoney >= totalPrice) {
                            // 如果总价小于饭票金额，则只减去总价
                            fanpiaoPrice += totalPrice;
                        } else {
                            // 如果总价大于饭票金额，则减去饭票金额
                            fanpiaoPrice += fanpiaoMoney;
                        }
                        break;
                    }
                }
            }
        }

        return FormatUtils.round(fanpiaoPrice);
    }

    /**
     * Shows either the "add address" prompt or the user's name, phone and address. It falls back
     * to the prompt when no one is logged in or the user record is missing. The whole header
     * carries CLICK_USER_INFO.
     */
    private void bindHeader(final CartViewHolder holder) {
        holder.userInfoView.setVisibility(View.GONE);
        holder.addAddressView.setVisibility(View.VISIBLE);
        holder.itemView.setTag(R.layout.activity_shopping_cart, CLICK_USER_INFO);
        holder.itemView.setOnClickListener(this.onItemClickListener);
        // The session is read through its singleton here rather than the userSession field. Both
        // are UserSession.getInstance().
        long userId = UserSession.getInstance().getUserId();
        if (userId > 0) {
            currentUser = UserInfoDao.getInstance().getById(userId);
            if (currentUser != null) {
                String dashaName = "";
                String f1 = "";
                String f2 = "";
                // The building name and the suffixes f1 and f2 come from the group record keyed by
                // the user's hid. Without a group, all three stay empty.
                GroupInfoDTO group = GroupInfoDao.getInstance().getById(currentUser.getHid());
                if(group!= null){
                    dashaName += FormatUtils.emptyIfNull(group.getDashaName());
                    f1 = group.getF1();
                    f2 = FormatUtils.emptyIfNull(group.getF2());
                }
                String jihao = currentUser.getJihao();
                String danyuan = currentUser.getDanyuan();
                String floor = currentUser.getFloor();
                // Each address part gets its suffix only when the part is present, so the missing
                // parts leave no gaps. For example, building "D", number "3" with suffix "号",
                // floor "5" and room "501" gives "D3号5层501".
                if (!TextUtils.isEmpty(jihao)) {
                    jihao += FormatUtils.emptyIfNull(f1);
                }
                if(!TextUtils.isEmpty(danyuan)){
                    danyuan += f2;
                }
                if(!TextUtils.isEmpty(floor)){
                    floor += "层";
                }
                String address = dashaName + FormatUtils.emptyIfNull(jihao) + FormatUtils.emptyIfNull(danyuan)
                        + FormatUtils.emptyIfNull(floor) + FormatUtils.emptyIfNull(currentUser.getRoom());

                holder.userInfoView.setVisibility(View.VISIBLE);
                holder.addAddressView.setVisibility(View.GONE);
                holder.nameView.setText(FormatUtils.emptyIfNull(currentUser.getTname()));
                holder.phoneView.setText(FormatUtils.emptyIfNull(currentUser.getPhone()));
                holder.addressView.setText(address);
            }else {
                holder.userInfoView.setVisibility(View.GONE);
                holder.addAddressView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns a bit mask over the orders: 1 when some order has online_pay 2 (pay on delivery
     * only), and 2 when some order has any other value. A null or empty list gives 0, a mixed cart
     * gives 3.
     */
    private int countPayModes(List<PayOrderDTO> orderDTOs) {
        boolean supportDao = false;
        boolean supportOnline = false;
        if (orderDTOs != null && orderDTOs.size() > 0) {
            for (PayOrderDTO orderDTO : orderDTOs) {
                int onlinePay = orderDTO.getOnline_pay();
                if (onlinePay == 2) {
                    supportDao = true;
                } else {
                    supportOnline = true;
                }
            }
        }
        // Callers test for exactly 1 and exactly 3, so 0 and 2 lead to the same behaviour there.
        int payMode = 0;

        if (supportDao) {
            payMode |= 1;
        }

        if (supportOnline) {
            payMode |= 2;
        }

        return payMode;
    }

    /**
     * Two extra rows for the header and the footer, so an empty cart still shows both.
     */
    @Override
    public int getItemCount() {
        return payOrders.size() + 2;
    }

    /**
     * The footer test uses getItemCount, so with no orders positions 0 and 1 become the header and
     * the footer.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_ORDER;
        if (position == 0) {
            viewType = VIEW_TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            viewType = VIEW_TYPE_FOOTER;
        }
        return viewType;
    }

    /**
     * Holds the views of whichever layout it was created for. Fields belonging to the other two
     * row types stay null, so a holder must only be bound by the binder for its own type.
     */
    public static class CartViewHolder extends RecyclerView.ViewHolder {

        View addAddressView;

        View userInfoView;

        TextView nameView;

        TextView phoneView;

        TextView addressView;

        TextView sumPriceView;

        View jifenToMoneyView;

        View jifenFanpiaoView;

        TextView jifenConvertMoneyView;

        TextView jifenConvertPrizeView;

        TextView prizeView;

        TextView jifenAvailableView;

        TextView chooseJifenView;

        View convertPrizeLayout;

        View chooseFanpiaoLayout;

        View fanpiaoContainer;

        TextView fanpiaoHintView;

        TextView fanpiaoCountView;

        TextView fanpiaoPriceView;

        View submitButton;

        View balancePayLayout;
        View balancePayDivider;

        CheckBox balanceCheckBox;

        TextView balanceView;

        TextView balancePayView;

        TextView needPayView;

        View needDaoPayLayout;
        TextView needDaoPayView;

        View payTypeContainer;
        View payDaoLayout;
        View payWxLayout;
        View payAliLayout;

        RadioButton payDaoRadio;
        RadioButton payWxRadio;
        RadioButton payAliRadio;

        TextView shopNameView;

        LinearLayout orderDetailsContainer;
        LinearLayout actContainer;

        TextView shopSumPriceView;

        TextView beizhuView;

        View beizhuLayout;

        View orderTimeLayout;
        TextView orderTimeView;

        /**
         * Looks up only the views of the given type, using the same VIEW_TYPE_ values that
         * createHolder and bindHolder compare against.
         */
        public CartViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_HEADER) {
                addAddressView = itemView.findViewById(R.id.tv_add_address);
                userInfoView = itemView.findViewById(R.id.ll_user_info);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
                addressView = (TextView) itemView.findViewById(R.id.tv_address);
            } else if (viewType == VIEW_TYPE_FOOTER) {
                sumPriceView = (TextView) itemView.findViewById(R.id.tv_sum_price);
                jifenToMoneyView = itemView.findViewById(R.id.ll_jifen2money);
                jifenFanpiaoView = itemView.findViewById(R.id.ll_jifen_fanpiao);
                jifenConvertMoneyView = (TextView) itemView
                        .findViewById(R.id.tv_jifen_convert_money);
                jifenConvertPrizeView = (TextView) itemView
                        .findViewById(R.id.tv_jifen_convert_prize);
                prizeView = (TextView) itemView.findViewById(R.id.tv_prize);
                jifenAvailableView = (TextView) itemView
                        .findViewById(R.id.tv_jifen_available);
                chooseJifenView = (TextView) itemView
                        .findViewById(R.id.tv_choose_jifen);
                convertPrizeLayout = itemView.findViewById(R.id.ll_convert_prize);
                chooseFanpiaoLayout = itemView
                        .findViewById(R.id.ll_choose_fanpiao);
                fanpiaoContainer = itemView
                        .findViewById(R.id.ll_fanpiao_container);
                fanpiaoHintView = (TextView) itemView
                        .findViewById(R.id.tv_fanpiao_hint);
                fanpiaoCountView = (TextView) itemView
                        .findViewById(R.id.tv_fanpiao_count);
                fanpiaoPriceView = (TextView) itemView
                        .findViewById(R.id.tv_fanpiao_price);
                submitButton = itemView.findViewById(R.id.bt_submit);
                balancePayLayout = itemView.findViewById(R.id.ll_balance_pay);
                balancePayDivider = itemView.findViewById(R.id.v_balance_pay);
                balanceCheckBox = (CheckBox) itemView.findViewById(R.id.cb_balance);
                balanceView = (TextView) itemView.findViewById(R.id.tv_balance);
                balancePayView = (TextView) itemView.findViewById(R.id.tv_balance_pay);
                needPayView = (TextView) itemView.findViewById(R.id.tv_need_pay);

                needDaoPayLayout = itemView.findViewById(R.id.ll_need_dao_pay);
                needDaoPayView = (TextView) itemView.findViewById(R.id.tv_need_dao_pay);

                payTypeContainer = itemView.findViewById(R.id.ll_pay_type_container);
                payDaoLayout = itemView.findViewById(R.id.ll_pay_dao);
                payWxLayout = itemView.findViewById(R.id.ll_pay_wx);
                payAliLayout = itemView.findViewById(R.id.ll_pay_ali);
                payDaoRadio = (RadioButton) itemView.findViewById(R.id.rb_pay_dao);
                payWxRadio = (RadioButton) itemView.findViewById(R.id.rb_pay_wx);
                payAliRadio = (RadioButton) itemView.findViewById(R.id.rb_pay_ali);
            } else if (viewType == VIEW_TYPE_ORDER) {
                shopNameView = (TextView) itemView.findViewById(R.id.tv_shop_name);
                orderDetailsContainer = (LinearLayout) itemView.findViewById(R.id.ll_order_details);
                actContainer = (LinearLayout) itemView.findViewById(R.id.ll_act);
                shopSumPriceView = (TextView) itemView.findViewById(R.id.tv_shop_sum_price);
                beizhuView = (TextView) itemView.findViewById(R.id.tv_beizhu);
                beizhuLayout = itemView.findViewById(R.id.ll_beizhu);
                orderTimeLayout = itemView.findViewById(R.id.ll_order_time);
                orderTimeView = (TextView) itemView.findViewById(R.id.tv_order_time);
            }

        }

    }

    /**
     * Callback that receives an order id string. The adapter only keeps the instance that
     * setOrderIdsListener gives it.
     */
    public interface OrderIdsListener{
        void setOrderIds(String orderIds);
    }
}

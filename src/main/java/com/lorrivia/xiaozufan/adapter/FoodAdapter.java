/*
 * Feeds a RecyclerView with one shop's menu. Position 0 is always a shop status row. For a
 * category whose catex is "a" with aType HUN_SU_PEI, a price-table row follows at position 1. The
 * remaining positions map onto the foods list, or onto one filler row once a load has returned
 * nothing. getItemViewType, getItemCount and toFoodIndex share that position arithmetic, and
 * getHeaderId groups adjacent food rows under sticky headers by category name. Each bind reads the
 * shop's business status, the food's stock and the selection and cart counts written by setFoods,
 * unselectAll and applyOrders, which all end with notifyDataSetChanged. Limit-buy rows work out a
 * daily sale window and post sale-start and countdown runnables on a Handler, one per food id,
 * which cancelCountdowns removes.
 */
package com.lorrivia.xiaozufan.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.ArgsRunnable;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.PromotionComparator;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.OrderContentDTO;
import com.lorrivia.xiaozufan.model.PromotionDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.model.ShopInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.view.ShopActView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves both the menu rows and, through StickyRecyclerHeadersAdapter, the category headers drawn
 * over them. setShop, setRecyclerView and setListener only store their argument and trigger no
 * refresh, so their effect shows from the next bind on.
 */
public class FoodAdapter extends BaseListAdapter implements StickyRecyclerHeadersAdapter {

    private ImageView shopImage;

    /**
     * Receives cart actions for foods listed here; each method is handed the food involved, and
     * the add and delete calls also get the adapter.
     */
    public interface CartActionListener {
        public void delCart(FoodAdapter adapter, FoodDetailDTO food);
        public void addCart(FoodAdapter adapter, View view, String cartKey, long userId, FoodDetailDTO food);
        public int addHunsuPei(FoodDetailDTO featuredFood, FoodDetailDTO food);
        public void removeHunsuPei(FoodDetailDTO foodDetailDTO);
        public void resetHunsuHint();
    }

    /**
     * Row kinds; each one has a layout in createItemViewHolder, a view lookup in the
     * FoodViewHolder constructor and a branch in bindItemViewHolder, so a new kind needs all
     * three.
     */
    private static final int TYPE_FOOD_SINGLE = 1;
    private static final int TYPE_FOOD_CHECKBOX = 2;
    private static final int TYPE_FOOD_RADIO = 3;
    private static final int TYPE_FEATURED_HEADER = 4;
    private static final int TYPE_FOOD_LIMIT_BUY = 5;
    private static final int TYPE_SHOP_INFO = 6;
    private static final int TYPE_EMPTY = 7;

    /**
     * Read on every bind. While it is null, getItemCount adds no row for it and the food binders
     * treat ordering as open, because their closed-shop test requires a non-null shop.
     */
    ShopDTO shop;

    /**
     * Set only by setFoods. Its catex and aType decide every food row's type and whether a
     * price-table row sits at position 1.
     */
    private FoodCategoryDTO category;

    /**
     * Used only by bindSpacer to size the filler row.
     */
    private RecyclerView recyclerView;

    private Context context;

    /**
     * Holds one reusable runnable per food id, so binding the same food again reschedules its
     * existing task instead of posting a second one. countdownTasks drive the remaining-time text,
     * and saleTasks are posted to run when a sale window opens.
     */
    private Map<Long, ArgsRunnable> countdownTasks = new HashMap<Long, ArgsRunnable>();
    private Map<Long, ArgsRunnable> saleTasks = new HashMap<Long, ArgsRunnable>();

    /**
     * Backing list whose order is the row order. It holds the objects handed to setFoods, and the
     * binders and applyOrders write selection, order count and order id straight onto them.
     */
    List<FoodDetailDTO> foods = new ArrayList<FoodDetailDTO>();
    /**
     * The first food with cat_id 15 that setFoods meets in an "a" category. It starts selected,
     * and unselectAll leaves it selected.
     */
    FoodDetailDTO featuredFood = null;
    RequestQueue requestQueue = null;
    final Resources resources;
    UserSession session = UserSession.getInstance();

    /**
     * Separates "not loaded yet" from "loaded but empty". Only the latter adds the filler row in
     * getItemCount; setFoods sets this flag and clearFoods resets it.
     */
    private boolean loaded = false;
    /**
     * Built in the constructor with the no-argument Handler, so it is tied to the looper of the
     * thread that created the adapter, and every sale-start and countdown task runs there.
     */
    Handler handler;
    CartActionListener listener = null;

    /**
     * Both option sets cache in memory and on disk. They differ only in the drawable shown while
     * loading, on failure and for an empty URL, so limit-buy rows get their own default picture.
     */
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions limitImageOptions;

    /**
     * One shared listener, built with this adapter, that bindShopStatus attaches to the detail
     * button on each bind.
     */
    private View.OnClickListener shopDetailClickListener = new ShopDetailClickListener(this);

    private PromotionComparator promotionComparator = new PromotionComparator();
    /**
     * dateFormat reads open_date as eight digits of year, month and day. timeFormat reads and
     * prints the hour:minute halves of open_time. dateCnFormat prints month and day for the
     * not-yet-open button.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateCnFormat = new SimpleDateFormat("MM月dd号");


    /**
     * Returns the live list, not a copy, so rows only reflect outside changes after a notify.
     */
    public List<FoodDetailDTO> getFoods() {
        return foods;
    }

    /**
     * Resources are taken from the given context for colors. requestQueue comes from AppContext
     * and is not read anywhere below.
     */
    public FoodAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        handler = new Handler();
        requestQueue = AppContext.getInstance().getRequestQueue();
        imageOptions = new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.img_food_default_normal).
                showImageOnFail(R.drawable.img_food_default_normal).
                showImageOnLoading(R.drawable.img_food_default_normal)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        limitImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_food_default_limitbuy)
                .showImageOnFail(R.drawable.img_food_default_limitbuy)
                .showImageOnLoading(R.drawable.img_food_default_limitbuy)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public void setListener(CartActionListener listener) {
        this.listener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setShop(ShopDTO shop) {
        this.shop = shop;
    }

    @Override
    public FoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((FoodViewHolder) holder, position);
    }

    /**
     * Maps each view type to its layout. A type outside the seven constants leaves itemView null,
     * which the RecyclerView.ViewHolder constructor rejects with an exception.
     */
    public FoodViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOD_SINGLE) {
            itemView = inflater.inflate(R.layout.item_food_single, parent, false);
        } else if (viewType == TYPE_FOOD_CHECKBOX) {
            itemView = inflater.inflate(R.layout.item_food_multi_checkbox, parent, false);
        } else if (viewType == TYPE_FOOD_RADIO) {
            itemView = inflater.inflate(R.layout.item_food_multi_radio, parent, false);
        } else if (viewType == TYPE_FEATURED_HEADER) {
            itemView = inflater.inflate(R.layout.item_multi_header, parent, false);
        } else if (viewType == TYPE_FOOD_LIMIT_BUY) {
            itemView = inflater.inflate(R.layout.item_food_limit_buy, parent, false);
        } else if (viewType == TYPE_SHOP_INFO) {
            itemView = inflater.inflate(R.layout.item_shop_info, parent, false);
        } else if (viewType == TYPE_EMPTY) {
            itemView = inflater.inflate(R.layout.layout_no_food, parent, false);
        }
        // 创建一个ViewHolder
        return new FoodViewHolder(itemView, viewType);
    }

    /**
     * Dispatches on getItemViewType(position), not on the holder's own type, so a position must
     * still resolve to the type that created its holder. Food rows turn the position into a list
     * index through toFoodIndex.
     */
    public void bindItemViewHolder(FoodViewHolder holder, int position) {
        FoodDetailDTO food;
        int viewType = getItemViewType(position);
        if (viewType == TYPE_FOOD_SINGLE) {
            bindSingleFood(holder, foods.get(toFoodIndex(position)));
        } else if (viewType == TYPE_FOOD_CHECKBOX || viewType == TYPE_FOOD_RADIO) {
            food = foods.get(toFoodIndex(position));
            String pic = food.getPic();
            // Visibility is set on both branches because a recycled holder keeps whatever the
            // previous food left.
            if (TextUtils.isEmpty(pic)) {
                holder.foodImage.setVisibility(View.GONE);
            } else {
                holder.foodImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(pic, holder.foodImage, imageOptions);
            }
            int likeCount = food.getZan();
            // Concatenating with "" passes text; TextView.setText(int) would read the number as a
            // resource id.
            holder.likeCount.setText("" + likeCount);
            int laType = food.getLa();
            if (laType == FoodDetailDTO.LA_ONE) {
                holder.laIcon.setVisibility(View.VISIBLE);
                holder.laIcon.setImageResource(R.drawable.ic_la);
            } else if (laType == FoodDetailDTO.LA_TWO) {
                holder.laIcon.setVisibility(View.VISIBLE);
                holder.laIcon.setImageResource(R.drawable.ic_la_two);
            } else {
                holder.laIcon.setVisibility(View.GONE);
            }
            String foodname = food.getFname();
            holder.nameText.setText(foodname);

            bindFeaturedLabel(holder, food);

            if (viewType == TYPE_FOOD_CHECKBOX) {
                bindCheckboxFood(holder, food);
            } else if (viewType == TYPE_FOOD_RADIO) {
                bindRadioFood(holder, food);
            }
        } else if (viewType == TYPE_FEATURED_HEADER) {
            // The featured-header row gets the shop's seven prices, and the shop-info row at
            // position 0 gets name, status, promotions and badges.
            bindShopInfo(holder);
        } else if (viewType == TYPE_FOOD_LIMIT_BUY) {
            bindLimitBuyFood(holder, foods.get(toFoodIndex(position)));
        } else if (viewType == TYPE_SHOP_INFO) {
            bindShopStatus(holder);
        } else if (viewType == TYPE_EMPTY) {
            bindSpacer(holder);
        }
    }

    /**
     * Fills the price table from getP1 to getP7 on shop_host, each shown with a ￥ prefix. When
     * shop or shop_host is null nothing is touched, so a recycled holder keeps its earlier prices.
     */
    private void bindShopInfo(FoodViewHolder holder) {
        double price1;
        double price2;
        double price3;
        double price4;
        double price5;
        double price6;
        double price7;
        if (shop != null && shop.getShop_host() != null) {
            ShopInfoDTO shopInfoDTO = shop.getShop_host();
            price1 = shopInfoDTO.getP1();
            price2 = shopInfoDTO.getP2();
            price3 = shopInfoDTO.getP3();
            price4 = shopInfoDTO.getP4();
            price5 = shopInfoDTO.getP5();
            price6 = shopInfoDTO.getP6();
            price7 = shopInfoDTO.getP7();
            holder.price1.setText("￥" + FormatUtils.formatPrice(price1));
            holder.price2.setText("￥" + FormatUtils.formatPrice(price2));
            holder.price3.setText("￥" + FormatUtils.formatPrice(price3));
            holder.price4.setText("￥" + FormatUtils.formatPrice(price4));
            holder.price5.setText("￥" + FormatUtils.formatPrice(price5));
            holder.price6.setText("￥" + FormatUtils.formatPrice(price6));
            holder.price7.setText("￥" + FormatUtils.formatPrice(price7));
            // A cell shows only for a price above zero, while a row hides only when all its prices
            // equal zero, so a negative price hides its cell but keeps its row.
            setVisibilityByPrice(holder.p1Layout, price1);
            setVisibilityByPrice(holder.p2Layout, price2);
            setVisibilityByPrice(holder.p3Layout, price3);
            setVisibilityByPrice(holder.p4Layout, price4);
            setVisibilityByPrice(holder.p5Layout, price5);
            setVisibilityByPrice(holder.p6Layout, price6);
            setVisibilityByPrice(holder.p7Layout, price7);

            // Rows are checked in the order P1P2, P6P7, P3P5, and whichever visible row comes last
            // in that order loses its separator. For example, with only P6 priced, separator2 is
            // recorded and then hidden, leaving no divider under the single row.
            View lastShowSeparator = null;
            if (price1 == 0 && price2 == 0) {
                holder.rowP1P2.setVisibility(View.GONE);
                holder.separator1.setVisibility(View.GONE);
            } else {
                holder.rowP1P2.setVisibility(View.VISIBLE);
                holder.separator1.setVisibility(View.VISIBLE);
                lastShowSeparator = holder.separator1;
            }
            if (price6 == 0 && price7 == 0) {
                holder.rowP6P7.setVisibility(View.GONE);
                holder.separator2.setVisibility(View.GONE);
            } else {
                holder.rowP6P7.setVisibility(View.VISIBLE);
                holder.separator2.setVisibility(View.VISIBLE);
                lastShowSeparator = holder.separator2;
            }
            if (price3 == 0 && price4 == 0 && price5 == 0) {
                holder.rowP3P5.setVisibility(View.GONE);
                holder.separator3.setVisibility(View.GONE);
            } else {
                holder.rowP3P5.setVisibility(View.VISIBLE);
                holder.separator3.setVisibility(View.VISIBLE);
                lastShowSeparator = holder.separator3;
            }
            if (lastShowSeparator != null) {
                lastShowSeparator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the layout only for a price above zero; zero and negative prices hide it.
     */
    private void setVisibilityByPrice(View layout, double price) {
        if (price > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the corner label's geometry on each bind. It is a 150×40 dp box aligned to the
     * parent's right, turned 45 degrees and shifted 88 dp right, with 40 dp of left padding and
     * bottom gravity. Its layout params are replaced with RelativeLayout ones.
     */
    private void bindFeaturedLabel(FoodViewHolder holder, FoodDetailDTO food) {
        TextView labelText = holder.labelText;
        labelText.setText("精品");
        labelText.setGravity(Gravity.BOTTOM);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FormatUtils.dpToPx(150), FormatUtils.dpToPx(40));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        labelText.setPadding(FormatUtils.dpToPx(40), 0, 0, 0);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        labelText.setLayoutParams(params);
        labelText.setRotation(45f);
        labelText.setTranslationX(FormatUtils.dpToPx(88));

        // An o_price above zero marks an extra charge. The label and the extra-price text appear:
        // o_price 3 gives 额外+, then FormatUtils.formatPrice(3), then 元. At zero or below, the
        // label, extra price, separator and description all hide. Limit-buy rows read the same
        // getter as their struck-through original price.
        double extraPrice = food.getO_price();
        if (extraPrice > 0) {
            holder.labelText.setVisibility(View.VISIBLE);
            holder.extraPriceText.setVisibility(View.VISIBLE);
            holder.extraPriceText.setText("额外+" + FormatUtils.formatPrice(extraPrice) + "元");
            String desc = food.getDesc();
            // The separator appears only together with a non-empty description, so it never
            // divides the extra price from an empty line.
            if (!TextUtils.isEmpty(desc)) {
                holder.separator.setVisibility(View.VISIBLE);
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(FormatUtils.emptyIfNull(desc));
            } else {
                holder.separator.setVisibility(View.GONE);
                holder.descText.setVisibility(View.GONE);
            }
        } else {
            holder.labelText.setVisibility(View.GONE);
            holder.extraPriceText.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            holder.descText.setVisibility(View.GONE);
        }
    }

    /**
     * Stretches the filler row to the RecyclerView's width and to its height minus the height of
     * the row at position 0, so the empty layout fills the space below the shop header. It reads
     * recyclerView, so setRecyclerView has to be called first, and the position-0 view has to be
     * attached when this row binds.
     */
    private void bindSpacer(FoodViewHolder holder) {
        int width = recyclerView.getWidth();
        int height = recyclerView.getHeight();
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        View topView = llm.findViewByPosition(0);
        int topHeight = topView.getHeight();
        height -= topHeight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.width = width;
        params.height = height;
        holder.itemView.setLayoutParams(params);
    }

    /**
     * Binds the header at position 0. With a null shop, the local defaults apply: an empty name,
     * status -1, rating 0, no promotions, both badges hidden and the plain compensate icon.
     */
    private void bindShopStatus(FoodViewHolder holder) {
        String name = "";
        int businessStatus = -1;
        float rating = 0;
        long upgrade_date = 0;
        List<PromotionDTO> promotions = null;
        int online_pay = 0;
        int fapiao = 0;
        String delivery_time = "";
        if (shop != null) {
            name = shop.getFront_name();
            businessStatus = shop.getBusiness();
            if (shop.getShop_host() != null) {
                rating = shop.getShop_host().getStar();
                upgrade_date = shop.getShop_host().getUpgrade_date();
            }
            promotions = shop.getCcPromotions();
            online_pay = shop.getOnline_pay();
            fapiao = shop.getFapiao();
        }
        holder.shopNameText.setText(FormatUtils.emptyIfNull(name));
        // Hidden first and shown again only in the booking branch, since a recycled holder would
        // otherwise keep the last booking text.
        holder.bookingTimeText.setVisibility(View.GONE);
        // In business shows the star rating. Any other status replaces it with a status badge,
        // which is gray except for booking; booking turns the badge green and adds the
        // formatDeliverySuffix text.
        if (businessStatus == ShopDTO.SHOP_IN_BUSINESS) {
            holder.shopRating.setVisibility(View.VISIBLE);
            holder.shopStatusText.setVisibility(View.GONE);
            holder.shopRating.setRating(rating);
        } else {
            holder.shopRating.setVisibility(View.GONE);
            holder.shopStatusText.setVisibility(View.VISIBLE);
            holder.shopStatusText.setBackgroundResource(R.drawable.shape_bg_stroke_shop_status_gray);
            if (businessStatus == ShopDTO.SHOP_CLOSED) {
                holder.shopStatusText.setText("订餐结束");
            } else if (businessStatus == ShopDTO.SHOP_TOO_BUSY) {
                holder.shopStatusText.setText("商家忙碌，无法接单");
            } else if (businessStatus == ShopDTO.SHOP_BOOKING) {
                delivery_time = shop.getCan_delivery_time();
                holder.shopStatusText.setText("可预订");
                holder.shopStatusText.setBackgroundResource(R.drawable.shape_bg_stroke_shop_status_green);
                String content = formatDeliverySuffix(delivery_time);
                holder.bookingTimeText.setText(content);
                holder.bookingTimeText.setVisibility(View.VISIBLE);
            } else {
                holder.shopStatusText.setText("休息中");
            }
        }

        // The separator follows the promotion block, so both hide together when the list is null
        // or empty.
        if (promotions != null && promotions.size() > 0) {
            holder.actContainer.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
            bindPromotions(holder.actContainer, promotions);
        } else {
            holder.actContainer.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        }

        // Each badge shows only for a value of exactly 1; any other value hides it.
        if (fapiao == 1) {
            holder.fapiaoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.fapiaoIcon.setVisibility(View.GONE);
        }

        if (online_pay == 1) {
            holder.onlinePayIcon.setVisibility(View.VISIBLE);
        } else {
            holder.onlinePayIcon.setVisibility(View.GONE);
        }

        // Any upgrade_date above zero selects the upgraded compensate icon; zero or less falls
        // back to the plain one.
        if (upgrade_date > 0) {
            holder.compensateIcon.setImageResource(R.drawable.ic_support_compensate_header_upgrade);
        } else {
            holder.compensateIcon.setImageResource(R.drawable.ic_support_compensate_header);
        }

        holder.shopDetailButton.setOnClickListener(shopDetailClickListener);
    }

    /**
     * Removes old children first, because a recycled row still holds the ShopActViews from its
     * last bind and they would pile up. It then sorts the given list in place with
     * PromotionComparator and adds one ShopActView per promotion, in sorted order.
     */
    private void bindPromotions(LinearLayout container, List<PromotionDTO> promotions) {
        container.removeAllViews();
        if (promotions.size() > 0) {
            Collections.sort(promotions, promotionComparator);
            for (PromotionDTO promotion : promotions) {
                ShopActView actView = new ShopActView(container.getContext());
                String actType = promotion.getPromotionType();
                String content = promotion.getPromotionContent();
                actView.setAct(actType, content);
                container.addView(actView);
            }
        }
    }

    /**
     * Appends 起送 to the delivery time after passing it through FormatUtils.emptyIfNull, so "11:30"
     * becomes "11:30起送".
     */
    public static String formatDeliverySuffix(String delivery_time) {
        String dtime = FormatUtils.emptyIfNull(delivery_time);
        return dtime + "起送";
    }

    /**
     * 绑定多选方式的食品
     */
    private void bindCheckboxFood(FoodViewHolder holder, FoodDetailDTO food) {
        // A null shop yields status 0 but also fails the shop != null test, so its foods stay
        // orderable. For a shop that is neither in business nor booking, the checkbox and sold-out
        // hint both hide and name, like count, label, extra price and description turn gray; no
        // click listener is attached.
        int businessStatus = shop != null ? shop.getBusiness() : 0;
        int grayColor = resources.getColor(R.color.gray_check_code);
        if (shop != null && !isOrderable(businessStatus)) {
            holder.soldOutHint.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.nameText.setTextColor(grayColor);
            holder.likeCount.setTextColor(grayColor);
            holder.labelText.setBackgroundColor(grayColor);
            holder.extraPriceText.setTextColor(grayColor);
            holder.descText.setTextColor(grayColor);
            int laType = food.getLa();
            if (laType == FoodDetailDTO.LA_ONE) {
                holder.laIcon.setImageResource(R.drawable.ic_la_gray);
            } else if (laType == FoodDetailDTO.LA_TWO) {
                holder.laIcon.setImageResource(R.drawable.ic_la_two_gray);
            }
        } else {
            // Normal colors are restored before the stock check because a recycled holder may
            // still carry gray from a closed shop or a sold-out food.
            holder.likeCount.setTextColor(resources.getColor(R.color.color_text));
            holder.nameText.setTextColor(resources.getColor(R.color.color_text));
            holder.labelText.setBackgroundColor(resources.getColor(R.color.red_normal));
            holder.extraPriceText.setTextColor(resources.getColor(R.color.red_normal));
            holder.descText.setTextColor(resources.getColor(R.color.color_text_light));
            // A stock num above zero shows the checkbox. Zero or less shows the sold-out hint
            // instead and grays the row again, with the la icon swapped for its gray variant.
            if (food.getNum() > 0) {
                holder.soldOutHint.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.soldOutHint.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.likeCount.setTextColor(grayColor);
                holder.nameText.setTextColor(grayColor);
                holder.labelText.setBackgroundColor(grayColor);
                holder.extraPriceText.setTextColor(grayColor);
                holder.descText.setTextColor(grayColor);
                int laType = food.getLa();
                if (laType == FoodDetailDTO.LA_ONE) {
                    holder.laIcon.setImageResource(R.drawable.ic_la_gray);
                } else if (laType == FoodDetailDTO.LA_TWO) {
                    holder.laIcon.setImageResource(R.drawable.ic_la_two_gray);
                }
            }
            // The tag lets the listener find the food on click. The checked state is copied from
            // ccSelected, so a selection survives recycling; a new CheckboxClickListener is built
            // on each bind.
            holder.checkBox.setTag(food);
            holder.checkBox.setChecked(food.isCcSelected());
            holder.checkBox.setOnClickListener(new CheckboxClickListener(this));
        }
    }

    /**
     * 绑定单选方式的食品
     */
    private void bindRadioFood(FoodViewHolder holder, FoodDetailDTO food) {
        // Applies the same closed-shop and stock rules as bindCheckboxFood, with the radio button
        // in place of the checkbox and an extra price block.
        int businessStatus = shop != null ? shop.getBusiness() : 0;
        int grayColor = resources.getColor(R.color.gray_check_code);
        if (shop != null && !isOrderable(businessStatus)) {
            holder.soldOutHint.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.GONE);
            holder.nameText.setTextColor(grayColor);
            holder.likeCount.setTextColor(grayColor);
            holder.priceText.setTextColor(grayColor);
            holder.moneySymbol.setTextColor(grayColor);
            holder.labelText.setBackgroundColor(grayColor);
            holder.extraPriceText.setTextColor(grayColor);
            int laType = food.getLa();
            if (laType == FoodDetailDTO.LA_ONE) {
                holder.laIcon.setImageResource(R.drawable.ic_la_gray);
            } else if (laType == FoodDetailDTO.LA_TWO) {
                holder.laIcon.setImageResource(R.drawable.ic_la_two_gray);
            }
        } else {
            holder.nameText.setTextColor(resources.getColor(R.color.color_text));
            holder.likeCount.setTextColor(resources.getColor(R.color.color_text));
            holder.priceText.setTextColor(resources.getColor(R.color.red_normal));
            holder.moneySymbol.setTextColor(resources.getColor(R.color.red_normal));
            holder.labelText.setBackgroundColor(resources.getColor(R.color.red_normal));
            holder.extraPriceText.setTextColor(resources.getColor(R.color.red_normal));
            // The price block shows only for a price above zero, so a free radio food carries no
            // price line.
            double price = food.getPrice();
            if (price > 0) {
                holder.priceText.setText(FormatUtils.formatPrice(price));
                holder.priceLayout.setVisibility(View.VISIBLE);
            } else {
                holder.priceLayout.setVisibility(View.GONE);
            }
            if (food.getNum() > 0) {
                holder.soldOutHint.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.VISIBLE);
            } else {
                holder.soldOutHint.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.GONE);
                holder.likeCount.setTextColor(grayColor);
                holder.priceText.setTextColor(grayColor);
                holder.moneySymbol.setTextColor(grayColor);
                holder.labelText.setBackgroundColor(grayColor);
                holder.extraPriceText.setTextColor(grayColor);
                int laType = food.getLa();
                if (laType == FoodDetailDTO.LA_ONE) {
                    holder.laIcon.setImageResource(R.drawable.ic_la_gray);
                } else if (laType == FoodDetailDTO.LA_TWO) {
                    holder.laIcon.setImageResource(R.drawable.ic_la_two_gray);
                }
            }
            // Same tag, checked-state and per-bind listener pattern as the checkbox rows, so the
            // listener reads the food and its ccSelected flag from the button.
            holder.radioButton.setTag(food);
            holder.radioButton.setChecked(food.isCcSelected());
            holder.radioButton.setOnClickListener(new RadioClickListener(this));
        }
    }

    /**
     * 绑定普通单项食品的viewholder
     */
    private void bindSingleFood(FoodViewHolder holder, FoodDetailDTO food) {
        // Binds plain rows: picture, like count, la icon, name and price, followed by the minus,
        // count and plus controls that depend on shop status and stock.
        String pic = food.getPic();
        if (TextUtils.isEmpty(pic)) {
            holder.foodImage.setVisibility(View.GONE);
        } else {
            holder.foodImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(pic, holder.foodImage, imageOptions);
        }
        int likeCount = food.getZan();
        holder.likeCount.setText("" + likeCount);
        int laType = food.getLa();
        if (laType == FoodDetailDTO.LA_ONE) {
            holder.laIcon.setVisibility(View.VISIBLE);
            holder.laIcon.setImageResource(R.drawable.ic_la);
        } else if (laType == FoodDetailDTO.LA_TWO) {
            holder.laIcon.setVisibility(View.VISIBLE);
            holder.laIcon.setImageResource(R.drawable.ic_la_two);
        } else {
            holder.laIcon.setVisibility(View.GONE);
        }
        String foodname = food.getFname();
        double price = food.getPrice();
        holder.nameText.setText(foodname);
        holder.priceText.setText(FormatUtils.formatPrice(price));

        // All colors are reset to normal first so that a holder last used for a gray row starts
        // clean; the branches below then gray it again where needed.
        holder.nameText.setTextColor(resources.getColor(R.color.color_text));
        holder.likeCount.setTextColor(resources.getColor(R.color.gray_step_register));
        holder.priceText.setTextColor(resources.getColor(R.color.red_normal));
        holder.moneySymbol.setTextColor(resources.getColor(R.color.red_normal));
        holder.foodNumText.setTextColor(resources.getColor(R.color.color_text));

        int businessStatus = shop != null ? shop.getBusiness() : 0;
        // For a closed shop, all three cart controls hide and the texts and la icon turn gray; no
        // click listeners are attached.
        if (shop != null && !isOrderable(businessStatus)) {
            holder.decreaseButton.setVisibility(View.GONE);
            holder.increaseButton.setVisibility(View.GONE);
            holder.foodNumText.setVisibility(View.GONE);
            holder.nameText.setTextColor(resources.getColor(R.color.gray_check_code));
            holder.likeCount.setTextColor(resources.getColor(R.color.gray_check_code));
            holder.priceText.setTextColor(resources.getColor(R.color.gray_check_code));
            holder.moneySymbol.setTextColor(resources.getColor(R.color.gray_check_code));
            if (laType == FoodDetailDTO.LA_ONE) {
                holder.laIcon.setImageResource(R.drawable.ic_la_gray);
            } else if (laType == FoodDetailDTO.LA_TWO) {
                holder.laIcon.setImageResource(R.drawable.ic_la_two_gray);
            }
        } else {
            // With stock, plus is always shown, while the count and minus appear only once the
            // food is in the cart. An order count of 2 shows "2" between minus and plus; a count
            // of 0 leaves only plus.
            if (food.getNum() > 0) {
                int orderCount = food.getFoodOrderCount();
                holder.increaseButton.setVisibility(View.VISIBLE);
                if (orderCount == 0) {
                    holder.foodNumText.setVisibility(View.GONE);
                    holder.decreaseButton.setVisibility(View.GONE);
                } else {
                    holder.foodNumText.setVisibility(View.VISIBLE);
                    holder.decreaseButton.setVisibility(View.VISIBLE);
                    holder.foodNumText.setText("" + orderCount);
                }
            } else {
                // Without stock, the count view is reused to show 卖光了 in gray, and both buttons
                // hide.
                holder.foodNumText.setVisibility(View.VISIBLE);
                holder.increaseButton.setVisibility(View.GONE);
                holder.decreaseButton.setVisibility(View.GONE);
                holder.foodNumText.setText("卖光了");
                holder.nameText.setTextColor(resources.getColor(R.color.gray_check_code));
                holder.likeCount.setTextColor(resources.getColor(R.color.gray_check_code));
                holder.priceText.setTextColor(resources.getColor(R.color.gray_check_code));
                holder.moneySymbol.setTextColor(resources.getColor(R.color.gray_check_code));
                holder.foodNumText.setTextColor(resources.getColor(R.color.gray_check_code));
                if (laType == FoodDetailDTO.LA_ONE) {
                    holder.laIcon.setImageResource(R.drawable.ic_la_gray);
                } else if (laType == FoodDetailDTO.LA_TWO) {
                    holder.laIcon.setImageResource(R.drawable.ic_la_two_gray);
                }
            }

            // The new listeners hold the food object itself, so a click acts on the food bound
            // here even after the list is replaced.
            holder.increaseButton.setOnClickListener(new IncreaseClickListener(this, food));
            holder.decreaseButton.setOnClickListener(new DecreaseClickListener(this, food));
        }
    }

    /**
     * Ordering is open while the shop is in business or taking bookings; every other status counts
     * as closed.
     */
    private boolean isOrderable(int businessStatus) {
        return businessStatus == ShopDTO.SHOP_IN_BUSINESS || businessStatus == ShopDTO.SHOP_BOOKING;
    }

    /**
     * Returns true when the user may go on ordering. That is the case with no user id, no cached
     * user record, a user hid equal to the session group, or no cached group for that hid.
     * Otherwise it shows a switch dialog and returns false. For example, a user whose hid is 7
     * while the session group is 9 gets the dialog, provided group 7 is cached.
     */
    boolean checkGroupSwitch(View checkBox) {
        long uid = session.getUserId();
        if (uid > 0) {
            UserInfoDTO userInfoDTO = UserInfoDao.getInstance().getById(uid);
            if (userInfoDTO != null) {
                long hid = userInfoDTO.getHid();
                long selectedHid = session.getGroupId();
                GroupInfoDTO groupInfoDTO = GroupInfoDao.getInstance().getById(hid);
                if (hid != selectedHid && groupInfoDTO != null) {
                    String userGroupName = groupInfoDTO.getGroupName();
                    String selectedGroupName = session.getGroupName();
                    // The clicked view's context is cast to Activity for the AlertDialog, so this
                    // is only called with views that live in an Activity.
                    Activity activity = (Activity) checkBox.getContext();
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage("同学，您的帐号位于" + userGroupName + "，切换到当前小组（" + selectedGroupName + "）才可继续点餐哦~")
                            .setPositiveButton("切换到当前小组", new ConfirmSwitchListener(this))
                            .setNegativeButton("回到" + userGroupName, new CancelSwitchListener(this))
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 限时一购
     */
    private void bindLimitBuyFood(FoodViewHolder holder, FoodDetailDTO food) {
        // The picture view is shown even when pic is empty; limitImageOptions then displays the
        // limit-buy placeholder.
        String pic = food.getPic();
        holder.foodImage.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(pic, holder.foodImage, limitImageOptions);

        String name = food.getFname();
        holder.nameText.setText(FormatUtils.emptyIfNull(name));

        String desc = food.getDesc();
        if (TextUtils.isEmpty(desc)) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(FormatUtils.emptyIfNull(desc));
        }

        // o_price is the original price shown struck through, and price is the sale price shown
        // bold in priceOffText.
        double originPrice = food.getO_price();
        holder.priceText.setText("￥" + FormatUtils.formatPrice(originPrice));
        holder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        double offPrice = food.getPrice();
        holder.priceOffText.setText(FormatUtils.formatPrice(offPrice));

        holder.soldCountText.setText("已售:" + food.getSaled_num());

        int laType = food.getLa();
        if (laType == FoodDetailDTO.LA_ONE) {
            holder.laIcon.setVisibility(View.VISIBLE);
            holder.laIcon.setImageResource(R.drawable.ic_la);
        } else if (laType == FoodDetailDTO.LA_TWO) {
            holder.laIcon.setVisibility(View.VISIBLE);
            holder.laIcon.setImageResource(R.drawable.ic_la_two);
        } else {
            holder.laIcon.setVisibility(View.GONE);
        }

        // open_time is split on "-" into start and end, so "11:00-13:30" gives "11:00" and
        // "13:30". Anything not made of exactly two parts leaves both empty, and parseTime then
        // turns them into 00:00.
        String openTimes = food.getOpen_time();
        String startTime = "";
        String endTime = "";
        holder.priceOffText.setTypeface(null, Typeface.BOLD);
        if (!TextUtils.isEmpty(openTimes)) {
            String[] times = openTimes.split("-");
            if (times != null && times.length == 2) {
                startTime = times[0];
                endTime = times[1];
                // The end-time text is reset to 00:00:00 on every path, because only
                // startCountdown writes a live value and a recycled holder would otherwise show
                // another food's countdown.
                holder.endTimeText.setText("00:00:00");
            } else {
                holder.endTimeText.setText("00:00:00");
            }
        } else {
            holder.endTimeText.setText("00:00:00");
        }

        // Unlike the other binders, this one reads shop without a null check, so limit-buy rows
        // need setShop to have run.
        int businessStatus = shop.getBusiness();
        holder.sellingCountText.setText("剩余:" + food.getNum());

        String openDate = food.getOpen_date();
        // Current time is the device clock shifted by session.getTimeOffset() milliseconds, and
        // every comparison below uses it.
        Date currentTime = new Date();
        long now = currentTime.getTime();
        now += session.getTimeOffset();
        currentTime = new Date(now);
        // saleBeginTime keeps today's date and the current seconds and milliseconds, with only
        // hour and minute replaced. saleEndTime is first cut to the whole minute, so its seconds
        // are zero. At 12:05:42.300 with "11:00-13:30", begin becomes 11:00:42.300 today and end
        // 13:30:00.000 today.
        Date saleBeginTime = (Date) currentTime.clone();
        Date saleEndTime = new Date(now / 1000 / 60 * 1000 * 60);
        Date beginTime = parseTime(startTime);
        saleBeginTime.setHours(beginTime.getHours());
        saleBeginTime.setMinutes(beginTime.getMinutes());
        Date parsedEndTime = parseTime(endTime);
        saleEndTime.setHours(parsedEndTime.getHours());
        saleEndTime.setMinutes(parsedEndTime.getMinutes());
        // Only an in-business or booking shop reaches the sale-window logic; any other status
        // shows 今日已结束喔 and disables the button.
        if (businessStatus == ShopDTO.SHOP_IN_BUSINESS || businessStatus == ShopDTO.SHOP_BOOKING) {
            if (!TextUtils.isEmpty(openDate)) {
                Date openDateLocal = parseOpenDate(openDate);
                holder.endTimeText.setText("00:00:00");
                // An open_date that fails to parse yields null, and then the button's text and
                // enabled state are left as the last bind set them.
                if (openDateLocal != null) {
                    // open_date parses to local midnight of that day, so any time on that day
                    // counts as reached. Before it, the button shows the dateCnFormat month and
                    // day followed by the start time and 开始喔, and is disabled.
                    if (currentTime.before(openDateLocal)) {
                        holder.addToCartButton.setText(formatDateCn(openDateLocal) + startTime + "开始喔");
                        holder.addToCartButton.setClickable(false);
                        holder.addToCartButton.setEnabled(false);
                    } else {
                        bindLimitBuyState(holder, food, currentTime, saleBeginTime, saleEndTime);
                    }
                }
            } else {
                bindLimitBuyState(holder, food, currentTime, saleBeginTime, saleEndTime);
            }
        } else {
            holder.addToCartButton.setText("今日已结束喔");
            holder.addToCartButton.setClickable(false);
            holder.addToCartButton.setEnabled(false);
        }

        // The listener is attached on every path. A button disabled above still takes touches but
        // does not perform the click.
        holder.addToCartButton.setOnClickListener(new AddToCartClickListener(this, food));
    }

    /**
     * Sorts the current time into three cases: before the window it schedules the sale start,
     * after it the sale has ended, and inside it the food can be bought while stock lasts.
     */
    private void bindLimitBuyState(FoodViewHolder holder, FoodDetailDTO food, Date currentTime, Date beginTime, Date parsedEndTime) {
        if (currentTime.before(beginTime)) {
            ArgsRunnable saleStartTask = saleTasks.get(food.getId());
            if (saleStartTask == null) {
                saleStartTask = new SaleStartTask(this);
                saleTasks.put(food.getId(), saleStartTask);
            }
            // Removing before posting keeps at most one pending start per food, however often the
            // row is rebound.
            handler.removeCallbacks(saleStartTask);
            // The delay is the gap up to the opening. At 10:15:20.500 with a start of 11:00, begin
            // is 11:00:20.500, so the task fires after 2,700,000 ms and the button reads
            // 今日11:00开始喔.
            handler.postDelayed(saleStartTask, beginTime.getTime() - currentTime.getTime());
            holder.addToCartButton.setText("今日" + formatTime(beginTime) + "开始喔");
            holder.addToCartButton.setClickable(false);
            holder.addToCartButton.setEnabled(false);
        } else if (currentTime.after(parsedEndTime)) {
            holder.addToCartButton.setText("今日已结束喔");
            holder.addToCartButton.setClickable(false);
            holder.addToCartButton.setEnabled(false);
        } else {
            if (food.getNum() > 0) {
                holder.addToCartButton.setText("加入购物车");
                holder.addToCartButton.setClickable(true);
                holder.addToCartButton.setEnabled(true);
                // The remaining time runs to the end of the window. At 12:05:42.300 with end
                // 13:30, that is 5,057,700 ms, which formatCountdown shows as 01:24:17.7.
                long intervalMillis = parsedEndTime.getTime() - currentTime.getTime();
                startCountdown(holder, intervalMillis, food.getId());
            } else {
                // Sold out inside the window: any countdown already posted for this food is
                // removed before the button switches to 卖光了.
                ArgsRunnable task = countdownTasks.get(food.getId());
                handler.removeCallbacks(task);
                holder.addToCartButton.setText("卖光了");
                holder.addToCartButton.setClickable(false);
                holder.addToCartButton.setEnabled(false);
            }
        }
    }

    /**
     * While time remains, it shows the formatted remainder in red and reposts the food's single
     * countdown task 100 ms later, handing it holder, tillFinish minus 100 and itemId so the
     * remainder matches the delay. Once nothing remains, the text turns black and
     * notifyDataSetChanged rebinds every row, so this row runs bindLimitBuyState again against the
     * current time.
     */
    void startCountdown(FoodViewHolder holder, long tillFinish, long itemId) {
        View itemView = holder.itemView;
        Resources resources = itemView.getResources();
        if (tillFinish > 0) {
            holder.endTimeText.setText(formatCountdown(tillFinish));
            holder.endTimeText.setTextColor(resources.getColor(R.color.red_normal));
            ArgsRunnable task = countdownTasks.get(itemId);
            if (task == null) {
                task = new PriceCountdownTask(this);
                countdownTasks.put(itemId, task);
            }
            task.setArgs(holder, tillFinish - 100, itemId);
            handler.removeCallbacks(task);
            handler.postDelayed(task, 100);
        } else {
            holder.endTimeText.setTextColor(resources.getColor(R.color.black));
            notifyDataSetChanged();
        }
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and tenths. For 3,723,450 ms: 1 hour leaves
     * 123,450, 2 minutes leave 3,450, 3 seconds leave 450, and 4 tenths give "01:02:03.4". Hours
     * are padded to two digits but not capped.
     */
    private String formatCountdown(long tillFinish) {
        StringBuffer sb = new StringBuffer();
        int hour = (int) (tillFinish / (60 * 60 * 1000));
        tillFinish -= hour * 60 * 60 * 1000;
        int minute = (int) (tillFinish / (60 * 1000));
        tillFinish -= minute * 60 * 1000;
        int second = (int) (tillFinish / 1000);
        tillFinish -= second * 1000;
        int millisecond = (int) (tillFinish / 100);
        sb.append(String.format("%1$02d", hour)).
                append(":").append(String.format("%1$02d", minute)).
                append(":").append(String.format("%1$02d", second)).
                append(".").append(millisecond);
        return sb.toString();
    }

    /**
     * Returns null when open_date does not match the pattern, after printing the stack trace.
     */
    private Date parseOpenDate(String openDate) {
        Date d = null;
        try {
            d = dateFormat.parse(openDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * The initial value is the deprecated Date(0, 0, 1), local midnight at the start of 1900, and
     * callers read only its hours and minutes. An empty string also throws ParseException, so a
     * missing start or end falls back to 00:00.
     */
    private Date parseTime(String time) {
        Date d = new Date(0, 0, 1);   // 没有或看不懂的时间按 00:00
        try {
            d = timeFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Prints hour:minute, so a begin time of 11:00:20.500 shows as "11:00".
     */
    private String formatTime(Date d) {
        return timeFormat.format(d);
    }

    /**
     * Prints the month and day of the open date for the not-yet-open button text.
     */
    private String formatDateCn(Date date) {
        return dateCnFormat.format(date);
    }

    /**
     * Non-food rows return -1. Food rows return the absolute hashCode of their cname, with null
     * read as empty, so adjacent foods with the same category name share one id and therefore one
     * header.
     */
    @Override
    public long getHeaderId(int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_FEATURED_HEADER || viewType == TYPE_FOOD_LIMIT_BUY || viewType == TYPE_SHOP_INFO || viewType == TYPE_EMPTY) {
            return -1;
        } else {
            return Math.abs(FormatUtils.emptyIfNull(foods.get(toFoodIndex(position)).getCname()).hashCode());
        }
    }

    /**
     * The holder is built as TYPE_FOOD_SINGLE only to reuse the class; bindHeaderView looks up
     * tv_food_category on the item view itself.
     */
    @Override
    public FoodViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider_buy_food, parent, false);
        return new FoodViewHolder(view, TYPE_FOOD_SINGLE);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        bindHeaderView((FoodViewHolder) viewholder, position);
    }

    /**
     * Uses the same position-to-index conversion as the rows, then shows the food's cname in the
     * header layout.
     */
    public void bindHeaderView(FoodViewHolder viewholder, int position) {
        FoodDetailDTO food = foods.get(toFoodIndex(position));
        TextView cname = (TextView) viewholder.itemView.findViewById(R.id.tv_food_category);
        cname.setText(food.getCname());
    }

    @Override
    public int getItemCount() {
        // 展示店铺详情的View
        int result = 0;
        // For example, with a shop, an "a" HUN_SU_PEI category and 4 foods the count is 1 + 4 + 1
        // = 6. With a shop and an empty loaded list it is 2, for the status row and the filler.
        // With a shop before any load it is 1.
        if (shop != null) {
            result = 1;
        }

        int foodListCount = foods.size();
        if (foodListCount > 0) {
            if (category != null && "a".equalsIgnoreCase(category.getCatex())) {
                if (category.getaType() == FoodCategoryDTO.HUN_SU_PEI) {
                    foodListCount += 1;
                }
            }
        } else if (loaded) {
            foodListCount += 1;
        }
        result += foodListCount;
        return result;
    }

    /**
     * Probes position 1 to detect the price-table row: with it, food rows start at position 2,
     * otherwise at position 1. With the table, position 3 maps to index 1.
     */
    private int toFoodIndex(int position) {
        int firstItemType = getItemViewType(1);
        int foodIndex;
        if (firstItemType == TYPE_FEATURED_HEADER) {
            foodIndex = position - 2;
        } else {
            foodIndex = position - 1;
        }
        return foodIndex;
    }

    /**
     * Position 0 is the status row and, once foods is empty, every later position is the filler.
     * In an "ms" category every food row is limit-buy. In an "a" category, cat_id 15 gives a radio
     * row, cat_id 1 or 2 a checkbox row and anything else a single row. Other and null categories
     * give single rows.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_FOOD_SINGLE;
        if (position == 0) {
            viewType = TYPE_SHOP_INFO;
        } else {
            if (foods.size() > 0) {
                if (category != null) {
                    if ("a".equalsIgnoreCase(category.getCatex())) {
                        if (category.getaType() == FoodCategoryDTO.HUN_SU_PEI) {
                            if (position == 1) {
                                viewType = TYPE_FEATURED_HEADER;
                            } else {
                                // The HUN_SU_PEI branch takes position 1 for the price table, so
                                // foods are offset by two here and by one in the branch below.
                                FoodDetailDTO food = foods.get(position - 2);
                                if (food.getCat_id() == 15) {
                                    viewType = TYPE_FOOD_RADIO;
                                } else {
                                    long catId = food.getCat_id();
                                    if (catId != 1 && catId != 2) {
                                        viewType = TYPE_FOOD_SINGLE;
                                    } else {
                                        viewType = TYPE_FOOD_CHECKBOX;
                                    }
                                }
                            }
                        } else {
                            FoodDetailDTO food = foods.get(position - 1);
                            if (food.getCat_id() == 15) {
                                viewType = TYPE_FOOD_RADIO;
                            } else {
                                long catId = food.getCat_id();
                                if (catId != 1 && catId != 2) {
                                    viewType = TYPE_FOOD_SINGLE;
                                } else {
                                    viewType = TYPE_FOOD_CHECKBOX;
                                }
                            }
                        }
                    } else if ("ms".equalsIgnoreCase(category.getCatex())) {
                        viewType = TYPE_FOOD_LIMIT_BUY;
                    } else {
                        viewType = TYPE_FOOD_SINGLE;
                    }
                } else {
                    viewType = TYPE_FOOD_SINGLE;
                }
            } else {
                viewType = TYPE_EMPTY;
            }
        }
        return viewType;
    }

    /**
     * Resets loaded as well, so no filler row shows while a new list is being fetched; only the
     * status row remains.
     */
    public void clearFoods() {
        foods.clear();
        loaded = false;
        notifyDataSetChanged();
    }

    /**
     * The category is stored before any row is rebuilt, because getItemViewType reads it for every
     * position. A null list still marks the load as done, which shows the filler row.
     */
    public void setFoods(List<FoodDetailDTO> foodDetailDTOList, FoodCategoryDTO categoryDTO) {
        this.category = categoryDTO;
        foods.clear();
        featuredFood = null;
        if (foodDetailDTOList != null) {
            for (FoodDetailDTO food : foodDetailDTOList) {
                // Only the first match becomes selected; later cat_id 15 foods keep the ccSelected
                // value they arrived with.
                if (category != null && "a".equalsIgnoreCase(category.getCatex()) && food.getCat_id() == 15 && featuredFood == null) {
                    food.setCcSelected(true);
                    featuredFood = food; // 排在最前面的精品作为默认精品被选择
                }
            }
            foods.addAll(foodDetailDTOList);
        }
        loaded = true;
        notifyDataSetChanged();
    }

    /**
     * Clears the selection of every food except featuredFood, which stays selected.
     */
    public void unselectAll() {
        for (FoodDetailDTO food : foods) {
            if (food != featuredFood) {
                food.setCcSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every count and order id is zeroed first, so foods no longer in the cart drop back to zero;
     * a null list leaves all of them at zero.
     */
    public void applyOrders(List<OrderContentDTO> orders) {
        for (FoodDetailDTO food : foods) {
            food.setFoodOrderCount(0);
            food.setaOrderId(0);
        }
        if (orders == null) {
            notifyDataSetChanged();
            return;
        }
        // Each order is compared against every food. When two orders match the same food, the
        // later one's quantity and id overwrite the earlier one's.
        for (OrderContentDTO order : orders) {
            for (FoodDetailDTO food : foods) {
                // 通过order中的food_id1和bid来匹配对应的food
                if (food.getBid() == order.getBid() && food.getId() == order.getFood_id1()) {
                    food.setFoodOrderCount(order.getQuantity());
                    food.setaOrderId(order.getId());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One holder class serves every row kind. The constructor looks up only the views of its type
     * and leaves the other fields null, so each binder must touch only fields its type fills;
     * TYPE_EMPTY fills none.
     */
    public static class FoodViewHolder extends RecyclerView.ViewHolder {
        ImageView foodImage; // 比较常用
        TextView nameText; // 比较常用, 表示名称
        View likeLayout; // 比较常用
        ImageView likeIcon; // 比较常用
        TextView likeCount; // 比较常用
        TextView moneySymbol; // 单品、单选方式常用
        ImageView laIcon; // 辣椒
        TextView foodNumText; // 单品选择方式常用
        ImageView increaseButton; // 单品中常用
        ImageView decreaseButton; // 单品中常用
        View priceLayout; // 单选方式常用
        TextView priceText; // 单选方式常用, 限时一购方式常用
        TextView labelText; // 多选、单选选择方式中表示精选
        TextView extraPriceText; // 多选、单选选择方式中表示精选额外价格
        View separator; // 多选、单选选择方式中常用，分隔线用
        TextView descText; // 多选、单选选择方式中常用, 限时一购中常用
        ImageView compensateIcon;
        // 店铺信息展示
        View rowP1P2;
        View rowP3P5;
        View rowP6P7;
        View p1Layout;
        View p2Layout;
        View p3Layout;
        View p4Layout;
        View p5Layout;
        View p6Layout;
        View p7Layout;
        View separator1;
        View separator2;
        View separator3;
        TextView price1;
        TextView price2;
        TextView price3;
        TextView price4;
        TextView price5;
        TextView price6;
        TextView price7;
        TextView desc1;
        TextView desc2;
        TextView desc3;
        TextView desc4;
        TextView desc5;
        TextView desc6;
        TextView desc7;
        CheckBox checkBox; // 多选方式常用
        TextView soldOutHint; // 単选、多选方式常用
        RadioButton radioButton; // 單選方式常用
        TextView priceOffText; // 限时一购使用
        TextView endTimeText; // 限时一购使用
        TextView soldCountText; // 限时一购使用
        TextView sellingCountText; // 限时一购使用
        TextView addToCartButton; // 限时一购使用
        // 店铺信息使用
        TextView shopNameText;
        RatingBar shopRating;
        TextView shopStatusText;
        TextView bookingTimeText;
        LinearLayout actContainer;
        View shopDetailButton;
        View fapiaoIcon;
        View onlinePayIcon;

        public FoodViewHolder(View itemView, int viewtype) {
            super(itemView);
            if (viewtype == TYPE_FOOD_SINGLE) {
                foodImage = (ImageView) itemView.findViewById(R.id.iv_food_pic);
                nameText = (TextView) itemView.findViewById(R.id.tv_food_name);
                likeLayout = itemView.findViewById(R.id.ll_like);
                likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
                likeCount = (TextView) itemView.findViewById(R.id.tv_like_num);
                increaseButton = (ImageView) itemView.findViewById(R.id.iv_increase);
                decreaseButton = (ImageView) itemView.findViewById(R.id.iv_decrease);
                priceLayout = itemView.findViewById(R.id.ll_price);
                priceText = (TextView) itemView.findViewById(R.id.tv_price);
                foodNumText = (TextView) itemView.findViewById(R.id.tv_food_num);
                moneySymbol = (TextView) itemView.findViewById(R.id.tv_money_symbol);
                laIcon = (ImageView) itemView.findViewById(R.id.iv_la);
            } else if (viewtype == TYPE_FEATURED_HEADER) {
                rowP1P2 = itemView.findViewById(R.id.ll_p1_2);
                rowP6P7 = itemView.findViewById(R.id.ll_p6_7);
                rowP3P5 = itemView.findViewById(R.id.ll_p3_5);
                p1Layout = itemView.findViewById(R.id.ll_p1);
                p2Layout = itemView.findViewById(R.id.ll_p2);
                p3Layout = itemView.findViewById(R.id.ll_p3);
                p4Layout = itemView.findViewById(R.id.ll_p4);
                p5Layout = itemView.findViewById(R.id.ll_p5);
                p6Layout = itemView.findViewById(R.id.ll_p6);
                p7Layout = itemView.findViewById(R.id.ll_p7);
                separator1 = itemView.findViewById(R.id.v_separate_1);
                separator2 = itemView.findViewById(R.id.v_separate_2);
                separator3 = itemView.findViewById(R.id.v_separate_3);
                price1 = (TextView) itemView.findViewById(R.id.tv_p1);
                price2 = (TextView) itemView.findViewById(R.id.tv_p2);
                price3 = (TextView) itemView.findViewById(R.id.tv_p3);
                price4 = (TextView) itemView.findViewById(R.id.tv_p4);
                price5 = (TextView) itemView.findViewById(R.id.tv_p5);
                price6 = (TextView) itemView.findViewById(R.id.tv_p6);
                price7 = (TextView) itemView.findViewById(R.id.tv_p7);
                desc1 = (TextView) itemView.findViewById(R.id.tv_des_p1);
                desc2 = (TextView) itemView.findViewById(R.id.tv_des_p2);
                desc3 = (TextView) itemView.findViewById(R.id.tv_des_p3);
                desc4 = (TextView) itemView.findViewById(R.id.tv_des_p4);
                desc5 = (TextView) itemView.findViewById(R.id.tv_des_p5);
                desc6 = (TextView) itemView.findViewById(R.id.tv_des_p6);
                desc7 = (TextView) itemView.findViewById(R.id.tv_des_p7);
            } else if (viewtype == TYPE_FOOD_CHECKBOX) {
                foodImage = (ImageView) itemView.findViewById(R.id.iv_food_pic);
                nameText = (TextView) itemView.findViewById(R.id.tv_food_name);
                likeLayout = itemView.findViewById(R.id.ll_like);
                likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
                likeCount = (TextView) itemView.findViewById(R.id.tv_like_num);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_choose_food);
                soldOutHint = (TextView) itemView.findViewById(R.id.tv_sold_out_hint);
                laIcon = (ImageView) itemView.findViewById(R.id.iv_la);
                labelText = (TextView) itemView.findViewById(R.id.tv_label);
                extraPriceText = (TextView) itemView.findViewById(R.id.tv_price_extra);
                separator = itemView.findViewById(R.id.v_separate);
                descText = (TextView) itemView.findViewById(R.id.tv_food_des);
            } else if (viewtype == TYPE_FOOD_RADIO) {
                foodImage = (ImageView) itemView.findViewById(R.id.iv_food_pic);
                nameText = (TextView) itemView.findViewById(R.id.tv_food_name);
                likeLayout = itemView.findViewById(R.id.ll_like);
                likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
                priceLayout = itemView.findViewById(R.id.ll_price);
                priceText = (TextView) itemView.findViewById(R.id.tv_price);
                likeCount = (TextView) itemView.findViewById(R.id.tv_like_num);
                radioButton = (RadioButton) itemView.findViewById(R.id.rb_choose_food);
                soldOutHint = (TextView) itemView.findViewById(R.id.tv_sold_out_hint);
                moneySymbol = (TextView) itemView.findViewById(R.id.tv_money_symbol);
                laIcon = (ImageView) itemView.findViewById(R.id.iv_la);
                labelText = (TextView) itemView.findViewById(R.id.tv_label);
                extraPriceText = (TextView) itemView.findViewById(R.id.tv_price_extra);
                separator = itemView.findViewById(R.id.v_separate);
                descText = (TextView) itemView.findViewById(R.id.tv_food_des);
            } else if (viewtype == TYPE_FOOD_LIMIT_BUY) {
                foodImage = (ImageView) itemView.findViewById(R.id.iv_food_pic);
                priceOffText = (TextView) itemView.findViewById(R.id.tv_price_off);
                priceText = (TextView) itemView.findViewById(R.id.tv_price);
                nameText = (TextView) itemView.findViewById(R.id.tv_food_name);
                descText = (TextView) itemView.findViewById(R.id.tv_food_des);
                endTimeText = (TextView) itemView.findViewById(R.id.tv_end_time);
                soldCountText = (TextView) itemView.findViewById(R.id.tv_count_sold);
                sellingCountText = (TextView) itemView.findViewById(R.id.tv_count_selling);
                addToCartButton = (TextView) itemView.findViewById(R.id.bt_add_to_cart);
                laIcon = (ImageView) itemView.findViewById(R.id.iv_la);
            } else if (viewtype == TYPE_SHOP_INFO) {
                shopNameText = (TextView) itemView.findViewById(R.id.tv_shop_name);
                shopRating = (RatingBar) itemView.findViewById(R.id.rb_shop);
                shopStatusText = (TextView) itemView.findViewById(R.id.tv_shop_status);
                bookingTimeText = (TextView) itemView.findViewById(R.id.tv_shop_booking_time);
                actContainer = (LinearLayout) itemView.findViewById(R.id.ll_act_container);
                separator = itemView.findViewById(R.id.v_separate);
                shopDetailButton = itemView.findViewById(R.id.tv_shop_detail);
                fapiaoIcon = itemView.findViewById(R.id.iv_fapiao);
                compensateIcon = (ImageView) itemView.findViewById(R.id.iv_compensate);
                onlinePayIcon = itemView.findViewById(R.id.iv_online_pay);
            }
        }
    }

    /**
     * Removes every pending countdown and sale-start task from the handler and empties both maps.
     * Later binds create and post fresh tasks.
     */
    public void cancelCountdowns() {
        if (countdownTasks != null) {
            Set<Long> itemIds = countdownTasks.keySet();
            for (Long itemId : itemIds) {
                ArgsRunnable task = countdownTasks.get(itemId);
                handler.removeCallbacks(task);
            }
            countdownTasks.clear();
        }
        if (saleTasks != null) {
            Set<Long> foodIds = saleTasks.keySet();
            for (Long foodId : foodIds) {
                ArgsRunnable task = saleTasks.get(foodId);
                handler.removeCallbacks(task);
            }
            saleTasks.clear();
        }
    }

}

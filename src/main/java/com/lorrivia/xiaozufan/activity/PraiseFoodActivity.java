/*
 * Lets the user rate a delivered order, using a FinalOrderDTO passed under "extra_order_info".
 * Each order content entry adds up to three foods, and each food becomes a toggleable tag in a
 * FlowLayout whose selection is stored on its FoodDetailDTO. Two rating bars score food and
 * service and show a word label, and the comment box is capped at 100 characters. Submit checks
 * the order, the network and both ratings, then joins the selected food ids with commas and sends
 * a FoodCommentTask. Only a reply with result 200 and response true reports success: it notifies
 * praiseFood, returns the order id, finishes, and opens FoodCommentActivity.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.OrderContentDTO;
import com.lorrivia.xiaozufan.task.FoodCommentTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评食物
 */
public class PraiseFoodActivity extends BaseActivity implements
        View.OnClickListener {

    // 食物列表
    private FlowLayout foodsLayout;
    // 商家名称
    private TextView shopNameText;
    // 菜品评分
    private RatingBar foodRatingBar;
    // 服务评分
    private RatingBar serviceRatingBar;
    // 评价内容
    EditText contentEdit;
    // 菜品评分描述
    TextView foodCommentText;
    // 服务评分描述
    TextView serviceCommentText;
    // 提交按钮
    private View submitButton;
    // 订单数据
    private FinalOrderDTO order;

    /**
     * Filled once in initData; each item's ccSelected flag mirrors its tag and is read at submit.
     */
    private List<FoodDetailDTO> foods = new ArrayList<FoodDetailDTO>();

    /**
     * Session captured when the activity is constructed; its user id is read at submit time.
     */
    private UserSession userManager = UserSession.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_food);

        setHomeAsUpEnabled(true);

        // initViews must run first because initData binds listeners and content to the views it
        // finds.
        initViews();
        initData();

    }

    /**
     * <p>
     * 初始化布局
     * </p>
     * 
     */
    private void initViews() {

        foodsLayout = (FlowLayout) findViewById(R.id.fl_foods);
        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        foodRatingBar = (RatingBar) findViewById(R.id.rb_food);
        serviceRatingBar = (RatingBar) findViewById(R.id.rb_service);
        contentEdit = (EditText) findViewById(R.id.et_content);
        foodCommentText = (TextView) findViewById(R.id.tv_comment_food);
        serviceCommentText = (TextView) findViewById(R.id.tv_comment_service);
        submitButton = findViewById(R.id.bt_submit);

    }

    /**
     * <p>
     * 初始化数据
     * </p>
     * 
     */
    private void initData() {
        order = (FinalOrderDTO) getIntent().getSerializableExtra(
                "extra_order_info");

        // Set before the order check, so the button is active even without an order; onClick then
        // returns early.
        submitButton.setOnClickListener(this);

        // Clears the list so foods are added from this order only.
        foods.clear();

        if (order != null) {
            shopNameText.setText(FormatUtils.emptyIfNull(order.getTigong()));

            List<OrderContentDTO> list = order.getContent();
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // Each entry has three food slots; an id of 0 or less means an empty slot.
                    // Example: ids 12, 0 and 7 add two foods. The same id in two entries produces
                    // two separate tags.
                    OrderContentDTO c = list.get(i);

                    long foodId1 = c.getFood_id1();
                    long foodId2 = c.getFood_id2();
                    long foodId3 = c.getFood_id3();

                    if (foodId1 > 0) {
                        addFood(foodId1, c.getFood_id1_name());
                    }

                    if (foodId2 > 0) {
                        addFood(foodId2, c.getFood_id2_name());
                    }

                    if (foodId3 > 0) {
                        addFood(foodId3, c.getFood_id3_name());
                    }
                }
            }
        }

        foodRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                            float rating, boolean fromUser) {
                        // Compared against whole numbers; any other value, such as 0 or a
                        // fraction, clears the label.
                        String text = "";
                        if (rating == 1) {
                            text = "很差";
                        } else if (rating == 2) {
                            text = "不太好";
                        } else if (rating == 3) {
                            text = "一般";
                        } else if (rating == 4) {
                            text = "好";
                        } else if (rating == 5) {
                            text = "非常好";
                        }

                        foodCommentText.setText(text);
                    }
                });

        serviceRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                            float rating, boolean fromUser) {
                        // Same 1–5 label mapping as the food bar, shown in the service label.
                        String text = "";
                        if (rating == 1) {
                            text = "很差";
                        } else if (rating == 2) {
                            text = "不太好";
                        } else if (rating == 3) {
                            text = "一般";
                        } else if (rating == 4) {
                            text = "好";
                        } else if (rating == 5) {
                            text = "非常好";
                        }

                        serviceCommentText.setText(text);
                    }
                });

        for (final FoodDetailDTO dto : foods) {
            // One tag per food; the padding of 20 is in pixels, while the 14 text size is in sp.
            final TextView view = new TextView(context);
            view.setBackgroundResource(R.drawable.selector_bg_priase_food);
            view.setTextColor(getResources().getColorStateList(
                    R.color.selector_text_color_praise_food));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setText(dto.getFname());
            view.setPadding(20, 20, 20, 20);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the DTO flag and the view's selected state together, so the selector
                    // drawables match what submit will read.
                    dto.setCcSelected(!dto.isCcSelected());
                    view.setSelected(dto.isCcSelected());
                }
            });

            foodsLayout.addView(view);
        }

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Longer text is cut to its first 100 characters, with the cursor moved to the
                // end. The setText call re-enters this method with length 100, which stops the
                // recursion. Example: pasting 120 characters keeps the first 100.
                if (s.length() > 100) {
                    ToastUtil.show("最多只能输入100个字");
                    contentEdit.setText(s.subSequence(0, 100));
                    contentEdit.setSelection(100);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * A null name becomes empty; only the name and id are set on the new DTO.
     */
    private void addFood(long foodId, String name) {
        FoodDetailDTO dto = new FoodDetailDTO();
        dto.setFname(FormatUtils.emptyIfNull(name));
        dto.setId(foodId);
        foods.add(dto);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_praise_food, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_submit:
            // With no order there is nothing to rate, so the tap is ignored silently.
            if (order == null) {
                return;
            }

            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.show(getString(R.string.str_no_network));
                return;
            }

            // The cast truncates, so 3.5 becomes 3, and any value below 1 counts as unrated. Food
            // is checked first, so only one toast shows.
            int foodRating = (int) foodRatingBar.getRating();
            int serviceRating = (int) serviceRatingBar.getRating();

            if (foodRating == 0) {
                ToastUtil.show("请给菜品口味打分");
                return;
            } else if (serviceRating == 0) {
                ToastUtil.show("请给送餐服务打分");
                return;
            }

            final long orderId = order.getPid();
            List<OrderContentDTO> orderFoods = order.getContent();

            // 选中的菜品id，以逗号分隔
            String foodIds = "";
            // Joins selected ids with a trailing comma, which is then stripped. Example: 12 and 7
            // give "12,7," and then "12,7". With no selection the result stays "".
            for (FoodDetailDTO f : foods) {
                if (f.isCcSelected()) {
                    foodIds += f.getId() + ",";
                }
            }

            if (foodIds.length() > 0) {
                foodIds = foodIds.substring(0, foodIds.length() - 1);
            }

            String content = contentEdit.getText().toString();

            // A null comment text is sent as an empty string; the food id string may be empty.
            new FoodCommentTask(requestQueue, userManager.getUserId(), 2, foodIds, orderId,
                    foodRating, serviceRating, FormatUtils.emptyIfNull(content),
                    new TaskCallback<FoodCommentTask.ResDTO>() {

                        @Override
                        public void success(FoodCommentTask.ResDTO data) {
                            // A null reply ends silently without any message to the user.
                            if (data == null) {
                                // 点评失败
                                return;
                            }

                            int resultNum = data.getResultNum();

                            // Success requires both result 200 and a true response; every other
                            // outcome shows no feedback and keeps the screen open.
                            if (resultNum == 200) {
                                Boolean response = data.getResponse();
                                if (response != null && response) {
                                    // 点评成功

                                    ToastUtil.show("已评价");

                                    // 更新事件
                                    EventHandler.notifyEvent(
                                            EventHandler.Event.praiseFood,
                                            orderId);

                                    // The returned intent carries the rated order id under
                                    // "extra_order_id".
                                    Intent intent = new Intent();
                                    intent.putExtra("extra_order_id",
                                            orderId);
                                    setResult(RESULT_OK, intent);

                                    // This screen is finished before FoodCommentActivity starts,
                                    // so the new screen replaces it rather than stacking above it.
                                    finish();

                                    Intent intent2 = new Intent(context,
                                            FoodCommentActivity.class);
                                    startActivity(intent2);

                                }
                            }
                        }

                        @Override
                        public void fail(FoodCommentTask.ResDTO data) {
                            // 点评失败
                        }
                    });
            break;

        default:
            break;
        }
    }
}

/*
 * Full-width dialog that lists FanpiaoDTO items in a RecyclerView under a header with a type text,
 * a top image and the chosen item's price. setFanpiaos copies the items into the adapter's own
 * list, refreshes the header and scrolls to the first selected item. When the adapter reports a
 * selection change, FanpiaoSelectListener dismisses the dialog and rebuilds the header from the
 * adapter's list.
 */
package com.lorrivia.xiaozufan.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.SelectableFanpiaoAdapter;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.util.List;

public class FanpiaoListDialog extends Dialog {
    private Context context;
    /**
     * Package-private so FanpiaoSelectListener can read the adapter's list.
     */
    SelectableFanpiaoAdapter adapter;
    private LinearLayoutManager layoutManager;

    private RecyclerView fanpiaoList;

    private TextView typeText;
    private ImageView topImage;
    private TextView priceText;

    public FanpiaoListDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        initViews();
    }

    public FanpiaoListDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    protected FanpiaoListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }


    private void initViews() {
        setContentView(R.layout.dialog_choose_fanpiao);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeText = (TextView) findViewById(R.id.tv_fanpiao_type);
        priceText = (TextView) findViewById(R.id.tv_fanpiao_price);
        fanpiaoList = (RecyclerView) findViewById(R.id.rv_fanpiao);
        topImage = (ImageView) findViewById(R.id.iv_top);

        setupRecycler();
    }

    private void setupRecycler() {
        // The layout manager is kept in a field so setFanpiaos can scroll it to the selected item.
        layoutManager = new FixedSizeLinearLayoutManager(context);
        fanpiaoList.setLayoutManager(layoutManager);
        adapter = new SelectableFanpiaoAdapter();
        fanpiaoList.setAdapter(adapter);
        adapter.setSelectionListener(new FanpiaoSelectListener(this));
    }


    /**
     * Refills the list the adapter returns, in place, so the adapter keeps the same list object. A
     * null argument empties the list but leaves the header as it was.
     */
    public void setFanpiaos(List<FanpiaoDTO> fanpiaos) {
        List<FanpiaoDTO> list = adapter.getFanpiaos();
        list.clear();

        if(fanpiaos != null) {
            list.addAll(fanpiaos);
            updateHeader(fanpiaos);

            // Scrolls to the first item marked selected so the current choice is in view; with
            // none selected the position is left alone.
            for (int i = 0; i < fanpiaos.size(); i++) {
                FanpiaoDTO tmpFanpiao = fanpiaos.get(i);
                if(tmpFanpiao.isCcSelected()) {
                    layoutManager.scrollToPosition(i);
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /*----------------     method     ---------------*/

    final void updateHeader(List<FanpiaoDTO> fanpiaos) {
        // The type text and top image depend only on the first item: couponType 1 there gives the
        // shop name plus the shop suffix and the shop image, and anything else keeps the defaults
        // set here. The loop stops at the first selected item, but only after the first-item check
        // has run. Example: [a couponType 1 item, a selected item of price 10] shows the shop type
        // and the second item's price; an empty list shows the defaults and no selection.
        int topImageResId = R.drawable.top_fanpiao_xzf;
        String fanpiaoType = "通用饭票";
        FanpiaoDTO selectedFanpiao = null;

        for (int i = 0; i < fanpiaos.size(); i++) {
            FanpiaoDTO tmpFanpiao = fanpiaos.get(i);

            if(i == 0 && tmpFanpiao.getCouponType() == 1) {
                fanpiaoType = tmpFanpiao.getShopName() + "店铺饭票";
                topImageResId = R.drawable.top_fanpiao_shop;
            }

            if(tmpFanpiao.isCcSelected()) {
                selectedFanpiao = tmpFanpiao;
                break;
            }
        }

        typeText.setText(fanpiaoType);
        topImage.setBackgroundResource(topImageResId);

        if(selectedFanpiao == null) {
            priceText.setText("未选择");
        } else {
            priceText.setText("已选择" + FormatUtils.formatPrice(selectedFanpiao.getPrice()) + "元饭票");
        }
    }
}

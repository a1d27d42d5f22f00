/*
 * Hosts ShopDetailFragment for a shop passed in as the serializable "extra_shop_info" extra. It
 * sets the screen title from the shop's front name and hands the same object to the fragment
 * through its arguments.
 */
package com.lorrivia.xiaozufan.activity;

import android.os.Bundle;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.fragment.ShopDetailFragment;
import com.lorrivia.xiaozufan.model.ShopDTO;

/**
 * 商家详情, 内容由 ShopDetailFragment 显示
 */
public class ShopDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        setHomeAsUpEnabled(true);

        ShopDTO shop = (ShopDTO) getIntent().getSerializableExtra("extra_shop_info");
        if (shop != null) {
            // With no shop extra the title is left unchanged, and the fragment is still added with
            // a null shop argument.
            setTitle(FormatUtils.emptyIfNull(shop.getFront_name()));
        }
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the one already added, and adding again would duplicate it.
        if (savedInstanceState == null) {
            ShopDetailFragment fragment = new ShopDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("extra_shop_info", shop);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_shop_detail, fragment).commit();
        }
    }
}

/*
 * Lists food categories as selectable text rows and highlights the one at selectedPosition. Each
 * row's text view stores its position under tag key R.layout.item_home_page_food and shares one
 * FoodCategoryClickListener. That listener reports the chosen category to the optional
 * FoodSelectListener, moves selectedPosition and rebinds the rows. Callers fill the list from
 * getCategories and notify the adapter themselves.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class FoodCategoryAdapter extends RecyclerView.Adapter<FoodCategoryAdapter.FoodCategoryViewHolder> {

    List<FoodCategoryDTO> categories = new ArrayList<FoodCategoryDTO>();

    /**
     * Starts at 0, so the first category is highlighted before any tap; it is not checked against
     * the list size.
     */
    int selectedPosition = 0;

    // 食物选择监听
    FoodSelectListener selectListener = null;

    private View.OnClickListener itemClickListener = new FoodCategoryClickListener(this);

    public static class FoodCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public FoodCategoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.tv_food_category);
        }
    }

    @Override
    public void onBindViewHolder(FoodCategoryViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    @Override
    public FoodCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * May be null; taps then only move the highlight.
     */
    public void setSelectListener(FoodSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface FoodSelectListener {
        public void onSelectedFood(FoodCategoryDTO categoryDTO);
    }

    public List<FoodCategoryDTO> getCategories() {
        return categories;
    }

    public FoodCategoryViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_home_page_food, viewGroup, false);
        return new FoodCategoryViewHolder(view);
    }

    public void bindHolder(FoodCategoryViewHolder viewHolder, int i) {
        viewHolder.nameText.setTag(R.layout.item_home_page_food, i);
        viewHolder.nameText.setOnClickListener(itemClickListener);
        // setSelected drives the row's selected state, so after a rebind only the row at
        // selectedPosition is drawn as chosen.
        viewHolder.nameText.setSelected(i == selectedPosition);

        viewHolder.nameText.setText(FormatUtils.emptyIfNull(categories.get(i).getName()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Moves the highlight back to the first row without notifying, so the change shows only after
     * the next rebind.
     */
    public void clearSelection() {
        selectedPosition = 0;
    }
}

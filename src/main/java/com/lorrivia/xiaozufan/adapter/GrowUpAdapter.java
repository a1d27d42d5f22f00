/*
 * Renders a level table in a RecyclerView: a fixed header row at position 0, followed by one row
 * per level from the list returned by getLevels. Both row kinds share GrowUpViewHolder and differ
 * only in layout. Binding fills the same two text views with column titles for the header and with
 * the level and its min value for each item.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.UserLevelDTO;

import java.util.ArrayList;
import java.util.List;

public class GrowUpAdapter extends RecyclerView.Adapter<GrowUpAdapter.GrowUpViewHolder> {
    private List<UserLevelDTO> levels = new ArrayList<UserLevelDTO>();
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    public static class GrowUpViewHolder extends RecyclerView.ViewHolder {
        private final TextView levelText;
        private final TextView needValueText;

        public GrowUpViewHolder(View view) {
            super(view);
            levelText = (TextView)view.findViewById(R.id.tv_level);
            needValueText = (TextView)view.findViewById(R.id.tv_need_value);
        }
    }

    @Override
    public void onBindViewHolder(GrowUpViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    @Override
    public GrowUpViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * Live list; callers fill it and then notify the adapter themselves.
     */
    public List<UserLevelDTO> getLevels() {
        return levels;
    }

    /**
     * Returns null for any type other than header or item, although getItemViewType only ever
     * yields those two.
     */
    public GrowUpViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        GrowUpViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_grow_up_header, viewGroup, false);
            viewHolder = new GrowUpViewHolder(v);
        } else if (viewType == VIEW_TYPE_ITEM){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_grow_up, viewGroup, false);
            viewHolder = new GrowUpViewHolder(v);
        }
        return viewHolder;
    }

    public void bindHolder(GrowUpViewHolder viewHolder, int i) {
        if (getItemViewType(i) == VIEW_TYPE_HEADER) {
            viewHolder.levelText.setText("等级");
            viewHolder.needValueText.setText("需要成长值");
        } else {
            // Rows are shifted by one for the header, so position 3 reads levels.get(2). The min
            // value is made into a string first, because TextView.setText(int) would treat an int
            // as a string resource id.
            UserLevelDTO level = levels.get(i - 1);
            viewHolder.levelText.setText(level.getLevel());
            viewHolder.needValueText.setText("" + level.getMin());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the header, so an empty list still shows the header row
        // alone.
        return levels.size() + 1;
    }
}

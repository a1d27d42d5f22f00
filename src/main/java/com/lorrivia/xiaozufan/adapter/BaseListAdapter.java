/*
 * Holds a RecyclerView adapter's items in one list that subclasses bind from, and every mutator
 * here calls notifyDataSetChanged so the whole list redraws after each change. Item ids are the
 * positions.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Backing list for getItemCount and getItem; getItems returns this same list, so a caller that
     * changes it directly must call a notify method itself.
     */
    private ArrayList<M> items = new ArrayList<>();

    public BaseListAdapter() {
        // Stable ids must be switched on before the adapter is attached, so it happens in the
        // constructor; the ids come from getItemId below.
        setHasStableIds(true);
    }

    public List<M> getItems() {
        return items;
    }

    public void add(M item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, M item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends M> collection) {
        // A null collection is ignored and triggers no redraw.
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public void addAll(M... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(M object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after an insert at index 0 every later item reports a new id.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

/*
 * Full-width dialog that lists UserLevelDTO entries in a RecyclerView with divider decorations,
 * all set up during construction. The levels arrive through the overridden updateLevels, which
 * refills the adapter's own list in place and redraws it.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.GrowUpAdapter;
import com.lorrivia.xiaozufan.model.UserLevelDTO;

import java.util.List;

public class HowGrowUpDialog extends UserLevelDialog {
    /**
     * Assigned before initViews runs, which needs it to build the layout manager.
     */
    private Context context;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GrowUpAdapter adapter;

    public HowGrowUpDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        initViews();
    }

    public HowGrowUpDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    /**
     * Goes to the superclass's cancelable constructor, without the CustomDialog style.
     */
    protected HowGrowUpDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * The layout must be set before the RecyclerView is looked up and set up.
     */
    private void initViews() {
        setContentView(R.layout.dialog_grow_up);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView = (RecyclerView) findViewById(R.id.rv_grow_up);
        setupRecycler();
    }

    private void setupRecycler() {
        layoutManager = new FixedSizeLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        adapter = new GrowUpAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void updateLevels(List<UserLevelDTO> levels) {
        List<UserLevelDTO> list = adapter.getLevels();
        list.clear();
        if(levels != null) {
            list.addAll(levels);
        }

        adapter.notifyDataSetChanged();
    }
}

/*
 * Dialog that lists user level rules in a recycler view. Each constructor inflates the layout,
 * stretches the window and wires the list, after which updateLevels replaces what the list shows.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.PrivilegeRuleAdapter;
import com.lorrivia.xiaozufan.model.UserLevelDTO;

import java.util.List;

public class RuleDialog extends UserLevelDialog {


    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private PrivilegeRuleAdapter adapter;
    private Context context;

    public RuleDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        initViews();
    }

    public RuleDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    protected RuleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    private void initViews(){
        setContentView(R.layout.dialog_grow_up);

        // Runs after setContentView so the inflated content fills the screen width while its
        // height wraps the rows.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        recyclerView = (RecyclerView) findViewById(R.id.rv_grow_up);

        initList();
    }

    private void initList(){
        // This manager measures rows itself, so the list can size to its content inside the
        // wrap-content window instead of needing a fixed height.
        layoutManager = new FixedSizeLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        adapter = new PrivilegeRuleAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void updateLevels(List<UserLevelDTO> list) {
        // The adapter's own list is changed in place; a null argument leaves it empty.
        List<UserLevelDTO> levels = adapter.getLevels();
        levels.clear();
        if (list != null) {
            levels.addAll(list);
        }
        // Without this the list would keep drawing the old rows.
        adapter.notifyDataSetChanged();
    }
}

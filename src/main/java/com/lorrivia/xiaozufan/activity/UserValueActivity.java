/*
 * Shows a paged list of the signed-in user's value records in a RecyclerView, with pull-to-refresh
 * and loading of more pages on scroll. requestData checks connectivity and always asks for page 0.
 * The scroll listener asks for the field page once the list nears its end. loadPage runs
 * GetUserValueTask and merges the result into the adapter's own list. The fields page, hasMore and
 * loading hold the paging state across these calls. A failed or empty first page swaps the list
 * for an error view whose refresh text, when it is clickable, restarts the initial load.
 */
package com.lorrivia.xiaozufan.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.UserValueAdapter;
import com.lorrivia.xiaozufan.common.ThemeColors;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.UserValueDTO;
import com.lorrivia.xiaozufan.task.GetUserValueTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.DividerItemDecoration;

import java.util.List;

public class UserValueActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    /**
     * INIT shows a blocking loading dialog and, when offline, the error view. REFRESH comes from
     * the swipe gesture. LOAD_MORE comes from scrolling and is the only type that can clear
     * hasMore.
     */
    private static final int TYPE_REFRESH = 1, TYPE_LOAD_MORE = 2, TYPE_INIT = 3;

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    UserValueAdapter adapter;
    /**
     * This is the adapter's own list, so changing it and then calling notifyDataSetChanged updates
     * the view.
     */
    List<UserValueDTO> userValues;

    TextView errorHintView;
    View noNetworkView;
    TextView refreshHintView;

    /**
     * The page field is the index of the next page to request. The loading flag blocks overlapping
     * scroll loads until a callback runs. An empty load-more page clears hasMore, which stops
     * further scroll loads.
     */
    boolean hasMore = true;
    int page = 0;
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_value);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews(){
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh_view);
        recyclerView = (RecyclerView) findViewById(R.id.rv_record);
        noNetworkView = findViewById(R.id.ll_no_network);
        errorHintView = (TextView) findViewById(R.id.tv_error_hint);
        refreshHintView = (TextView) findViewById(R.id.tv_refresh);
    }

    private void initData(){
        refreshLayout.setColorSchemeColors(ThemeColors.REFRESH_COLORS);
        refreshLayout.setOnRefreshListener(this);

        refreshHintView.setOnClickListener(this);
        // The refresh text stays unclickable until an error state enables it.
        refreshHintView.setClickable(false);

        noNetworkView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new UserValueAdapter();
        recyclerView.setAdapter(adapter);
        userValues = adapter.getValues();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (hasMore && !loading){
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisableItem = layoutManager.findLastVisibleItemPosition();
                    if (dy > 0){
                        //向下滚动 且不处于顶部 且接近列表底部时 加载更多
                        if (firstVisibleItem != 0 && lastVisableItem >= adapter.getItemCount() - 3){
                            if (NetworkUtil.isNetworkAvailable()){
                                adapter.showLoadMore();
                                loadPage(page, TYPE_LOAD_MORE);
                            }
                        }
                    }
                }
            }
        });

        requestData(TYPE_INIT);
    }

    private void showLoadingDialog(String info) {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment loadDialogFragment = LoadDialogFragment.newInstance(info);
        loadDialogFragment.show(fm, "loading");
    }

    private void dismissLoadingDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment loading = (DialogFragment) fm.findFragmentByTag("loading");
        if (loading != null) {
            loading.dismiss();
        }
    }

    final void loadPage(final int page, final int type){
        loading = true;
        // Swiping stays disabled until a callback runs, so a refresh cannot overlap a page load.
        refreshLayout.setEnabled(false);
        if (type == TYPE_INIT){
            showLoadingDialog("正在加载...");
        }
        new GetUserValueTask(requestQueue, UserSession.getInstance().getUserId(), page, new TaskCallback<GetUserValueTask.ResDTO>() {
            @Override
            public void success(GetUserValueTask.ResDTO result) {
                dismissLoadingDialog();
                adapter.hideLoadMore();
                loading = false;
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (result != null && result.getResultNum() == 200) {
                    List<UserValueDTO> dto = result.getResponse();
                    // In this callback, page is the requested parameter, not the field.
                    if (page == 0){
                        // An empty first page replaces the list with an empty-record message. It
                        // hides the refresh text and disables swiping.
                        if (dto == null || dto.size() == 0){
                            recyclerView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.VISIBLE);
                            refreshHintView.setVisibility(View.GONE);
                            errorHintView.setText("您还没有成长值记录");
                            refreshHintView.setClickable(false);
                            refreshLayout.setEnabled(false);
                        }
                    }
                    if (dto != null && dto.size() > 0) {
                        // The field advances after each non-empty page. The initial load of page 0
                        // sets it to 1, and a later scroll load of page 1 sets it to 2.
                        UserValueActivity.this.page++;
                        // A first-page result replaces the old list and turns paging back on.
                        if (page == 0) {
                            hasMore = true;
                            userValues.clear();
                        }
                        userValues.addAll(dto);
                        adapter.notifyDataSetChanged();
                        if (type == TYPE_REFRESH) {
                            // A refresh always fetches page 0 again, so the field is reset to 1
                            // after the increment even if it stood at 5. The next scroll load then
                            // asks for page 1.
                            UserValueActivity.this.page = 1;
                        }
                    } else {
                        // An empty later page ends paging only when it came from a scroll load.
                        if (page != 0 ) {
                            if (type == TYPE_LOAD_MORE) {
                                hasMore = false;
                                ToastUtil.show("没有更多成长值记录了");
                            }
                        }
                    }
                }
            }

            @Override
            public void fail(GetUserValueTask.ResDTO result) {
                dismissLoadingDialog();
                adapter.hideLoadMore();
                loading = false;
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                // A failure on the first page shows the network error view with a clickable retry.
                // A failure on a later page leaves the list and hasMore as they were, so the next
                // scroll tries again.
                if (page == 0) {
                    refreshLayout.setEnabled(false);
                    recyclerView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.VISIBLE);
                    errorHintView.setText("当前网络不可用\n请稍后重试");
                    refreshHintView.setClickable(true);
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_value, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        requestData(TYPE_REFRESH);
    }

    /**
     * Every request from here starts at page 0, and only the scroll listener asks for later pages.
     */
    private void requestData(int type){
        if (NetworkUtil.isNetworkAvailable()) {
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            refreshHintView.setClickable(false);
            loadPage(0, type);
        } else {
            ToastUtil.show(getResources().getString(R.string.str_no_network));
            refreshLayout.setRefreshing(false);
            // When offline, only the initial load swaps in the error view. A refresh just stops
            // the spinner.
            if (type == TYPE_INIT){
                refreshLayout.setEnabled(false);
                recyclerView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                errorHintView.setText("当前网络不可用\n请稍后重试");
                refreshHintView.setClickable(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_refresh:
                // Retry uses TYPE_INIT, so the loading dialog appears again.
                requestData(TYPE_INIT);
                break;
        }
    }
}

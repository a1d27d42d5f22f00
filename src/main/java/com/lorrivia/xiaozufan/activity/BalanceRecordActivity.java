/*
 * Shows the logged-in user's balance history as a paged list with pull-to-refresh and loading on
 * scroll. loadBalances checks the network and always asks for page 0, while the scroll listener
 * asks for the stored next page. Both paths go through fetchBalances, which sets the loading flag
 * and disables pull-to-refresh until the reply arrives, so scrolling and pulling cannot start a
 * second request while one is pending. Replies are appended to the adapter's own list, and the
 * page counter advances once per non-empty reply. When the first load finds no network, or the
 * user has no records, a hint view replaces the list.
 */
package com.lorrivia.xiaozufan.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.BalanceRecordAdapter;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ThemeColors;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.BalanceDTO;
import com.lorrivia.xiaozufan.task.GetUserBalanceTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.DividerItemDecoration;

import java.util.List;

/**
 * 余额明细
 */
public class BalanceRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;
    BalanceRecordAdapter recordAdapter;

    /**
     * This is the same list object the adapter renders, so changing it and then calling
     * notifyDataSetChanged updates the screen.
     */
    List<BalanceDTO> balances;
    TextView errorHint;
    View noNetworkView;
    TextView refreshButton;

    /**
     * TYPE_INIT shows the loading dialog and, when offline, the full-screen hint. TYPE_REFRESH
     * comes from pull-to-refresh. TYPE_LOAD_MORE shows and hides the adapter's footer.
     */
    private final static int TYPE_REFRESH = 1;
    private final static int TYPE_LOAD_MORE = 2;
    private final static int TYPE_INIT = 3;

    /**
     * hasMore becomes false after an empty load-more reply and becomes true again only after a
     * page 0 reply with data. page is the next page to request. loading blocks overlapping scroll
     * loads.
     */
    boolean hasMore = true;
    int page = 0;

    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_record);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh_view);
        recyclerView = (RecyclerView) findViewById(R.id.rv_record);
        noNetworkView = findViewById(R.id.ll_no_network);
        errorHint = (TextView) findViewById(R.id.tv_error_hint);
        refreshButton = (TextView) findViewById(R.id.tv_refresh);
    }

    private void initData() {
        refreshButton.setOnClickListener(this);
        // The retry button starts inert and becomes clickable only when a first load finds no
        // network.
        refreshButton.setClickable(false);
        noNetworkView.setVisibility(View.GONE);

        refreshLayout.setColorSchemeColors(ThemeColors.REFRESH_COLORS);
        refreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recordAdapter = new BalanceRecordAdapter();
        recyclerView.setAdapter(recordAdapter);
        balances = recordAdapter.getBalances();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (hasMore && !loading) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // A load starts when scrolling down, away from the very top, with the last
                    // visible item within the last three adapter positions. For example, with 20
                    // items a load starts once position 17 is visible.
                    if (dy > 0 && firstVisibleItemPosition != 0
                            && lastVisibleItemPosition >= recordAdapter.getItemCount() - 3) {
                        // When offline the scroll is ignored without a message; the next scroll
                        // event checks again.
                        if (NetworkUtil.isNetworkAvailable()) {
                            recordAdapter.showLoadMore();
                            fetchBalances(page, TYPE_LOAD_MORE);
                        }
                    }
                }
            }
        });

        loadBalances(TYPE_INIT);
    }

    /**
     * The page parameter is the requested page and shadows the field; the field is changed through
     * BalanceRecordActivity.this.page.
     */
    final void fetchBalances(final int page, final int type) {
        loading = true;
        refreshLayout.setEnabled(false);

        if (type == TYPE_INIT)
            showLoading("正在加载中...");

        new GetUserBalanceTask(requestQueue, UserSession.getInstance().getUserId(), page, new TaskCallback<GetUserBalanceTask.ResBalanceDTO>() {
            @Override
            public void success(GetUserBalanceTask.ResBalanceDTO responseDTO) {
                dismissLoading();
                if (type == TYPE_LOAD_MORE) {
                    recordAdapter.hideLoadMore();
                }
                // Loading state is cleared before the reply is examined, so even an error code
                // re-enables scrolling and pulling.
                loading = false;
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);

                if (null != responseDTO && responseDTO.getResultNum() == 200) {
                    List<BalanceDTO> response = responseDTO.getResponse();
                    // An empty first page is the no-records state: the hint view replaces the
                    // list, the retry button is hidden and pull-to-refresh stays disabled.
                    if (page == 0 && (null == response || response.size() == 0)) {
                        recyclerView.setVisibility(View.GONE);
                        noNetworkView.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.GONE);
                        errorHint.setText("您还没有余额记录");
                        refreshButton.setClickable(false);
                        refreshLayout.setEnabled(false);
                    }

                    if (null != response && response.size() > 0) {
                        // The field advances once per non-empty reply. A reply for page 0 clears
                        // the old rows first, so a refresh replaces the list instead of appending
                        // to it.
                        BalanceRecordActivity.this.page++;
                        if (page == 0) {
                            balances.clear();
                            hasMore = true;
                        }
                        balances.addAll(response);
                        recordAdapter.notifyDataSetChanged();
                        // After a refresh the next page is forced to 1. For example, after three
                        // loaded pages the field is 3; the refresh reply raises it to 4 and this
                        // line sets it back to 1.
                        if (type == TYPE_REFRESH) {
                            BalanceRecordActivity.this.page = 1;
                        }
                    } else if (page != 0 && type == TYPE_LOAD_MORE) {
                        hasMore = false;
                        ToastUtil.show("没有更多余额记录了");
                    }
                }
            }

            @Override
            public void fail(GetUserBalanceTask.ResBalanceDTO responseDTO) {
                dismissLoading();
                if (type == TYPE_LOAD_MORE) {
                    recordAdapter.hideLoadMore();
                }
                loading = false;
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showLoading(String hint) {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment.newInstance(hint).show(fm, "loading");
    }

    /**
     * Looks up the dialog by the tag showLoading used. It does nothing when no dialog is showing,
     * which is the normal case after a refresh or load-more.
     */
    final void dismissLoading() {
        DialogFragment loadDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading");
        if (null != loadDialog)
            loadDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        loadBalances(TYPE_REFRESH);
    }

    /**
     * Every call restarts at page 0. When offline, only TYPE_INIT swaps the list for the
     * no-network hint and enables retry; a failed pull just stops the spinner.
     */
    private void loadBalances(int type) {
        if (NetworkUtil.isNetworkAvailable()) {
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            refreshButton.setClickable(false);
            fetchBalances(0, type);
        } else {
            ToastUtil.show(getString(R.string.str_no_network));
            refreshLayout.setRefreshing(false);
            if (type == TYPE_INIT) {
                refreshLayout.setEnabled(false);
                recyclerView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                errorHint.setText("当前网络不可用\n请稍后重试");
                refreshButton.setClickable(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh:
                // Retry uses TYPE_INIT, so the loading dialog and the hint handling run as they do
                // on first open.
                loadBalances(TYPE_INIT);
                break;
            default:
                break;
        }
    }
}

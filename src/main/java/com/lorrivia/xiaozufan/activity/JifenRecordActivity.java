/*
 * Shows the user's points history as a paged list, with pull-to-refresh and loading of further
 * pages on scroll. loadRecords checks the network and always requests page 0. fetchRecords asks
 * for ten records per page for the session user and, on success, either replaces or extends the
 * adapter's shared list. The fields page, hasMore and loading are shared by the refresh listener,
 * the scroll listener and the callbacks: loading blocks a second load-more while one runs, page is
 * the next page to request, and hasMore stops scroll requests after an empty page. An empty first
 * page turns the no-network panel into an empty-state message.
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
import com.lorrivia.xiaozufan.adapter.JifenRecordAdapter;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ThemeColors;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.JifenDTO;
import com.lorrivia.xiaozufan.task.GetUserJifenTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.DividerItemDecoration;

import java.util.List;

/**
 * 积分记录
 */
public class JifenRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;
    JifenRecordAdapter recordAdapter;

    /**
     * This is the adapter's own list, so changing it and calling notifyDataSetChanged updates the
     * screen.
     */
    List<JifenDTO> records;
    TextView errorHint;
    View noNetworkView;
    TextView refreshButton;

    /**
     * TYPE_REFRESH comes from pull-to-refresh, TYPE_LOAD_MORE from scrolling, and TYPE_INIT from
     * startup or the panel button. Only TYPE_INIT shows the loading dialog and the offline panel.
     */
    private final static int TYPE_REFRESH = 1;
    private final static int TYPE_LOAD_MORE = 2;
    private final static int TYPE_INIT = 3;

    /**
     * Set false only when a load-more of a page above 0 comes back empty. A page-0 response with
     * records sets it true again.
     */
    boolean hasMore = true;
    /**
     * The next page index to request. It starts at 0 and rises by one for each non-empty response.
     */
    int page = 0;

    /**
     * True from the start of fetchRecords until either callback runs, so the scroll listener
     * cannot start overlapping requests.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jifen_record);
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
        // The button is bound but not clickable until an offline startup enables it in
        // loadRecords.
        refreshButton.setClickable(false);
        noNetworkView.setVisibility(View.GONE);


        refreshLayout.setColorSchemeColors(ThemeColors.REFRESH_COLORS);
        refreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recordAdapter = new JifenRecordAdapter();
        recyclerView.setAdapter(recordAdapter);
        records = recordAdapter.getRecordList();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (hasMore && !loading) {

                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    // dy > 0 means scrolling down, and a first visible position other than 0 keeps
                    // a list that fits on screen from triggering. Example: with 20 items, reaching
                    // position 17 or more starts a load.
                    if (dy > 0 && firstVisibleItemPosition != 0
                            && lastVisibleItemPosition >= recordAdapter.getItemCount() - 3) {

                        if (NetworkUtil.isNetworkAvailable()) {
                            // The footer is shown before the request and hidden again in both
                            // callbacks.
                            recordAdapter.showLoadMore();
                            fetchRecords(page, TYPE_LOAD_MORE);
                        }
                    }
                }
            }
        });

        loadRecords(TYPE_INIT);
    }

    /**
     * The parameter page hides the field, so the field is reached as
     * JifenRecordActivity.this.page.
     */
    final void fetchRecords(final int page, final int type) {
        loading = true;
        // Pull-to-refresh is disabled during a fetch, so a refresh and a load-more never run
        // together.
        refreshLayout.setEnabled(false);

        if (type == TYPE_INIT)
            showLoading("正在加载中...");

        GetUserJifenTask task = new GetUserJifenTask(requestQueue, UserSession.getInstance().getUserId(), page, 10, new TaskCallback<GetUserJifenTask.ResJifenDTO>() {
            @Override
            public void success(GetUserJifenTask.ResJifenDTO responseDTO) {
                dismissLoading();
                recordAdapter.hideLoadMore();
                loading = false;

                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);

                if (null != responseDTO && responseDTO.getResultNum() == 200) {
                    List<JifenDTO> response = responseDTO.getResponse();
                    // An empty first page hides the list, reuses the no-network panel as an
                    // empty-state message, hides its button and disables pull-to-refresh, so the
                    // screen stays in that state.
                    if (page == 0 && (null == response || response.size() == 0)) {
                        recyclerView.setVisibility(View.GONE);
                        noNetworkView.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.GONE);
                        errorHint.setText("您还没有积分记录");
                        refreshButton.setClickable(false);
                        refreshLayout.setEnabled(false);
                    }

                    if (null != response && response.size() > 0) {

                        JifenRecordActivity.this.page++;
                        // A first-page response replaces the list and reopens paging, while later
                        // pages are appended.
                        if (page == 0) {
                            records.clear();
                            hasMore = true;
                        }
                        records.addAll(response);
                        recordAdapter.notifyDataSetChanged();
                        if (type == TYPE_REFRESH) {
                            JifenRecordActivity.this.page = 1;
                        }

                    } else if (!(page == 0) && type == TYPE_LOAD_MORE) {
                        hasMore = false;
                        ToastUtil.show("没有更多积分记录了");
                    }
                }
            }

            // Failure leaves page and hasMore unchanged, so the next scroll retries the same page.
            @Override
            public void fail(GetUserJifenTask.ResJifenDTO responseDTO) {
                dismissLoading();
                recordAdapter.hideLoadMore();
                loading = false;
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);

            }
        }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_jifen_record, menu);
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

    private void showLoading(String hint) {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment loadDialog = LoadDialogFragment.newInstance(hint);
        loadDialog.show(fm, "loading");
    }

    final void dismissLoading() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment loadDialog = (DialogFragment) fm.findFragmentByTag("loading");
        if (null != loadDialog)
            loadDialog.dismiss();
    }

    @Override
    public void onRefresh() {

        // A refresh always reloads from page 0.
        loadRecords(TYPE_REFRESH);
    }

    private void loadRecords(int type) {
        if (NetworkUtil.isNetworkAvailable()) {
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            refreshButton.setClickable(false);

            fetchRecords(0, type);
        } else {
            ToastUtil.show(getResources().getString(R.string.str_no_network));

            // No request is sent, so the refresh spinner is stopped here.
            refreshLayout.setRefreshing(false);

            // Only startup replaces the screen with the offline panel. An offline refresh keeps
            // the current list.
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
                // The panel button uses TYPE_INIT, so it shows the loading dialog and, if still
                // offline, shows the panel again.
                loadRecords(TYPE_INIT);
                break;
            default:
                break;
        }
    }
}

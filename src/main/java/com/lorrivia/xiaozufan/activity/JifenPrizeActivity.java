/*
 * Lists the prizes that points can be exchanged for, lets the user pick quantities against their
 * point balance, and returns the picks to the caller. The balance and any earlier picks arrive as
 * intent extras. loadPrizes fills the adapter's own list from the server and restores earlier
 * counts by matching each fetched prize against the incoming picks. The adapter reports the
 * remaining balance through a listener, and the label adds a shortage note when that balance falls
 * below the cheapest prize. Confirming puts every prize with a positive count into the result
 * intent under the same extra key, then finishes.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.JifenPrizeAdapter;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.JifenPrizeDTO;
import com.lorrivia.xiaozufan.task.GetJifenPrizeTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 积分兑换页面
 */
public class JifenPrizeActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    JifenPrizeAdapter prizeAdapter;

    List<JifenPrizeDTO> prizes;
    /**
     * Picks passed in by the caller, or null when the extra is absent; they are used only to
     * restore counts after loading.
     */
    List<JifenPrizeDTO> selectedPrizes;

    TextView jifenText;
    private TextView confirmButton;

    double jifen;
    /**
     * Lowest score among loaded prizes; 0 means none loaded yet, and the shortage note is
     * suppressed while it is 0.
     */
    double minScore = 0;

    TextView errorHint;
    View noNetworkView;
    TextView refreshButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen_prize);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_prize);
        jifenText = (TextView) findViewById(R.id.tv_jifen);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        noNetworkView = findViewById(R.id.ll_no_network);
        errorHint = (TextView) findViewById(R.id.tv_error_hint);
        refreshButton = (TextView) findViewById(R.id.tv_refresh);
    }

    private void initData() {

        jifen = getIntent().getDoubleExtra("extra_jifen", 0);
        // This reads the same key that onClick writes, so a caller can pass a previous result back
        // in and reopen the screen with those picks.
        selectedPrizes = (List<JifenPrizeDTO>) getIntent().getSerializableExtra("extra_jifen_prize");

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        prizeAdapter = new JifenPrizeAdapter();
        // The adapter needs the total to work out the surplus it reports to the listener below.
        prizeAdapter.setTotalScore(jifen);
        recyclerView.setAdapter(prizeAdapter);

        prizeAdapter.setJifenChangeListener(new JifenPrizeAdapter.JifenChangeListener() {
            @Override
            public void jifenChange(double surplus) {

                String s = "剩余：" + FormatUtils.formatPrice(surplus) + "积分";
                // Example: with minScore 50, a surplus of 30 appends the note, while a surplus of
                // 50 does not.
                if (minScore != 0 && surplus < minScore)
                    s += "（积分不足哦）";

                jifenText.setText(s);
            }
        });
        // The list must be taken after the adapter is created.
        prizes = prizeAdapter.getPrizeList();

        confirmButton.setOnClickListener(this);

        // The first label has no shortage note because minScore is still 0 until prizes load.
        jifenText.setText("剩余：" + FormatUtils.formatPrice(jifen) + "积分");

        loadPrizes();
    }

    private void loadPrizes() {

        if (NetworkUtil.isNetworkAvailable()) {

            showLoading("正在加载中...");
            noNetworkView.setVisibility(View.GONE);
            // The refresh button is detached while a load is running, so taps on it during loading
            // start nothing.
            refreshButton.setOnClickListener(null);

            GetJifenPrizeTask task = new GetJifenPrizeTask(requestQueue, new TaskCallback<GetJifenPrizeTask.ResScoreRuleDTO>() {

                @Override
                public void success(GetJifenPrizeTask.ResScoreRuleDTO responseDTO) {
                    dismissLoading();
                    noNetworkView.setVisibility(View.GONE);
                    // A null or non-200 response only dismisses the loading dialog, and the list
                    // and label keep their previous state.
                    if (null != responseDTO && responseDTO.getResultNum() == 200) {
                        GetJifenPrizeTask.ResScoreRuleDTO.ScoreRuleList res = responseDTO.getResponse();

                        TreeMap<String, JifenPrizeDTO> map = res.getScore_to_goods();
                        if (null != map) {
                            List<JifenPrizeDTO> add = new ArrayList<>();

                            for (String key : map.keySet()) {
                                JifenPrizeDTO p = map.get(key);

                                double pScore = p.getScore();
                                // This keeps the minimum. For scores 80, 50, 120 it becomes 80,
                                // then 50, then stays 50. It is not reset between loads, so a
                                // reload can only lower it.
                                if (minScore == 0 || minScore > pScore)
                                    minScore = pScore;

                                // The id is assigned before the indexOf lookup, which compares
                                // through JifenPrizeDTO.equals.
                                p.setId(Integer.parseInt(key));
                                if (null != selectedPrizes) {
                                    int index = selectedPrizes.indexOf(p);
                                    if (index >= 0) {
                                        // Only the count is copied onto the fresh server object,
                                        // so the other fields come from the new response.
                                        p.setaCount(selectedPrizes.get(index).getaCount());
                                    }
                                }

                                add.add(p);
                            }

                            // The label is rebuilt from the starting balance jifen, not from an
                            // adapter surplus.
                            String s = "剩余：" + FormatUtils.formatPrice(jifen) + "积分";
                            if (minScore != 0 && jifen < minScore)
                                s += "（积分不足哦）";

                            jifenText.setText(s);

                            // Clearing and refilling the shared list, instead of replacing it,
                            // keeps the adapter's reference valid.
                            prizes.clear();
                            prizes.addAll(add);

                            prizeAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void fail(GetJifenPrizeTask.ResScoreRuleDTO responseDTO) {
                    dismissLoading();
                    // On failure the error panel is shown with the refresh button rebound, so
                    // tapping it calls loadPrizes again.
                    noNetworkView.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                    errorHint.setText("加载失败\n请重试");
                    refreshButton.setOnClickListener(JifenPrizeActivity.this);
                }
            });
        } else {
            // The offline branch sends no request; it shows the panel and lets refresh retry.
            noNetworkView.setVisibility(View.VISIBLE);
            errorHint.setText("当前网络不可用\n请稍后重试");
            refreshButton.setOnClickListener(this);
            ToastUtil.show(getResources().getString(R.string.str_no_network));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_jifen_prize, menu);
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

    /**
     * The dialog is added under the tag "loading", which is what dismissLoading looks up.
     */
    private void showLoading(String hint) {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment loadDialog = LoadDialogFragment.newInstance(hint);
        loadDialog.show(fm, "loading");
    }

    final void dismissLoading() {
        FragmentManager fm = getSupportFragmentManager();
        // This is null when no loading dialog was shown or it is already gone, so dismissing is
        // skipped.
        DialogFragment loadDialog = (DialogFragment) fm.findFragmentByTag("loading");
        if (null != loadDialog)
            loadDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:

                // putExtra needs a Serializable ArrayList. If no prize has a count above 0, an
                // empty list is still returned with RESULT_OK.
                ArrayList<JifenPrizeDTO> list = new ArrayList<>();
                for (JifenPrizeDTO p : prizes) {
                    if (p.getaCount() > 0)
                        list.add(p);
                }
                Intent intent = new Intent();
                intent.putExtra("extra_jifen_prize", list);
                setResult(RESULT_OK, intent);
                finish();

                break;
            case R.id.tv_refresh:
                loadPrizes();
                break;
            default:
                break;
        }
    }
}

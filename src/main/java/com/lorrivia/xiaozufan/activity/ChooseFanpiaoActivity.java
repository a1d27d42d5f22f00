/*
 * Shows the meal-ticket groups passed in through the Intent in a list, so tickets can be picked
 * for a purchase. The received map is given to ChooseFanpiaoAdapter, which holds the groups and
 * any selection made. Nothing is returned through setResult. Instead, finish sends the adapter's
 * groups to the caller as a chooseFanpiao event.
 */
package com.lorrivia.xiaozufan.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.adapter.ChooseFanpiaoAdapter;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 购买套餐时选择饭票Activity
 * @see com.lorrivia.xiaozufan.R.id#rv_fanpiao
 */
public class ChooseFanpiaoActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /** Adapter of recyclerView. */
    private ChooseFanpiaoAdapter adapter;

    /** Source data of all types fanpiao. */
    private TreeMap<String, List<FanpiaoDTO>> fanpiaoGroups;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_fanpiao);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews(){
        recyclerView = (RecyclerView)findViewById(R.id.rv_fanpiao);
    }

    @SuppressWarnings("unchecked")
    private void initData(){

        // The extra is expected to hold a map from group name to ticket list, and the cast is
        // unchecked. A wrong type would only fail when it is used.
        Map<String, List<FanpiaoDTO>> fanpiaoGroupsReceive = (Map<String, List<FanpiaoDTO>>)
                getIntent().getSerializableExtra("extra_fanpiao");

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChooseFanpiaoAdapter();
        // Kept as a reference from the adapter before the received groups are added.
        fanpiaoGroups = adapter.getGroups();
        adapter.addGroups(fanpiaoGroupsReceive);
        recyclerView.setAdapter(adapter);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_fanpiao, menu);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // The groups are sent on every finish, including the Up or Back path, so the caller always
        // gets the adapter's current state.
        EventHandler.notifyEvent(EventHandler.Event.chooseFanpiao, adapter.getGroups());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

/*
 * Lets the signed-in user move their profile to another group and choose a building, unit, floor
 * and room within it. The group id comes from the launching intent, GetGroupInfoByHidTask loads
 * that group, and showGroupInfo fills three spinners from comma-separated option lists. Pressing
 * the update button checks the spinner choices, builds a parameter map from the cached user
 * record, and sends it with ChangeUserInfoTask. On an "ok" reply the cached user and group records
 * are written, an updateUserInfo event is posted and the screen closes. The shared fields
 * groupInfo and dialogCancelled tie the loading step to the update step: the update button does
 * nothing until a load has succeeded and was not cancelled.
 */
package com.lorrivia.xiaozufan.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.util.StringUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.ChangeUserInfoTask;
import com.lorrivia.xiaozufan.task.GetGroupInfoByHidTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchMyGroupActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Id of the managed progress dialog that onCreateDialog builds and that showDialog and
     * dismissDialog use.
     */
    private static final int LOADING_DIALOG_ID = 1;

    private TextView groupNameView;
    private TextView destinationView;
    private EditText roomEdit;
    private Spinner buildingSpinner;
    private TextView buildingSuffixView;
    private Spinner unitSpinner;
    private TextView unitSuffixView;
    private Spinner floorSpinner;
    private TextView floorSuffixView;
    private View floorSeparatorView;
    private LinearLayout floorInfoLayout;
    private ArrayAdapter<String> buildingAdapter;
    private ArrayAdapter<String> unitAdapter;
    private ArrayAdapter<String> floorAdapter;
    private View updateButton;

    private UserSession userManager = UserSession.getInstance();
    /**
     * Read from the "extra_group_id" intent extra, with 0 when the extra is absent. It is sent
     * later as "host_id".
     */
    private long groupId;
    /**
     * Set by the loading dialog's cancel listener and never reset. Once it is true, a late
     * successful load is ignored, groupInfo stays null, and the update button has no effect.
     */
    boolean dialogCancelled = false;

    /**
     * Null until a load succeeds. onClick needs it both to go ahead and to cache it after the
     * update.
     */
    GroupInfoDTO groupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_my_group);
        setHomeAsUpEnabled(true);
        // initViews must run first because initData uses the view fields it assigns.
        initViews();
        initData();
    }

    private void initViews() {
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        destinationView = (TextView) findViewById(R.id.tv_destination);
        roomEdit = (EditText) findViewById(R.id.et_room);
        buildingSpinner = (Spinner) findViewById(R.id.sp_building);
        buildingSuffixView = (TextView) findViewById(R.id.tv_suffix_building);
        unitSpinner = (Spinner) findViewById(R.id.sp_unit);
        unitSuffixView = (TextView) findViewById(R.id.tv_suffix_unit);
        floorSpinner = (Spinner) findViewById(R.id.sp_floor);
        floorSuffixView = (TextView) findViewById(R.id.tv_suffix_floor);
        floorSeparatorView = findViewById(R.id.v_floor_separate);
        floorInfoLayout = (LinearLayout) findViewById(R.id.ll_floor_info);

        updateButton = findViewById(R.id.bt_update);
    }

    private void initData() {
        updateButton.setOnClickListener(this);

        // Each adapter starts empty and is filled only by showGroupInfo. While a spinner has no
        // entries, onClick leaves its value null instead of reading a selection.
        buildingAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        buildingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        buildingSpinner.setAdapter(buildingAdapter);

        unitAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        floorAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorSpinner.setAdapter(floorAdapter);

        Intent intent = getIntent();
        groupId = intent.getLongExtra("extra_group_id", 0);


        // When offline, the screen shows only a toast, and the spinners and groupInfo stay empty.
        if (NetworkUtil.isNetworkAvailable()) {
            // A missing or non-positive id skips loading without any message.
            if (groupId > 0) {
                showDialog(LOADING_DIALOG_ID);
                new GetGroupInfoByHidTask(requestQueue, groupId, new TaskCallback<GroupInfoDTO>() {
                    @Override
                    public void success(GroupInfoDTO result) {
                        if (!dialogCancelled && result != null) {
                            groupInfo = result;
                            showGroupInfo(groupInfo);
                        }
                        // The isFinishing check keeps dismissDialog from running while the
                        // activity is closing. onDestroy makes its own dismiss attempt.
                        if (!isFinishing()) {
                            dismissDialog(LOADING_DIALOG_ID);
                        }
                    }

                    @Override
                    public void fail(GroupInfoDTO result) {
                        // A failed load dismisses the dialog but shows no error, so the fields
                        // stay blank and the update button does nothing.
                        if (!isFinishing()) {
                            dismissDialog(LOADING_DIALOG_ID);
                        }
                    }
                });
            }
        }else{
            ToastUtil.show(getResources().getString(R.string.str_no_network));
        }
    }

    private void showGroupInfo(GroupInfoDTO groupInfo) {
        if (groupInfo != null){
            String groupName = groupInfo.getDashaName();
            String destination = groupInfo.getGroupName();
            // Missing names are shown as empty text.
            if (groupName == null) {
                groupName = "";
            }
            if (destination == null) {
                destination = "";
            }
            destinationView.setText(groupName);
            groupNameView.setText(destination);

            String f1 = groupInfo.getF1();
            String f2 = groupInfo.getF2();

            String building = groupInfo.getJihao();
            String unit = groupInfo.getDanyuan();
            String floor = groupInfo.getFloor();

            // Building, unit and floor are each a comma-separated option string. An empty or null
            // string hides that spinner and its suffix, and if all three are empty the whole
            // section and its separator are hidden.
            boolean hasBuilding = true, hasUnit = true, hasFloor = true;
            if (TextUtils.isEmpty(building)) {
                hasBuilding = false;
            }
            if (TextUtils.isEmpty(unit)) {
                hasUnit = false;
            }
            if (TextUtils.isEmpty(floor)) {
                hasFloor = false;
            }
            if (!hasBuilding && !hasUnit && !hasFloor) {
                floorSeparatorView.setVisibility(View.GONE);
                floorInfoLayout.setVisibility(View.GONE);
            } else {
                floorSeparatorView.setVisibility(View.VISIBLE);
                floorInfoLayout.setVisibility(View.VISIBLE);
                if (hasBuilding) {
                    buildingSpinner.setVisibility(View.VISIBLE);
                    buildingSuffixView.setVisibility(View.VISIBLE);
                    buildingSuffixView.setText(StringUtil.normalize(f1));
                    // Clearing first keeps a repeated call from stacking old entries under the new
                    // ones.
                    buildingAdapter.clear();
                    List<String> items =  new ArrayList<String>();
                    // "?" is a placeholder in position 0 and is selected by default. onClick
                    // rejects it, so the user must choose a real value. For example, "1,2,3"
                    // produces the items "?", "1", "2" and "3".
                    items.add("?");
                    // String.split drops trailing empty strings, so "1,2," gives the same options
                    // as "1,2".
                    items.addAll(Arrays.asList(building.split(",")));
                    buildingAdapter.addAll(items);
                } else {
                    // A hidden spinner's adapter is left unchanged. On the first load it is still
                    // empty, so onClick sends no value for that field.
                    buildingSpinner.setVisibility(View.GONE);
                    buildingSuffixView.setVisibility(View.GONE);
                }

                if (hasUnit) {
                    unitSpinner.setVisibility(View.VISIBLE);
                    unitSuffixView.setVisibility(View.VISIBLE);
                    unitSuffixView.setText(StringUtil.normalize(f2));
                    unitAdapter.clear();
                    List<String> items =  new ArrayList<String>();
                    items.add("?");
                    items.addAll(Arrays.asList(unit.split(",")));
                    unitAdapter.addAll(items);
                } else {
                    unitSpinner.setVisibility(View.GONE);
                    unitSuffixView.setVisibility(View.GONE);
                }
                if (hasFloor) {
                    floorSpinner.setVisibility(View.VISIBLE);
                    floorSuffixView.setVisibility(View.VISIBLE);
                    floorAdapter.clear();
                    List<String> items =  new ArrayList<String>();
                    items.add("?");
                    items.addAll(Arrays.asList(floor.split(",")));
                    floorAdapter.addAll(items);
                } else {
                    floorSpinner.setVisibility(View.GONE);
                    floorSuffixView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_switch_my_group, menu);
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
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The dialog can be cancelled by a touch outside it. Cancelling only sets dialogCancelled
        // and does not stop the request in progress.
        if (id == LOADING_DIALOG_ID){
            dialog = new ProgressDialog(this);
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setMessage("加载中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogCancelled = true;
                }
            });
        }else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissDialog throws IllegalArgumentException when the dialog was never shown, for
        // example when offline or when groupId is 0. The catch absorbs that case.
        try {
            dismissDialog(LOADING_DIALOG_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_update:
                // The user record comes from the local cache by the session user id. If that
                // record or groupInfo is missing, the click does nothing.
                final UserInfoDTO userInfo = UserInfoDao.getInstance().getById(userManager.getUserId());
                if (userInfo != null && groupInfo != null) {
                    String tname = userInfo.getTname();
                    final String phone = userInfo.getPhone();
                    final String uname = userInfo.getUname();

                    String building = null;
                    // Each of the three spinners is checked the same way. If it has entries, its
                    // selection is read, and "?" shows a prompt toast and returns before any
                    // request is made. The empty catch swallows errors from reading the selection
                    // and leaves the value null.
                    try {
                        if (buildingSpinner.getCount() > 0){
                            building = buildingSpinner.getSelectedItem().toString().trim();
                            if ("?".equals(building)){
                                ToastUtil.show("请选择大厦信息");
                                return;
                            }
                        }
                    }catch (Exception e){

                    }
                    String unit = null;
                    try {
                        if (unitSpinner.getCount() > 0){
                            unit = unitSpinner.getSelectedItem().toString().trim();
                            if ("?".equals(unit)){
                                ToastUtil.show("请选择单元信息");
                                return;
                            }
                        }
                    }catch (Exception e){

                    }
                    String floor = null;
                    try {
                        if (floorSpinner.getCount() > 0){
                            floor = floorSpinner.getSelectedItem().toString().trim();
                            if ("?".equals(floor)){
                                ToastUtil.show("请选择楼层信息");
                                return;
                            }
                        }
                    }catch (Exception e){

                    }
                    // The room is free text taken from the edit box.
                    String room = roomEdit.getText().toString().trim();

                    // The map is final so that the success callback can read back exactly the
                    // values that were sent. Every text value passes through StringUtil.normalize.
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("user_id", userInfo.getId() + "");
                    map.put("host_id", groupId + "");
                    map.put("tname", StringUtil.normalize(tname));
                    map.put("phone", StringUtil.normalize(phone));
                    map.put("building", StringUtil.normalize("?".equals(building) ? "" : building));
                    map.put("unit", StringUtil.normalize("?".equals(unit) ? "" : unit));
                    map.put("floor", StringUtil.normalize("?".equals(floor) ? "" : floor));
                    map.put("address", StringUtil.normalize(room));

                    if (NetworkUtil.isNetworkAvailable()) {
                        // ChangeUserInfoTask takes the request queue, which comes from
                        // BaseActivity, together with the map. The result arrives on success or
                        // fail.
                        new ChangeUserInfoTask(requestQueue, map, new TaskCallback<ChangeUserInfoTask.ResDTO>() {
                            @Override
                            public void success(ChangeUserInfoTask.ResDTO result) {
                                // The update counts as successful only when the result number is
                                // 200 and the response result equals "ok", ignoring case. Every
                                // other case shows a failure toast and keeps the screen open for
                                // another try.
                                if (result != null && result.getResultNum() == 200) {
                                    if ("ok".equalsIgnoreCase(result.getResponse().getResult())) {
                                        String tname = map.get("tname");
                                        String mapPhone = map.get("phone");
                                        String building = map.get("building");
                                        String unit = map.get("unit");
                                        String floor = map.get("floor");
                                        String room = map.get("address");
                                        String hostId = map.get("host_id");

                                        // host_id holds the string form of groupId, so it parses
                                        // back to the same long. The cached user record is given
                                        // the values that were sent.
                                        userInfo.setHid(Long.parseLong(hostId));
                                        userInfo.setTname(tname);
                                        userInfo.setPhone(phone);
                                        userInfo.setJihao(building);
                                        userInfo.setDanyuan(unit);
                                        userInfo.setFloor(floor);
                                        userInfo.setRoom(room);

                                        // Both records are written to the caches before the
                                        // updateUserInfo event is posted. The user record is then
                                        // written again with update, and the activity finishes.
                                        UserInfoDao.getInstance().insert(userInfo);
                                        GroupInfoDao.getInstance().insert(groupInfo);

                                        EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, userInfo);
                                        UserInfoDao.getInstance().update(userInfo);
                                        finish();
                                    } else {
                                        ToastUtil.show("更新失败");
                                    }
                                }else {
                                    ToastUtil.show("更新失败");
                                }
                            }

                            @Override
                            public void fail(ChangeUserInfoTask.ResDTO result) {
                                // A transport failure only shows a toast, and the user can press
                                // update again.
                                ToastUtil.show("更新失败");
                            }
                        });
                    } else {
                        ToastUtil.show(getString(R.string.str_no_network));
                    }
                }


                break;
        }
    }

}

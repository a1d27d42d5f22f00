/*
 * Collects a user's phone, name and room, plus a building, unit and floor chosen from lists built
 * from the current group's info, and submits them to the server. onCreate binds views, wires click
 * listeners, reads the cached user and requests the group info that fills the spinners. onResume
 * swaps the phone and SMS-code inputs for a read-only phone label once a user id is stored. On
 * submit, a logged-in user's details are saved directly. Otherwise the SMS code is verified first,
 * then the phone is looked up and either saved against the found user or registered as a new one.
 * The userInfo field links these steps, because saveUserInfo takes its user id from it.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.ArgsRunnable;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.ChangeUserInfoTask;
import com.lorrivia.xiaozufan.task.CheckCodeTask;
import com.lorrivia.xiaozufan.task.GetCheckCodeTask;
import com.lorrivia.xiaozufan.task.GetGroupInfoByHidTask;
import com.lorrivia.xiaozufan.task.GetUserInfoTask;
import com.lorrivia.xiaozufan.task.RegisterTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the click listener for the check-code button, the submit button and the login and register
 * links, all dispatched through onClick by view id.
 */
public class AddDestinationActivity extends BaseActivity implements View.OnClickListener{
    private EditText phoneInput;
    private TextView phoneLabel, loginText, registerText;
    private View phoneCodeSeparator, checkCodeLayout, loginRegisterLayout,
            floorSeparator, floorInfoLayout,
            addButton;
    /**
     * Read only when no user is logged in, since onResume hides its layout otherwise.
     */
    EditText checkCodeInput;
    TextView getCheckCodeButton;
    private EditText nameInput;
    private TextView addressText;
    private Spinner buildingSpinner, unitSpinner, floorSpinner;
    private TextView buildingSuffix, unitSuffix, floorSuffix;
    private EditText roomInput;

    private ArrayAdapter<String> buildingAdapter, unitAdapter, floorAdapter;
    /**
     * Stays null until the group request succeeds, and it is not set after the activity is
     * destroyed.
     */
    GroupInfoDTO groupInfo;
    /**
     * Filled from the local cache in setupAdapters or onResume, or from the server in
     * fetchUserAndSave; fillGroupInfo uses it to preselect spinner items and saveUserInfo uses it
     * for the user id.
     */
    UserInfoDTO userInfo;
    private EventHandler.Event[] events;
    private EventHandler eventHandler;
    /**
     * Posts the once-a-second countdown updates of the check-code button on the main thread.
     */
    private Handler handler = new Handler();
    UserSession prefs =  UserSession.getInstance();
    /**
     * Set in onDestroy so a group response arriving later does not fill views of a closed screen.
     */
    boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, because every findViewById call depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_destination);
        setHomeAsUpEnabled(true);
        bindViews();
        // Besides the adapters, this also wires listeners, reads the cached user, starts the group
        // request and registers the event handler, so the spinners must exist before the group
        // response fills them.
        setupAdapters();
    }

    private void bindViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        phoneLabel = (TextView) findViewById(R.id.tv_phone);
        checkCodeLayout = findViewById(R.id.ll_check_code);
        checkCodeInput = (EditText) findViewById(R.id.et_check_code);
        getCheckCodeButton = (TextView) findViewById(R.id.bt_get_check_code);
        nameInput = (EditText) findViewById(R.id.et_name);
        addressText = (TextView) findViewById(R.id.tv_address);
        floorSeparator = findViewById(R.id.v_floor_separate);
        floorInfoLayout = findViewById(R.id.ll_floor_info);
        buildingSpinner = (Spinner) findViewById(R.id.sp_building);
        buildingSuffix = (TextView) findViewById(R.id.tv_suffix_building);
        unitSpinner = (Spinner) findViewById(R.id.sp_unit);
        unitSuffix = (TextView) findViewById(R.id.tv_suffix_unit);
        floorSpinner = (Spinner) findViewById(R.id.sp_floor);
        floorSuffix = (TextView) findViewById(R.id.tv_suffix_floor);
        roomInput = (EditText) findViewById(R.id.et_room);
        addButton = findViewById(R.id.bt_add_destination);
        loginRegisterLayout = findViewById(R.id.ll_login_register);
        loginText = (TextView) findViewById(R.id.tv_login);
        registerText = (TextView) findViewById(R.id.tv_register);
        phoneCodeSeparator = findViewById(R.id.v_separate_phone_code);
    }

    /**
     * Each spinner starts with an empty list and is filled later by fillGroupInfo. The user is
     * read from the cache before loadGroupInfo runs, so fillGroupInfo can preselect that user's
     * building, unit and floor.
     */
    private void setupAdapters() {
        getCheckCodeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        registerText.setOnClickListener(this);

        buildingAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        buildingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        buildingSpinner.setAdapter(buildingAdapter);
        unitAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);
        floorAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorSpinner.setAdapter(floorAdapter);

        // A user id of 0 or less means nobody is logged in, so userInfo stays null here.
        long userId = prefs.getUserId();
        if(userId > 0){
            userInfo = UserInfoDao.getInstance().getById(userId);
        }
        loadGroupInfo();

        // An addAddress event whose first argument is "finish" closes this screen. Other
        // arguments, or no arguments, are ignored.
        eventHandler = new EventHandler() {
            @Override
            public void addAddress(Object... args) {
                if(args != null && args.length > 0 && "finish".equals(args[0])){
                    finish();
                }
            }
        };
        events = new EventHandler.Event[]{
                EventHandler.Event.addAddress
        };
        // Registered with the same array and handler instance that onDestroy passes to
        // removeEventHandler.
        EventHandler.addEventHandler(events, eventHandler);
    }

    /**
     * Requests the group whose id is stored in the session and hands the result to fillGroupInfo.
     * With no network it only shows a toast. With a group id of 0 or less it does nothing and no
     * loading dialog is shown.
     */
    private void loadGroupInfo(){
        long hostId = UserSession.getInstance().getGroupId();
        if(NetworkUtil.isNetworkAvailable()){
            if(hostId > 0){
                showLoading("加载中...");
                new GetGroupInfoByHidTask(requestQueue, hostId, new TaskCallback<GroupInfoDTO>() {
                    @Override
                    public void success(GroupInfoDTO dto) {
                        // A null result or a destroyed activity leaves the form unchanged, but the
                        // loading dialog is dismissed in every case.
                        if(!finished && dto != null){
                            AddDestinationActivity.this.groupInfo = dto;
                            fillGroupInfo(dto);
                        }
                        dismissLoading();
                    }

                    @Override
                    public void fail(GroupInfoDTO dto) {
                        dismissLoading();
                    }
                });
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.str_no_network));
        }
    }

    /**
     * Lets onResume apply the logged-in layout only once. onClick sets it back to true before
     * opening login or register, so returning from those screens re-reads the user.
     */
    private boolean shouldLoadUser = true;
    @Override
    protected void onResume() {
        super.onResume();
        long userId = prefs.getUserId();
        // The phone can't be edited while logged in. It is shown in phoneLabel, which the submit
        // branch then reads in place of phoneInput.
        if(userId > 0 && shouldLoadUser){
            shouldLoadUser = false;
            phoneInput.setVisibility(View.GONE);
            checkCodeLayout.setVisibility(View.GONE);
            loginRegisterLayout.setVisibility(View.GONE);
            phoneCodeSeparator.setVisibility(View.GONE);
            phoneLabel.setVisibility(View.VISIBLE);
            // Needed when the user logged in on another screen after onCreate, since userInfo was
            // read before that.
            if(userInfo == null){
                userInfo = UserInfoDao.getInstance().getById(userId);
            }
            if(userInfo != null){
                phoneLabel.setText(userInfo.getPhone());
                nameInput.setText(userInfo.getTname());
                roomInput.setText(userInfo.getRoom());
                // Puts the cursor after the prefilled name.
                nameInput.setSelection(nameInput.getText().length());
            }
        }
    }

    /**
     * Shows the address from getDashaName, or an empty string if it is null. It then builds the
     * building, unit and floor spinners from comma-separated lists, hiding each spinner whose list
     * is empty. The whole floor section is hidden when all three lists are empty.
     */
    private void fillGroupInfo(GroupInfoDTO groupInfo) {
        if(groupInfo != null) {
            String address = groupInfo.getDashaName();
            if (address == null) {
                address = "";
            }
            addressText.setText(address);

            final String buildingLabel = groupInfo.getF1();
            final String unitLabel = groupInfo.getF2();
            final String buildings = groupInfo.getJihao();
            final String units = groupInfo.getDanyuan();
            final String floors = groupInfo.getFloor();

            boolean noBuilding, noUnit, noFloor;
            noBuilding = TextUtils.isEmpty(buildings);
            noUnit = TextUtils.isEmpty(units);
            noFloor = TextUtils.isEmpty(floors);
            // Any one non-empty list is enough to show the section. The empty ones are hidden
            // inside it individually.
            if(!noBuilding || !noUnit || !noFloor){
                floorSeparator.setVisibility(View.VISIBLE);
                floorInfoLayout.setVisibility(View.VISIBLE);
                if(noBuilding){
                    buildingSpinner.setVisibility(View.GONE);
                    buildingSuffix.setVisibility(View.GONE);
                } else {
                    buildingSpinner.setVisibility(View.VISIBLE);
                    buildingSuffix.setVisibility(View.VISIBLE);
                    buildingSuffix.setText(FormatUtils.emptyIfNull(buildingLabel));

                    // clear comes first so a second response does not append duplicates.
                    buildingAdapter.clear();
                    List<String> items = new ArrayList<String>();
                    // Index 0 is a "?" placeholder that onClick rejects as "not chosen". For
                    // example, "1,2,3" becomes ["?", "1", "2", "3"], so the user has to pick a
                    // real entry. The split does not trim, so the entries keep any spaces from the
                    // server string.
                    items.add("?");
                    items.addAll(Arrays.asList(buildings.split(",")));
                    buildingAdapter.addAll(items);
                }
                if(noUnit){
                    unitSpinner.setVisibility(View.GONE);
                    unitSuffix.setVisibility(View.GONE);
                }else {
                    unitSpinner.setVisibility(View.VISIBLE);
                    unitSuffix.setVisibility(View.VISIBLE);
                    unitSuffix.setText(FormatUtils.emptyIfNull(unitLabel));

                    unitAdapter.clear();
                    List<String> items = new ArrayList<String>();
                    items.add("?");
                    items.addAll(Arrays.asList(units.split(",")));
                    unitAdapter.addAll(items);
                }
                if(noFloor){
                    floorSpinner.setVisibility(View.GONE);
                    floorSuffix.setVisibility(View.GONE);
                }else {
                    floorSpinner.setVisibility(View.VISIBLE);
                    floorSuffix.setVisibility(View.VISIBLE);
                    // Unlike the building and unit spinners, the floor suffix gets no label text
                    // here.
                    floorAdapter.clear();
                    List<String> items = new ArrayList<String>();
                    items.add("?");
                    items.addAll(Arrays.asList(floors.split(",")));
                    floorAdapter.addAll(items);
                }
                // Preselects the user's saved values. getPosition returns -1 for a missing item,
                // so the check i > 0 skips both missing values and the placeholder at index 0. For
                // example, a saved building "2" in ["?", "1", "2"] selects index 2.
                if(userInfo != null) {
                    String building = userInfo.getJihao();
                    String unit = userInfo.getDanyuan();
                    String floor = userInfo.getFloor();
                    if(!TextUtils.isEmpty(building)){
                        int i = buildingAdapter.getPosition(building);
                        if(i > 0){
                            buildingSpinner.setSelection(i);
                        }
                    }
                    if(!TextUtils.isEmpty(unit)){
                        int i = unitAdapter.getPosition(unit);
                        if(i > 0){
                            unitSpinner.setSelection(i);
                        }
                    }
                    if(!TextUtils.isEmpty(floor)){
                        int i = floorAdapter.getPosition(floor);
                        if(i > 0){
                            floorSpinner.setSelection(i);
                        }
                    }
                }
            }else {
                floorSeparator.setVisibility(View.GONE);
                floorInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_destination, menu);
        return true;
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

    private void showLoading(String message){
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment.newInstance(message).show(fm, "dialog_loading");
    }
    /**
     * Finds the dialog through the "dialog_loading" tag used by showLoading. It does nothing if no
     * dialog is showing, so callbacks may call it more than once.
     */
    final void dismissLoading(){
        DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if(f != null){
            f.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The flag and the removals stop later events, group responses and countdown ticks from
        // acting on this destroyed activity.
        super.onDestroy();
        finished = true;
        EventHandler.removeEventHandler(events, eventHandler);
        handler.removeCallbacks(checkCodeTimer);
    }

    /**
     * Countdown tick. args[0] must hold the send time as a Long, which refreshCheckCodeButton sets
     * with setArgs before every post.
     */
    private ArgsRunnable checkCodeTimer = new ArgsRunnable() {

        @Override
        public void doSomething() {
            refreshCheckCodeButton((Long)args[0]);
        }
    };

    /**
     * Returns true while fewer than 60 seconds have passed since time. In that case it disables
     * the button, shows the remaining seconds and posts itself again after one second with the
     * same start time. Once 60 seconds have passed, it re-enables the button and returns false.
     */
    private boolean refreshCheckCodeButton(long time) {
        boolean needWait = false;
        long now = new Date().getTime();
        if (now - time >= 60 * 1000) {
            getCheckCodeButton.setText("获取验证码");
            getCheckCodeButton.setClickable(true);
            getCheckCodeButton.setTextColor(getResources().getColor(R.color.red_normal));
        } else {
            // Integer division floors the elapsed seconds. For example, 20,500 ms elapsed gives 60
            // - 20 = 40 seconds shown, formatted with the space flag and width 2.
            getCheckCodeButton.setText(String.format("%1$ 2d", (60 - (now - time) / 1000)) + "s后重新获取");
            getCheckCodeButton.setClickable(false);
            checkCodeTimer.setArgs(time);
            handler.postDelayed(checkCodeTimer, 1000);
            getCheckCodeButton.setTextColor(getResources().getColor(R.color.gray_check_code));
            needWait = true;
        }
        return needWait;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        // The phone is read on every click, but only the check-code and not-logged-in submit paths
        // use this value.
        final String phone = phoneInput.getText().toString();
        switch(vId){
            case R.id.bt_get_check_code://获取验证码
                if(FormatUtils.isPhoneNumber(phone)){
                    //检查倒计时
                    boolean needWait = refreshCheckCodeButton(prefs.getSmsSendTime(phone));
                    if(needWait){
                        break;
                    }
                    if(NetworkUtil.isNetworkAvailable()){
                        // Disabled during the request to stop repeated taps. Success restarts the
                        // countdown from now, which disables the button again for 60 seconds,
                        // while failure makes it tappable at once.
                        getCheckCodeButton.setClickable(false);
                        new GetCheckCodeTask(requestQueue, phone, new TaskCallback<GetCheckCodeTask.ResCodeDTO>() {
                            @Override
                            public void success(GetCheckCodeTask.ResCodeDTO dto) {
                                getCheckCodeButton.setClickable(true);
                                checkCodeInput.setText("");
                                refreshCheckCodeButton(new Date().getTime());
                            }

                            @Override
                            public void fail(GetCheckCodeTask.ResCodeDTO dto) {
                                getCheckCodeButton.setClickable(true);
                            }
                        });
                    }else {
                        ToastUtil.show(getString(R.string.str_no_network));
                    }
                } else {
                    ToastUtil.show("手机号格式不正确");
                }
                break;
            case R.id.bt_add_destination://提交
                // Validation runs in this order: network, phone (only when not logged in), check
                // code (only when userId is 0), then name. Each failure shows a toast and breaks
                // out of the switch without sending anything.
                long userId = prefs.getUserId();
                if(!NetworkUtil.isNetworkAvailable()){
                    ToastUtil.show(getResources().getString(R.string.str_no_network));
                    break;
                }
                if(!FormatUtils.isPhoneNumber(phone) && userId <= 0){
                    ToastUtil.show("手机号格式不正确");
                    break;
                }
                String trimPhone =  "";
                if(userId > 0){
                    trimPhone = phoneLabel.getText().toString().trim();
                }else{
                    trimPhone = phone;
                }
                String checkCode = checkCodeInput.getText().toString();
                String name = nameInput.getText().toString().trim();
                if(TextUtils.isEmpty(checkCode) && userId == 0){
                    ToastUtil.show("验证码不能为空");
                    break;
                }
                // The name must pass isChineseName and be 2 to 5 characters after trimming. For
                // example, a 6-character name passes the first check but fails the length check.
                if(!FormatUtils.isChineseName(name)){
                    ToastUtil.show("姓名格式错误");
                    break;
                }
                int nameLength = name.length();
                if(nameLength < 2 || nameLength > 5){
                    ToastUtil.show("姓名只能是2到5个字符");
                    break;
                }
                String room = roomInput.getText().toString().trim();
                String building = null, unit = null, floor = null;
                final Map<String, String> params = new HashMap<>();
                params.put("phone", trimPhone);
                params.put("name", name);
                // The name is sent under both the "name" key and the "tname" key.
                params.put("tname", name);
                params.put("host_id", ""+prefs.getGroupId());
                try {
                    // A count of 0 means fillGroupInfo never filled this spinner, so the value
                    // stays null. Selecting the "?" placeholder shows a toast, and the break
                    // inside the try still leaves the whole switch, so nothing is submitted.
                    if (buildingSpinner.getCount() > 0) {
                        building = buildingSpinner.getSelectedItem().toString().trim();
                        if ("?".equals(building)) {
                            ToastUtil.show("请选择大厦信息");
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    if (unitSpinner.getCount() > 0) {
                        unit = unitSpinner.getSelectedItem().toString().trim();
                        if ("?".equals(unit)) {
                            ToastUtil.show("请选择单元信息");
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    if (floorSpinner.getCount() > 0) {
                        floor = floorSpinner.getSelectedItem().toString().trim();
                        if ("?".equals(floor)) {
                            ToastUtil.show("请选择楼层信息");
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                // A null spinner value reaches emptyIfNull, and "?" is mapped to an empty string.
                // The room is sent under the "address" key.
                params.put("building", FormatUtils.emptyIfNull("?".equals(building)?"":building));
                params.put("unit", FormatUtils.emptyIfNull("?".equals(unit)?"":unit));
                params.put("floor", FormatUtils.emptyIfNull("?".equals(floor)?"":floor));
                params.put("address", FormatUtils.emptyIfNull(room));
                showLoading("正在保存...");
                // A logged-in user skips code verification. Otherwise the code is verified first,
                // and only a result of 200 with a true response continues to the user lookup.
                if(userId > 0){
                    saveUserInfo(params);
                }else {
                    final String fPhone = trimPhone;
                    new CheckCodeTask(requestQueue, phone, checkCode, new TaskCallback<CheckCodeTask.ResDTO>() {
                        @Override
                        public void success(CheckCodeTask.ResDTO dto) {
                            if (dto != null) {
                                int resultNum = dto.getResultNum();
                                if (resultNum == 200 && dto.getResponse()) {//验证成功
                                    fetchUserAndSave(fPhone, params);
                                } else {
                                    dismissLoading();
                                    String errMsg = dto.getResultMessage();
                                    // Result number 44004 gets a fixed message in place of the
                                    // server's text. Any other failure shows the server's result
                                    // message.
                                    if (resultNum == 44004) {
                                        errMsg = "验证码错误";
                                    }
                                    ToastUtil.show(errMsg);
                                }
                            }
                        }

                        @Override
                        public void fail(CheckCodeTask.ResDTO dto) {
                            dismissLoading();
                        }
                    });
                }
                break;
            case R.id.tv_login:
                startActivity(new Intent(context, LoginActivity.class));
                // Set so that onResume re-reads the session after the login screen returns.
                shouldLoadUser = true;
                break;
            case R.id.tv_register:
                startActivity(new Intent(context, RegisterInputPhoneActivity.class));//注册
                shouldLoadUser = true;
                break;
        }
    }

    /**
     * Looks up an account by the verified phone. If one is found, it becomes userInfo and its id
     * is used by saveUserInfo. If the result is not 200, or has no user, the same params are sent
     * to registration. A failed request only dismisses the loading dialog.
     */
    final void fetchUserAndSave(String phone, final Map<String, String> params){
        GetUserInfoTask.findByPhone(requestQueue, phone, new TaskCallback<GetUserInfoTask.ResUserInfoDTO>() {
            @Override
            public void success(GetUserInfoTask.ResUserInfoDTO dto) {
                if(dto != null){
                    if(dto.getResultNum() == 200 && dto.getResponse() != null && dto.getResponse().getUser() != null){
                        userInfo = dto.getResponse().getUser();
                        saveUserInfo(params);
                    } else {
                        submitRegister(params);
                    }
                }
            }

            @Override
            public void fail(GetUserInfoTask.ResUserInfoDTO dto) {
                dismissLoading();
            }
        });
    }

    /**
     * Chains three requests: register, fetch the new user by the returned id, then fetch that
     * user's group by getHid. Only when all three succeed does it store the user id and login
     * state 1 in the session, cache the user and group, save the group id and name, notify
     * updateUserInfo and close the screen. Each failure branch dismisses the loading dialog.
     */
    private void submitRegister(final Map<String, String> params) {
        new RegisterTask(requestQueue, params, new TaskCallback<RegisterTask.ResUserIdDTO>() {
            @Override
            public void success(RegisterTask.ResUserIdDTO dto) {
                if(dto != null){
                    if(dto.getResultNum() == 200){
                        // This toast appears once registration returns 200, before the later steps
                        // have run.
                        ToastUtil.show("保存成功");
                        GetUserInfoTask.findByUserId(requestQueue, dto.getResponse().getUserId(), new TaskCallback<GetUserInfoTask.ResUserInfoDTO>() {
                            @Override
                            public void success(GetUserInfoTask.ResUserInfoDTO dto) {
                                if(dto != null){
                                    if(dto.getResultNum() == 200 && dto.getResponse() != null && dto.getResponse().getUser() != null){
                                        final UserInfoDTO user = dto.getResponse().getUser();
                                        UserSession.getInstance().setUserId(user.getId());
                                        UserSession.getInstance().setLoginState(1);
                                        UserInfoDao.getInstance().insert(user);
                                        new GetGroupInfoByHidTask(requestQueue, user.getHid(), new TaskCallback<GroupInfoDTO>() {
                                            @Override
                                            public void success(GroupInfoDTO dto) {
                                                dismissLoading();
                                                if(dto != null){
                                                    GroupInfoDao.getInstance().insert(dto);
                                                    prefs.setGroupId(dto.getId());
                                                    prefs.setGroupName(dto.getGroupName());
                                                    EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, user);
                                                    finish();
                                                }
                                            }
                                            @Override
                                            public void fail(GroupInfoDTO dto) {
                                                dismissLoading();
                                            }
                                        });
                                    } else {
                                        dismissLoading();
                                    }
                                }
                            }

                            @Override
                            public void fail(GetUserInfoTask.ResUserInfoDTO dto) {
                                dismissLoading();
                            }
                        });
                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
            }
            @Override
            public void fail(RegisterTask.ResUserIdDTO dto) {
                dismissLoading();
            }

        });
    }

    /**
     * Adds user_id to the shared params map, using userInfo's id when it is set and the session's
     * user id otherwise. It then sends the map with ChangeUserInfoTask, whose result goes to
     * AddDestinationSaveCallback along with this activity and the params.
     */
    final void saveUserInfo(Map<String, String> params){
        params.put("user_id", ""+(userInfo != null ? userInfo.getId() : prefs.getUserId()));
        new ChangeUserInfoTask(requestQueue, params, new AddDestinationSaveCallback(this, params));
    }
}

/*
 * Handles the server's reply to the save request made from AddDestinationActivity. On a 200 result
 * whose inner result reads ok, it copies the submitted form values from params into the activity's
 * userInfo and attaches the user to the activity's groupInfo. It then marks the session as logged
 * in for that user, stores both records through the local DAOs, broadcasts updateUserInfo and
 * closes the activity. The loading dialog is dismissed first in both the success and fail
 * callbacks.
 */
package com.lorrivia.xiaozufan.activity;

import android.text.TextUtils;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.task.ChangeUserInfoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.Map;

class AddDestinationSaveCallback implements TaskCallback<ChangeUserInfoTask.ResDTO> {
    final AddDestinationActivity activity;
    /**
     * Form values keyed tname, phone, building, unit, floor, address and uname; they are applied
     * locally only after the server accepts them.
     */
    final Map<String, String> params;

    AddDestinationSaveCallback(AddDestinationActivity activity, Map<String, String> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void success(ChangeUserInfoTask.ResDTO result) {
        activity.dismissLoading();
        // A 200 code alone is not enough: the inner result must also read ok. A 200 without ok
        // leaves the screen open with no toast, while any other code or a null reply shows the
        // failure toast.
        if (result != null && result.getResultNum() == 200) {
            if ("ok".equalsIgnoreCase(result.getResponse().getResult())) {
                ToastUtil.show("保存成功");
                String userName = params.get("tname");
                String phone = params.get("phone");
                String jihao = params.get("building");
                String danyuan = params.get("unit");
                String louceng = params.get("floor");
                String fangjian = params.get("address");
                String uname = params.get("uname");
                if (activity.userInfo != null) {
                    activity.userInfo.setTname(userName);
                    activity.userInfo.setPhone(phone);
                    activity.userInfo.setJihao(jihao);
                    activity.userInfo.setDanyuan(danyuan);
                    activity.userInfo.setFloor(louceng);
                    activity.userInfo.setRoom(fangjian);
                    // An empty uname leaves the existing account name untouched, so a form without
                    // that field does not wipe it.
                    if (!TextUtils.isEmpty(uname))
                        activity.userInfo.setUname(uname);
                    // hid is set to the chosen group's id, so later GroupInfoDao.getById(hid)
                    // lookups resolve to this group.
                    activity.userInfo.setHid(activity.groupInfo.getId());
                    // The session is switched to this user before the event fires, so anything
                    // reacting to the event reads the new user id.
                    UserSession.getInstance().setUserId(activity.userInfo.getId());
                    UserSession.getInstance().setLoginState(1);
                    UserInfoDao.getInstance().insert(activity.userInfo);
                    GroupInfoDao.getInstance().insert(activity.groupInfo);
                    EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, activity.userInfo);
                    UserInfoDao.getInstance().update(activity.userInfo);
                }
                // The activity finishes whenever the server said ok, even if userInfo was null and
                // nothing was stored.
                activity.finish();
            }

        } else {
            ToastUtil.show("保存失败");
        }
    }

    @Override
    public void fail(ChangeUserInfoTask.ResDTO result) {
        // A failed request only clears the dialog; the screen and its form stay as they were.
        activity.dismissLoading();
    }
}

/*
 * Turns a login reply into a call on the task's callback. The body is parsed twice: first as
 * BaseResDTO to check the result code, then, only for 200, as the full user-info type. Any other
 * code builds an empty ResUserInfoDTO from the base result.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.Response;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;

/**
 * Response listener
 */
class LoginResponseListener implements Response.Listener<String> {

    final LoginTask loginTask;

    LoginResponseListener(LoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void onResponse(String response) {
        try {
            BaseResDTO baseRes = JsonParser.fromJson(response, BaseResDTO.class);
            GetUserInfoTask.ResUserInfoDTO ret;
            if (baseRes != null && baseRes.getResultNum() == 200) {
                ret = JsonParser.fromJson(response, GetUserInfoTask.ResUserInfoDTO.class);
            } else {
                ret = new GetUserInfoTask.ResUserInfoDTO();
                ret.init(baseRes);
            }
            // 登录回调
            if (loginTask.callback != null) {
                // The user stays null when the reply had no payload, so for example a non-200 code
                // still calls success, but with null.
                UserInfoDTO userInfo = (ret == null || ret.getResponse() == null) ? null : ret.getResponse().getUser();
                loginTask.callback.success(userInfo);
            }
        } catch (Exception e) {
            // Any exception thrown while parsing or in the success callback turns into fail(null).
            e.printStackTrace();
            // 登录回调
            if (loginTask.callback != null) {
                loginTask.callback.fail(null);
            }
        }
    }
}

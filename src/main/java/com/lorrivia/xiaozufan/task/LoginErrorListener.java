/*
 * Reports Volley failures of a login request to the task's callback.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorrivia.xiaozufan.common.ToastUtil;

/**
 * Error listener
 */
class LoginErrorListener implements Response.ErrorListener {

    final LoginTask loginTask;

    LoginErrorListener(LoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 登录回调
        if (loginTask.callback != null) {
            // Only connection loss and timeouts show a toast.
            if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                ToastUtil.show("请检查网络");
            }
            // Every error reaches fail(null). With no callback, nothing happens at all, not even
            // the toast.
            loginTask.callback.fail(null);
        }
    }
}

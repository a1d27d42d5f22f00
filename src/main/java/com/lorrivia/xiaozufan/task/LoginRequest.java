/*
 * Login request whose form parameters come from the owning LoginTask.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.Response;

import java.util.Map;

class LoginRequest extends ParamsRequest {

    final LoginTask loginTask;

    LoginRequest(LoginTask loginTask, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.loginTask = loginTask;
    }

    @Override//请求参数
    protected Map<String, String> getParams() {
        // The map is read when Volley asks for it, not at construction, so changes made to
        // loginTask.params before the request is sent are included.
        return loginTask.params;
    }

}

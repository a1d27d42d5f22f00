/*
 * Looks up one user's profile by phone number or by user id and passes the parsed result to a
 * TaskCallback. Both static factories sign the query string and call the private constructor,
 * which queues the request straight away with its own retry policy. A reply is checked for result
 * code 200 before full parsing. refresh chains two lookups: it fetches the user, caches and
 * announces the profile, then fetches and caches that user's group by hid.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;

public class GetUserInfoTask {
    private RequestQueue queue;
    TaskCallback<ResUserInfoDTO> callback;

    public static class ResUserInfoDTO extends BaseNormalResDTO<ResUserInfoDTO.UserDTO> {

        /**
         * Payload of a 200 reply, wrapping the single user profile.
         */
        public class UserDTO{
            private UserInfoDTO user;

            public UserInfoDTO getUser() {
                return user;
            }

        }

    }

    /**
     * Both factories return a task whose request is already queued.
     */
    public static GetUserInfoTask findByPhone(RequestQueue queue, String phone, TaskCallback<ResUserInfoDTO> callback){
        String date = AppContext.getRequestDate();
        String token = AppContext.getToken(date);
        String URL = ApiUrls.USER_INFO + "?phone=" + phone + "&token=" + token + "&request_date=" + date;
        return new GetUserInfoTask(queue, URL, callback);
    }

    public static GetUserInfoTask findByUserId(RequestQueue queue, long userId, TaskCallback<ResUserInfoDTO> callback){
        String date = AppContext.getRequestDate();
        String token = AppContext.getToken(date);
        String URL = ApiUrls.USER_INFO + "?user_id=" + userId + "&token=" + token + "&request_date=" + date;
        return new GetUserInfoTask(queue, URL, callback);
    }

    private GetUserInfoTask(RequestQueue queue, String URL, TaskCallback<ResUserInfoDTO> callback) {
        this.queue = queue;
        this.callback = callback;
        send(URL);
    }


    private void send(String URL) {
        StringRequest request = new ParamsRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    BaseResDTO baseRes = JsonParser.fromJson(response, BaseResDTO.class);
                    ResUserInfoDTO ret;
                    // For a non-200 code or a null header, an empty DTO filled by init still goes
                    // to success.
                    if(baseRes != null && baseRes.getResultNum() == 200){
                        ret = JsonParser.fromJson(response, ResUserInfoDTO.class);
                    }else{
                        ret = new ResUserInfoDTO();
                        ret.init(baseRes);
                    }
                    if(callback != null){
                        callback.success(ret);
                    }
                }catch(Exception e){
                    // Also reached when callback.success throws, since that call is inside the
                    // try.
                    e.printStackTrace();
                    if(callback != null){
                        callback.fail(null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof NoConnectionError || error instanceof TimeoutError){
                    ToastUtil.show("请检查网络");
                }
                if(callback != null){
                    callback.fail(null);
                }
            }
        });
        // This sets a 30-second initial timeout, up to 3 retries and a backoff multiplier of 1.
        // Volley grows the timeout by itself times the multiplier after each retry, so the four
        // attempts wait 30, 60, 120 and 240 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30*1000, 3, 1));
        queue.add(request);
    }

    public static void refresh(long userId){
        // Without a network the refresh is skipped silently: there is no request, cache write or
        // event.
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        // The app-wide queue, reused for the chained group lookup.
        final RequestQueue queue = AppContext.getInstance().getRequestQueue();
        GetUserInfoTask.findByUserId(queue, userId, new TaskCallback<ResUserInfoDTO>() {
            @Override
            public void success(ResUserInfoDTO dtoRes) {
                // Anything short of a 200 reply with a user object leaves both caches untouched
                // and raises no event.
                if (dtoRes != null && dtoRes.getResultNum() == 200 && dtoRes.getResponse() != null && dtoRes.getResponse().getUser() != null) {
                    UserInfoDTO userInfo = dtoRes.getResponse().getUser();
                    // The user is cached before updateUserInfo is raised, and the group lookup
                    // starts only after both.
                    UserInfoDao.getInstance().insert(userInfo);
                    EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, userInfo);

                    // The group is fetched by the new user's hid; a null result is not stored.
                    new GetGroupInfoByHidTask(queue, userInfo.getHid(),new TaskCallback<GroupInfoDTO>() {
                        @Override
                        public void success(GroupInfoDTO response) {
                            if (response != null) {
                                GroupInfoDao.getInstance().insert(response);
                            }
                        }

                        @Override
                        public void fail(GroupInfoDTO response) {

                        }
                    });

                }
            }

            // Failures of the user lookup are ignored, as are group lookup failures above, so
            // cached data stays as it was.
            @Override
            public void fail(ResUserInfoDTO res) {

            }
        });
    }
}

/*
 * Looks up a single team by its hid and hands the caller only the inner host object. The
 * constructor builds a query on GROUP_INFO_URL with an hid parameter and enqueues it straight
 * away. The keyword and location tasks use the same URL with different parameters. The reply is
 * read as BaseResDTO first, fully parsed as ResGroupDTO only for result number 200, then unwrapped
 * to response.host. Unlike the other tasks, the status object itself is not delivered, so callers
 * must handle a null argument to success. Parse errors and Volley errors go to fail(null).
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;

/**
 * 根据Hid查询团队信息
 *
 */
public class GetGroupInfoByHidTask {

    private RequestQueue requestQueue;
    /**
     * Typed to GroupInfoDTO rather than the response wrapper, so the result number never reaches
     * the caller.
     */
    TaskCallback<GroupInfoDTO> callback;

    public GetGroupInfoByHidTask(RequestQueue requestQueue, long hid, TaskCallback<GroupInfoDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        String request_date = AppContext.getRequestDate();
        String token = AppContext.getToken(request_date);
        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.GROUP_INFO_URL).append("?")
                .append("token=").append(token)
                .append("&request_date=").append(request_date)
                .append("&hid=" + hid);
        String url = builder.toString();
        sendRequest(url);
    }

    private void sendRequest(String url) {
        ParamsRequest p = new ParamsRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResGroupDTO  resDTO;
                try {
                    BaseResDTO baseDTO = JsonParser.fromJson(response, BaseResDTO.class);
                    if (baseDTO != null && baseDTO.getResultNum() == 200) {
                        resDTO = JsonParser.fromJson(response, ResGroupDTO.class);
                    } else {
                        resDTO = new ResGroupDTO();
                        resDTO.init(baseDTO);
                    }
                    if (callback != null) {
                        // Stays null when there is no parsed object or no response part, and
                        // success is still called with that null.
                        GroupInfoDTO groupInfoDTO = null;
                        if (resDTO != null && resDTO.getResponse() != null) {
                            groupInfoDTO = resDTO.getResponse().getHost();
                        }
                        callback.success(groupInfoDTO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.fail(null);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    // Only no-connection and timeout errors show a toast; all errors still end in
                    // fail(null).
                    ToastUtil.show("请检查网络");
                }
                if(callback!=null){
                    callback.fail(null);
                }
            }
        });
        requestQueue.add(p);
    }

    /**
     * The payload is the inner Group, whose single host field carries the GroupInfoDTO.
     */
    public class ResGroupDTO extends BaseNormalResDTO<ResGroupDTO.Group> {

        public class Group {
            private GroupInfoDTO host;

            public GroupInfoDTO getHost() {
                return host;
            }
        }
    }
}

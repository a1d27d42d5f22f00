/*
 * Finds teams near a longitude/latitude point and passes the result to a TaskCallback. The
 * constructor appends lng, lat and type=2 to the shared GROUP_INFO_URL and enqueues the request
 * immediately. The response is first checked as BaseResDTO. Only result number 200 leads to a full
 * parse into ResGroupByLocationDTO, whose payload nests Group, then Host, then a GroupTempDTO
 * list. Any other status yields an object initialised from the base fields. Both paths end in
 * success, while parse exceptions and Volley errors end in fail(null).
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
import com.lorrivia.xiaozufan.model.GroupTempDTO;

import java.util.List;

/**
 * 根据经纬度查询团队信息
 */
public class GetGroupInfoByLocationTask {

    private RequestQueue requestQueue;
    TaskCallback<ResGroupByLocationDTO> callback;

    public GetGroupInfoByLocationTask(RequestQueue requestQueue, double lng, double lat, TaskCallback<ResGroupByLocationDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        String request_date = AppContext.getRequestDate();
        String token = AppContext.getToken(request_date);
        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.GROUP_INFO_URL).append("?")
                .append("token=").append(token)
                .append("&request_date=").append(request_date)
                .append("&lng=" + lng)
                .append("&lat=" + lat)
                .append("&type=2");
        String url = builder.toString();
        sendRequest(url);
    }

    private void sendRequest(String url) {
        ParamsRequest p = new ParamsRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResGroupByLocationDTO resDTO;
                try {
                    BaseResDTO baseDTO = JsonParser.fromJson(response, BaseResDTO.class);
                    if (baseDTO != null && baseDTO.getResultNum() == 200) {
                        resDTO = JsonParser.fromJson(response, ResGroupByLocationDTO.class);
                    } else {
                        resDTO = new ResGroupByLocationDTO();
                        // Non-200 replies still reach success with the status in this object, so
                        // callers must check it before walking the nested payload.
                        resDTO.init(baseDTO);
                    }
                    if (callback != null) {
                        callback.success(resDTO);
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
     * The payload type is the file's own Group, so callers reach the teams through
     * getResponse().getHost().getData().
     */
    public class ResGroupByLocationDTO extends BaseNormalResDTO<Group> {

    }

    public class Group {
        private Host host;

        public Host getHost() {
            return host;
        }
    }

    /**
     * Only data has a getter; title and url have none in this class.
     */
    public class Host {
        private String title;
        private String url;
        private List<GroupTempDTO> data;

        public List<GroupTempDTO> getData() {
            return data;
        }
    }
}

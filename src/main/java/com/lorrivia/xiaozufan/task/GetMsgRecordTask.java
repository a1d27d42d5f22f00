/*
 * Fetches one page of message records for a user and message type, returning the unread count
 * together with that page of MessageDTO entries. Either constructor queues the request
 * immediately, and the shorter one fixes the page size at 20. The listener reads the result code
 * from a first BaseResDTO parse and chooses between the typed parse and an empty DTO before
 * calling success. Transport errors and any exception call fail(null).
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
import com.lorrivia.xiaozufan.model.MessageDTO;

import java.util.List;

public class GetMsgRecordTask {

    private RequestQueue requestQueue;
    TaskCallback<ResMsgDTO> callback;

    public class ResMsgDTO extends BaseNormalResDTO<ResMsgDTO.ResMsg>{

        public class ResMsg{

            /**
             * A primitive int, so it reads 0 rather than null when never set.
             */
            private int unread;
            private List<MessageDTO> list;

            public int getUnread() {
                return unread;
            }

            public void setUnread(int unread) {
                this.unread = unread;
            }

            public List<MessageDTO> getList() {
                return list;
            }

            public void setList(List<MessageDTO> list) {
                this.list = list;
            }
        }

    }

    public GetMsgRecordTask(RequestQueue requestQueue, long userId, int type, int page, int pageSize, TaskCallback<ResMsgDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        String requestDate = AppContext.getRequestDate();
        String token = AppContext.getToken(requestDate);
        // page and pageSize go into the query unchanged. With the shorter overload, page 3 asks
        // for page=3&page_size=20.
        addRequest(ApiUrls.MESSAGE_RECORD + "?token=" + token + "&request_date=" + requestDate+"&user_id="+userId+"&type="+type+"&page="+page+"&page_size="+pageSize );

    }

    public GetMsgRecordTask(RequestQueue requestQueue, long userId, int type, int page, TaskCallback<ResMsgDTO> callback){
        // Delegates to the full constructor with pageSize 20, so the request is still queued
        // during construction.
        this(requestQueue, userId, type, page, 20, callback);
    }


    private void addRequest(String url) {
        ParamsRequest request = new ParamsRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                try {
                    BaseResDTO baseRes = JsonParser.fromJson(json, BaseResDTO.class);
                    ResMsgDTO res = null;
                    // The body is parsed twice: once as BaseResDTO only for the result code, then
                    // as ResMsgDTO only when that code is 200.
                    if (baseRes != null && baseRes.getResultNum() == 200) {
                        res = JsonParser.fromJson(json, ResMsgDTO.class);
                    }else{
                        res = new ResMsgDTO();
                        res.init(baseRes);
                    }

                    if(callback != null){
                        callback.success(res);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback != null){
                        callback.fail(null);
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                if (e instanceof NoConnectionError
                        || e instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                // fail always receives null, so the callback cannot tell a timeout from a parse
                // error by its argument.
                if(callback != null){
                    callback.fail(null);
                }
            }
        });

        requestQueue.add(request);
    }
}

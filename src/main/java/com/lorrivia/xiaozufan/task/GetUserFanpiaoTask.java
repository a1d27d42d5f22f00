/*
 * Fetches one page of a user's fanpiao records with their totals and hands the result to a
 * TaskCallback. The constructor signs the query string and queues a ParamsRequest at once, so
 * creating the object starts the call. A reply is read first as BaseResDTO for its result code. It
 * is read again as ResFanpiaoDTO only when that code is 200, and request errors end in fail(null).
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
import com.lorrivia.xiaozufan.model.FanpiaoDTO;

import java.util.List;

public class GetUserFanpiaoTask {
    private RequestQueue queue;
    /**
     * Read by the listeners when the reply arrives; null is allowed, and then the outcome is
     * dropped.
     */
    TaskCallback<ResFanpiaoDTO> callback;

    public static class ResFanpiaoDTO extends BaseNormalResDTO<ResFanpiaoDTO.FanpiaoRes>{

        public class Sum {
            // 可用金额
            private long use;
            // 已过期金额
            private long expire;
            // 已使用金额
            private long used;

            public long getUse() {
                return use;
            }

            public void setUse(long use) {
                this.use = use;
            }

            public long getExpire() {
                return expire;
            }

            public void setExpire(long expire) {
                this.expire = expire;
            }

            public long getUsed() {
                return used;
            }

            public void setUsed(long used) {
                this.used = used;
            }
        }

        /**
         * Payload of a 200 reply: the totals and the requested page of records.
         */
        public class FanpiaoRes {
            private Sum sum;
            private List<FanpiaoDTO> list;

            public Sum getSum() {
                return sum;
            }

            public void setSum(Sum sum) {
                this.sum = sum;
            }

            public List<FanpiaoDTO> getList() {
                return list;
            }

            public void setList(List<FanpiaoDTO> list) {
                this.list = list;
            }
        }
    }

    /**
     * Example: userId 7, page 2 and pageSize 10 give
     * USER_FANPIAO?token=<token>&request_date=<date>&user_id=7&page=2&page_size=10. The request is
     * queued before the constructor returns.
     */
    public GetUserFanpiaoTask(RequestQueue queue, long userId, int page, int pageSize, TaskCallback<ResFanpiaoDTO> callback) {
        this.queue = queue;
        this.callback = callback;
        // The token is derived from this date string, and the same string is sent as request_date,
        // so both must come from this one call.
        String date = AppContext.getRequestDate();
        String token = AppContext.getToken(date);
        String URL = ApiUrls.USER_FANPIAO + "?token=" + token + "&request_date=" + date + "&user_id=" + userId + "&page=" + page + "&page_size=" + pageSize;
        send(URL);
    }

    public GetUserFanpiaoTask(RequestQueue queue, long userId, int page, TaskCallback<ResFanpiaoDTO> callback) {
        // Page size defaults to 20.
        this(queue, userId, page, 20, callback);
    }


    private void send(String URL) {
        ParamsRequest request = new ParamsRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    BaseResDTO baseRes = JsonParser.fromJson(response, BaseResDTO.class);
                    ResFanpiaoDTO ret;
                    if(baseRes != null && baseRes.getResultNum() == 200){
                        ret = JsonParser.fromJson(response, ResFanpiaoDTO.class);
                    }else{
                        ret = new ResFanpiaoDTO();
                        ret.init(baseRes);
                    }
                    if(callback != null){
                        // Non-200 results, built by init from the header alone, also arrive here,
                        // so callers check getResultNum before reading getResponse.
                        callback.success(ret);
                    }
                }catch(Exception e){
                    // Reached on a parse error and also when callback.success throws, since that
                    // call sits inside the try.
                    e.printStackTrace();
                    if(callback != null){
                        callback.fail(null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only lost connections and timeouts show the toast; other errors, such as an
                // error status, fail silently.
                if(error instanceof NoConnectionError || error instanceof TimeoutError){
                    ToastUtil.show("请检查网络");
                }
                if(callback != null){
                    callback.fail(null);
                }
            }
        });
        queue.add(request);
    }
}

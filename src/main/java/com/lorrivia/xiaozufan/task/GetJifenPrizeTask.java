/*
 * Loads the Jifen prize and user level configuration and delivers it through a TaskCallback. The
 * constructor queues the request immediately, using the token and request date. The listener reads
 * the result code from a BaseResDTO parse and, only on 200, parses the body again into
 * ResScoreRuleDTO. ScoreRuleList holds the parsed maps, and getUserLevelList turns user_level_conf
 * into a sorted list on demand.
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
import com.lorrivia.xiaozufan.model.JifenPrizeDTO;
import com.lorrivia.xiaozufan.model.UserLevelDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class GetJifenPrizeTask {

    private RequestQueue requestQueue;
    TaskCallback<ResScoreRuleDTO> callback;

    public class ResScoreRuleDTO extends BaseNormalResDTO <ResScoreRuleDTO.ScoreRuleList>{
        public class ScoreRuleList{
            /**
             * The keys are strings, so TreeMap iteration is lexicographic: "10" comes before "5".
             */
            private TreeMap<String,JifenPrizeDTO> score_to_goods;
            private TreeMap<String,UserLevelDTO> user_level_conf;
            private TreeMap<String,Object> socre_to_cash;
            private List<UserLevelDTO> userLevelDTOList;

            public TreeMap<String, JifenPrizeDTO> getScore_to_goods() {
                return score_to_goods;
            }

            public TreeMap<String, Object> getSocre_to_cash() {
                return socre_to_cash;
            }

            /**
             * Built lazily from user_level_conf. Each key is parsed as an integer and stored on
             * its UserLevelDTO through setConvertJifenPerYuan, so key "5" sets 5, and a
             * non-numeric key throws NumberFormatException. Once the list holds entries it is not
             * rebuilt. A null or empty map gives an empty list.
             */
            public List<UserLevelDTO>getUserLevelList(){
                if(userLevelDTOList == null){
                    userLevelDTOList = new ArrayList<UserLevelDTO>();
                }
                if(userLevelDTOList.size() == 0 && user_level_conf != null && user_level_conf.size() > 0){
                    for(String jifenPer : user_level_conf.keySet()){
                        UserLevelDTO userLevelDTO = user_level_conf.get(jifenPer);
                        userLevelDTO.setConvertJifenPerYuan(Integer.valueOf(jifenPer));
                        userLevelDTOList.add(userLevelDTO);
                    }
                }
                // Sorting runs on every call and reorders the cached list in place by
                // UserLevelDTO's own ordering. That ordering, not the TreeMap's string order,
                // decides the result: keys "10" and "5" leave the map as 10 then 5.
                Collections.sort(userLevelDTOList);
                return userLevelDTOList;
            }
        }

    }


    public GetJifenPrizeTask(RequestQueue requestQueue, TaskCallback<ResScoreRuleDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        String requestDate = AppContext.getRequestDate();
        String token = AppContext.getToken(requestDate);
        addRequest(ApiUrls.JIFEN_PRIZE + "?token=" + token + "&request_date=" + requestDate );

    }


    private void addRequest(String url) {
        ParamsRequest request = new ParamsRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                try {
                    BaseResDTO baseRes = JsonParser.fromJson(json, BaseResDTO.class);
                    ResScoreRuleDTO res = null;
                    // Non-200 responses still go to success, with an empty DTO holding the base
                    // fields. Only exceptions and Volley errors go to fail.
                    if (baseRes != null && baseRes.getResultNum() == 200) {
                        res = JsonParser.fromJson(json, ResScoreRuleDTO.class);
                    }else{
                        res = new ResScoreRuleDTO();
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
                // Only connection and timeout errors show the check-network toast. Every Volley
                // error, server errors included, then calls fail(null).
                if (e instanceof NoConnectionError
                        || e instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                if(callback != null){
                    callback.fail(null);
                }
            }
        });

        requestQueue.add(request);
    }
}

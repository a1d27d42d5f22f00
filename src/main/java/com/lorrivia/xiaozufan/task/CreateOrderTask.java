/*
 * Submits an order-creation POST built from a fluent Builder and reports the parsed reply to a
 * TaskCallback. Builder setters fill a parameter map, and build adds a fixed flag and hands that
 * map to the private constructor. The constructor stamps the request date and a matching token
 * into the map and calls send at once, so building the task is what sends it. The response
 * listener parses the body twice, first into BaseResDTO to read the result code and then, only on
 * 200, into the typed ResDTO. It then copies the requested pay type onto the result; network
 * errors and exceptions both end in callback.fail(null).
 */
package com.lorrivia.xiaozufan.task;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.LogUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.PayMoneyInfoDTO;

import java.util.HashMap;
import java.util.Map;

public class CreateOrderTask {
    private RequestQueue queue;
    Map<String, String> params;
    TaskCallback<ResDTO> callback;

    /**
     * Private, so instances come only from Builder.build; the map passed in is written to directly
     * rather than copied.
     */
    private CreateOrderTask(RequestQueue queue, Map<String, String> params, TaskCallback<ResDTO> callback) {
        this.queue = queue;
        this.callback = callback;
        this.params = params;
        // The token is computed from this same date value, so both entries come from one
        // getRequestDate call.
        String date = AppContext.getRequestDate();
        this.params.put("request_date", date);
        this.params.put("token", AppContext.getToken(date));
        send();
    }

    /**
     * Reset at the start of each send and read only to log elapsed time in the two listeners.
     */
    long startTime = System.currentTimeMillis();

    private void send() {
        startTime = System.currentTimeMillis();
        StringRequest request = new ParamsRequest(Request.Method.POST, ApiUrls.CREATE_ORDER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("res", "----请求成功时长------" + (System.currentTimeMillis() - startTime));
                        try {
                            BaseResDTO resDTO = JsonParser.fromJson(response, BaseResDTO.class);
                            ResDTO resMsgDTO;
                            // A reply with a code other than 200 still goes to success, as an
                            // empty ResDTO filled by init from the base fields; init receives null
                            // when the body did not parse, so callers must check the result code
                            // themselves.
                            if (resDTO == null || resDTO.getResultNum() != 200) {
                                resMsgDTO = new ResDTO();
                                resMsgDTO.init(resDTO);
                            } else {
                                resMsgDTO = JsonParser.fromJson(response, ResDTO.class);
                            }
                            // pay_type comes from Builder.setPayType; if it was never set,
                            // parseInt(null) throws NumberFormatException, which is caught here so
                            // ccPayType stays 0 and success is still called.
                            try {
                                if (resMsgDTO != null && resMsgDTO.getResponse() != null) {
                                    String cc_pay_type = params.get("pay_type");
                                    resMsgDTO.getResponse().setCcPayType(Integer.parseInt(cc_pay_type));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (callback != null) {
                                callback.success(resMsgDTO);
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
                LogUtil.d("res", "----请求失败时长------" + (System.currentTimeMillis() - startTime));
                // Only lost connection and timeout show the toast, but every error reports
                // fail(null).
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                if (callback != null) {
                    callback.fail(null);
                }
            }
        }) {
            // Volley reads this map to build the form body of the POST.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // 30 s first timeout and one retry; Volley grows the timeout by timeout times the
        // multiplier 1.0, so the retry may wait up to 60 s, about 90 s in all.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        queue.add(request);
    }

    /**
     * Reply type whose data payload is a CreateOrderDTO.
     */
    public class ResDTO extends BaseNormalResDTO<ResDTO.CreateOrderDTO> {
        public class CreateOrderDTO {
            private PayMoneyInfoDTO payInfo;
            private String result;

            public PayMoneyInfoDTO getPayInfo() {
                return payInfo;
            }

            public void setPayInfo(PayMoneyInfoDTO payInfo) {
                this.payInfo = payInfo;
            }

            public String getResult() {
                return result;
            }

            public void setResult(String result) {
                this.result = result;
            }

            /**
             * Overwritten in onResponse with the pay_type that was sent, whatever the JSON held.
             */
            private int ccPayType;

            public int getCcPayType() {
                return ccPayType;
            }

            public void setCcPayType(int ccPayType) {
                this.ccPayType = ccPayType;
            }
        }
    }


    public static class Builder {
        private RequestQueue mQueue;
        /**
         * Handed to the task itself in build, not copied, so the task's request_date and token
         * entries end up in this map too.
         */
        private Map<String, String> params = new HashMap<>();

        public Builder(RequestQueue mQueue) {
            this.mQueue = mQueue;
        }

        public Builder setLoginUserId(long user_id) {
            params.put("user_id", "" + user_id);
            return this;
        }

        public Builder setTempUserId(long temp_user_id) {
            params.put("temp_user_id", "" + temp_user_id);
            return this;
        }

        public Builder setOrderId(String order_id) {
            params.put("order_id", order_id);
            return this;
        }

        /**
         * Sends the value under the host_id key.
         */
        public Builder setGroupId(long host_id) {
            params.put("host_id", "" + host_id);
            return this;
        }

        public Builder setPayType(int payType) {
            params.put("pay_type", "" + payType);
            return this;
        }

        /**
         * Left out unless positive; the double is sent as Java prints it, e.g. 12.5 gives "12.5"
         * and 10 gives "10.0".
         */
        public Builder setBalance(double balance) {
            if (balance > 0) {
                params.put("cash", "" + balance);
            }
            return this;
        }

        /**
         * This and the other string setters below leave the key out for null or empty input
         * instead of sending a blank value.
         */
        public Builder setJifen2Prize(String prize) {
            if (!TextUtils.isEmpty(prize)) {
                params.put("score", prize);
            }
            return this;
        }

        /**
         * Truncated to int before sending, e.g. 12.9 gives "12"; 0 or less leaves the key out.
         */
        public Builder setJifen2Money(double jifen2money) {
            if (jifen2money > 0) {
                params.put("score_to_cash", "" + (int) jifen2money);
            }
            return this;
        }

        public Builder setFanpiao(String fanpiaoId) {
            if (!TextUtils.isEmpty(fanpiaoId)) {
                params.put("coupon", fanpiaoId);
            }
            return this;
        }


        public Builder setBeizhu(String beizhu) {
            if (!TextUtils.isEmpty(beizhu)) {
                params.put("message", beizhu);
            }
            return this;
        }


        public Builder setDeliveryTime(String deliveryTime) {
            if (!TextUtils.isEmpty(deliveryTime)) {
                params.put("delivery_time", deliveryTime);
            }
            return this;
        }

        /**
         * Always adds is_new_to_cash=1 before constructing the task, which sends the request
         * immediately.
         */
        public CreateOrderTask build(TaskCallback<ResDTO> callback) {
            params.put("is_new_to_cash", "1");
            return new CreateOrderTask(mQueue, params, callback);
        }
    }


}

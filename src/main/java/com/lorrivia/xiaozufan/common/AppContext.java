/*
 * Keeps one process-wide AppContext that holds the Context set by init and a Volley request queue
 * created on first demand. It also builds the request_date and token strings for requests. init
 * must run before getRequestQueue and before the FormatUtils helpers that read the stored context.
 */
package com.lorrivia.xiaozufan.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 保存 Application 的 Context 和 Volley 请求队列, 生成每个请求的 request_date 和 token.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();

    private Context context;
    private RequestQueue requestQueue;
    private long serverTime;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        this.context = ctx;
        // Dropping the queue makes the next getRequestQueue build a new one from the newly set
        // context.
        this.requestQueue = null;
    }

    public Context getContext() {
        return context;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * 请求时间, 格式 yyyyMMddHHmmss (北京时间)
     */
    public static String getRequestDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // Uses a fixed GMT+8 offset whatever the device zone is; the pattern gives 14 digits, from
        // the year down to the second.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    /**
     * token 为 request_date 的 MD5 (小写十六进制)
     */
    public static String getToken(String requestDate) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(requestDate.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte non-negative and %02x pads it to two
                // characters, so a 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

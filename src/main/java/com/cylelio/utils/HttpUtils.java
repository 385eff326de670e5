/*
 * Sends GET requests and form POST requests through the shared Volley queue from MyVolley, handing
 * one callback object to both callback arguments. The class is an eagerly created singleton. Its
 * static CURRENT_TAG remembers the URL of the latest request, and cancelRequest cancels by that
 * tag, so only requests tagged with the most recent URL are affected.
 */
package com.cylelio.utils;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.cylelio.volley.MyStringRequest;
import com.cylelio.volley.MyVolley;
import com.cylelio.volley.VolleyCallBack;

import java.util.Map;

/**
 * 网络访问的类
 *
 */

public final class HttpUtils {

    private static final String TAG = "ruishiinfo";

    private static HttpUtils util = new HttpUtils();

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        return util;
    }

    /**
     * Shared by every request method and overwritten on each call; it falls back to TAG when the
     * URL is empty.
     */
    private static String CURRENT_TAG = "";

    /**
     * http get请求
     *
     * @param url      链接地址
     * @param listener 请求回调
     * @param <T>      范型
     */
    public <T> void requestHttp(String url, VolleyCallBack<T> listener) {
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        StringRequest myRequest = new MyStringRequest(Request.Method.GET, url,
                listener, listener);
        CURRENT_TAG = TextUtils.isEmpty(url) ? TAG : url;
        // For a non-empty URL, the request tag and CURRENT_TAG are the same String object, and
        // Volley's cancelAll compares tags by reference, which is what lets cancelRequest find
        // this request.
        myRequest.setTag(url);
        requestQueue.add(myRequest);
    }

    /**
     * 默认超时
     * http post请求
     *
     * @param url      链接地址
     * @param map      post参数
     * @param listener 请求回调
     * @param <T>      范型
     */
    public <T> void requestHttp(final String url, final Map<String, String> map,
                                VolleyCallBack<T> listener) {
        requestHttp(url, map, 20, listener);
    }

    /**
     * 设置超时
     * http post请求
     *
     * @param url        链接地址
     * @param map        post参数
     * @param listener   请求回调
     * @param timeOutSec 超时时间 秒为单位
     * @param <T>        范型
     */
    public <T> void requestHttp(final String url, final Map<String, String> map,
                                final int timeOutSec, VolleyCallBack<T> listener) {
        RequestQueue rq = MyVolley.getRequestQueue();
        MyStringRequest mr = new MyStringRequest(Request.Method.POST, url,
                listener, listener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes the map returned here as the POST body.
                return map;
            }
        };
        CURRENT_TAG = TextUtils.isEmpty(url) ? TAG : url;
        mr.setTag(url);
        // Converts the timeout to milliseconds, with one retry and a backoff multiplier of 1.0;
        // for the 20 s default, the first attempt waits 20000 ms and Volley doubles the retry's
        // timeout to 40000 ms.
        mr.setRetryPolicy(new DefaultRetryPolicy(timeOutSec * 1000,
                1,
                1.0f));
        rq.add(mr);
    }

    public void cancelRequest() {
        RequestQueue rq = MyVolley.getRequestQueue();
        rq.cancelAll(CURRENT_TAG);
    }
}

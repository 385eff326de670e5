/*
 * Singleton front for sending Volley string requests through the shared queue from MyVolley. GET
 * overloads queue the request as it is; POST overloads send the caller's map as form parameters
 * and set a retry policy from a timeout in seconds. Each overload comes once for VolleyCallBack
 * and once for ResponseListener, and the same object is passed as both the success and the error
 * listener. Every call writes its URL into the static CURRENT_TAG, which cancelRequest later hands
 * to cancelAll.
 */
package com.belbevel.Util;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseListener;
import com.android.volley.toolbox.StringRequest;
import com.cylelio.volley.MyStringRequest;
import com.cylelio.volley.MyVolley;
import com.cylelio.volley.VolleyCallBack;

import java.util.Map;

/** 请求工具 */
public final class HttpUtils {

    private HttpUtils() {

    }

    private static HttpUtils util = new HttpUtils();

    public static HttpUtils getInstance() {
        return util;
    }

    /*
     * 创建MyStringRequest
     * 新建一个请求，在VolleyCallBack中解析jsonmessage和errorcode两个参数
     */
    private static final String TAG = "ruishiinfo";
    /**
     * Shared by all callers and overwritten on every request. An empty URL records the default TAG
     * text instead of the URL.
     */
    private static String CURRENT_TAG = "";

    /**
     * 用此方法访问json数据 该方法用于get请求时
     */
    public <T> void requestHttp(String url, VolleyCallBack<T> listener) {
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        StringRequest myRequest = new MyStringRequest(Method.GET, url, listener,
                listener);
        CURRENT_TAG = (TextUtils.isEmpty(url) == true ? "ruishiinfo"
                : url);
        myRequest.setTag(url);
        requestQueue.add(myRequest);
    }

    /**
     * 用此方法访问json数据 该方法用于post请求时
     */
    public <T> void requestHttp(String url, final Map<String, String> map,
            VolleyCallBack<T> listener) {
        // Uses a default timeout of 20 seconds.
        this.requestHttp(url, map, 20, listener);
    }

    /**
     * 用此方法访问json数据 该方法用于post请求时
     */
    public <T> void requestHttp(String url, final Map<String, String> map,
            int timeOutSec, VolleyCallBack<T> listener) {
        RequestQueue rq = MyVolley.getRequestQueue();
        // The anonymous subclass returns the caller's map from getParams, and Volley form-encodes
        // it as the POST body when the request is dispatched.
        MyStringRequest mr = new MyStringRequest(Method.POST, url, listener,
                listener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

        };
        CURRENT_TAG = (TextUtils.isEmpty(url) == true ? "ruishiinfo"
                : url);
        mr.setTag(url);
        // Sets an initial timeout of timeOutSec*1000 ms, one retry and a backoff multiplier of
        // 1.0. With the default of 20 the first attempt waits up to 20000 ms, and the single retry
        // waits up to 40000 ms because Volley adds timeout times multiplier.
        mr.setRetryPolicy(new DefaultRetryPolicy(timeOutSec * 1000, 1, 1.0f));
        rq.add(mr);
    }

    /**
     * 用此方法访问json数据 该方法用于get请求时
     */
    public <T> void requestHttp(String url, ResponseListener listener) {
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        StringRequest myRequest = new MyStringRequest(Method.GET, url, listener,
                listener);
        CURRENT_TAG = (TextUtils.isEmpty(url) == true ? "ruishiinfo"
                : url);
        myRequest.setTag(url);
        requestQueue.add(myRequest);
    }

    /**
     * 用此方法访问json数据 该方法用于post请求时
     */
    public void requestHttp(String url, final Map<String, String> map,
            ResponseListener listener) {
        // Uses a default timeout of 20 seconds, as in the VolleyCallBack variant.
        this.requestHttp(url, map, 20, listener);
    }

    /**
     * 用此方法访问json数据 该方法用于post请求时
     */
    public void requestHttp(String url, final Map<String, String> map,
            int timeOutSec, ResponseListener listener) {
        RequestQueue rq = MyVolley.getRequestQueue();
        MyStringRequest mr = new MyStringRequest(Method.POST, url, listener,
                listener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

        };
        CURRENT_TAG = (TextUtils.isEmpty(url) == true ? "ruishiinfo"
                : url);
        mr.setTag(url);
        // The retry policy is the same as in the VolleyCallBack POST variant: 20 seconds gives
        // 20000 ms, then one retry at 40000 ms.
        mr.setRetryPolicy(new DefaultRetryPolicy(timeOutSec * 1000, 1, 1.0f));
        rq.add(mr);
    }

    /**
     * Cancels only requests whose tag equals CURRENT_TAG, that is, those from the most recent
     * requestHttp URL. Requests sent earlier to other URLs keep running.
     */
    public void cancelRequest() {
        RequestQueue rq = MyVolley.getRequestQueue();
        rq.cancelAll(CURRENT_TAG);
    }
}

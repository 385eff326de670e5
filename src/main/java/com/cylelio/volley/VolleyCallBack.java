/*
 * Serves as both the Volley success and error listener and turns either outcome into a
 * JsonUtils.Result for onCallBack. On success, a new thread parses the trimmed response as an
 * object, an array or an empty-data result according to type, then checks for a login timeout. The
 * result goes back through a Handler, so onCallBack runs on the thread that received the response.
 * Errors skip parsing: they are converted to a readable message and passed to onCallBack directly.
 */
package com.cylelio.volley;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrolix.www.api.DBApi;
import com.cylelio.utils.JsonUtils;
import com.garvito.www.hx.helper.HXSDKHelper;

public abstract class VolleyCallBack<T> implements Response.Listener<String>, Response.ErrorListener {
    /** json object格式 */
    public static final int OBJ = 0;
    /** json array格式 */
    public static final int ARR = 1;
    /** json 为空 */
    public static final int EMP = 2;

    /**
     * Target class for OBJ and ARR parsing; EMP parsing does not use it.
     */
    private Class<T> clazz;
    private Handler mhandler;
    /**
     * The single-argument constructor leaves this at EMP, so only the error code and message are
     * parsed.
     */
    private int type = EMP;

    public VolleyCallBack(Class<T> clazz, int type) {
        this.clazz = clazz;
        this.type = type;
    }

    public VolleyCallBack(Class<T> clazz) {
        this(clazz, EMP);
    }

    /**
     * 处理后台返回的数据 可在主线程中改变UI
     */
    public abstract void onCallBack(JsonUtils.Result<T> data);

    /**
     * The Handler binds to the looper of the thread calling onResponse, which must have one.
     * handleMessage therefore runs back on that thread.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onResponse(final String response) {
        // 当为json用json解析
        mhandler = new Handler() {
            @SuppressLint("HandlerLeak")
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
            	onCallBack((JsonUtils.Result<T>) msg.obj);
            }
        };

        // Each response gets its own thread, so parsing never blocks the delivering thread.
        new Thread() {
            @Override
            public void run() {
                JsonUtils.Result<T> obj = null;
                try {
					String json = response.trim();
                    // 将jsonString解析为Result
                    if (type == ARR) {
                        // array
                        obj = JsonUtils.analyzeArrayJson(json, clazz);
                    } else if (type == OBJ) {
                        // object
                        obj = JsonUtils.analyzeObjectJson(json, clazz);
                    } else {
                        // empty
                        obj = JsonUtils.analyzeEmptyDataJson(json);
                    }
                    // Placed inside try, so an exception from the login check also yields the
                    // parse-failure result.
                    checkLoginStatus(obj);
                } catch (Exception e) {
                    // 当解析失败时，提示解析失败
                    obj = new JsonUtils.Result<T>();
                    obj.errorMsg = JsonUtils.ANALYZE_ERROR;
                    obj.errorCode = JsonUtils.Result.FAIL;
                    e.printStackTrace();
                }
                Message msg = mhandler.obtainMessage();
                msg.obj = obj;
                mhandler.sendMessage(msg);
            }
        }.start();
    }

    
    /** 
     * 对登录状态进行校验
     * @param result
     */
    protected void checkLoginStatus(JsonUtils.Result<T> result) {
        // This is an exact text match. A null errorMsg throws here, which in onResponse becomes
        // the parse-failure result.
        if (result.errorMsg.equals("登录超时,请重新登录")) {
            DBApi.getInstance().notifyUserOffline();
        }
    }

    /**
     * Calls onCallBack synchronously on the error-delivering thread, with no Handler hop.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Reads the string resources through HXSDKHelper's application context.
        String msg = VolleyErrorHelper.getMessage(error,
                HXSDKHelper.getInstance().getAppContext());
        JsonUtils.Result<T> obj = new JsonUtils.Result<T>();
        obj.errorCode = JsonUtils.Result.FAIL;
        obj.errorMsg = msg;
        onCallBack(obj);
    }
}

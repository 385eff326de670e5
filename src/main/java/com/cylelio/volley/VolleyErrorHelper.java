/*
 * Maps Volley errors to user-readable messages from string resources. Checks run in order: timeout
 * gives generic_server_down, server or auth errors are decided by status code, network or
 * no-connection errors give no_internet, and anything else gives generic_error. For status 401,
 * 404 or 422 the response body is parsed as a JSON object of strings, and its "error" value is
 * preferred. Otherwise the exception's own message is used, with generic_error as the last
 * fallback.
 */
package com.cylelio.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ruishilib.www.R;

import java.util.Map;

/**
 * 在网络请求失败后返回的对异常信息进行转化，生成用户可读的错误信息
 */
public class VolleyErrorHelper {

    public static String getMessage(Object error, Context context) {
        // Takes Object, so a non-Volley value simply falls through to generic_error.
        if (error instanceof TimeoutError) {
            // timeout error
            return context.getResources().getString(R.string.generic_server_down);
        }
        else if (isServerProblem(error)) {
            //server error
            return handleServerError(error, context);
        }
        else if (isNetworkProblem(error)) {
            // network error
            return context.getResources().getString(R.string.no_internet);
        }
        // other generic error
        return context.getResources().getString(R.string.generic_error);
    }
    
    /**
     * check whether the error is network error
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }
    
    /**
     * check whether the error is server error
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
    
    
    /**
     * get the status code of the error response
     */
    public static int getResponseCode(VolleyError err, Context context){
        // Returns -1 when there is no network response, for example after a timeout or with no
        // connection.
        int error_code = -1;
        NetworkResponse response = err.networkResponse;
        if(response != null){
            error_code = response.statusCode;
        }
        return error_code;
    }
    
    /**
     * Handles server error depending on status code received
     *
     * @return The error message
     */
    private static String handleServerError (Object err, Context context) {
        String error_message = null;
        // The cast holds because this is reached only after isServerProblem matched ServerError or
        // AuthFailureError, both VolleyError subclasses.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        if (response != null) {
            // Only 401, 404 and 422 try the body; any other status gives generic_server_down.
            switch (response.statusCode) {
            case 404:
            case 422:
            case 401:
                // The body is decoded with the platform default charset. For example,
                // {"error":"Token expired"} yields "Token expired", and "error": null falls back
                // to generic_error.
                try {
                    // server might return error like this { "error": "Some error occured" }
                    // Use "Gson" to parse the result
                    Map<String, String> result = new Gson().fromJson(new String(response.data),
                            new TypeToken<Map<String, String>>() {
                            }.getType());

                    if (result != null && result.containsKey("error")) {
                            error_message = result.get("error");
                            if (error_message == null) {
                                error_message = context.getResources().getString(R.string.generic_error);
                            }
                            // Leaves the switch here, skipping the getMessage fallback below.
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the body is not a string map or has no "error" key.
                error_message = error.getMessage();
                if (error_message == null){
                	error_message = context.getResources().getString(R.string.generic_error);
                }
                break;
            default:
                error_message = context.getResources().getString(R.string.generic_server_down);
                break;
            }
        } else {
            // With no network response, for example an AuthFailureError raised before sending, the
            // generic message is used.
            error_message = context.getResources().getString(R.string.generic_error);
        }
        return error_message;
    }
}

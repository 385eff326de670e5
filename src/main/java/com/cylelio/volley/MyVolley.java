/*
 * Keeps one Volley request queue in a static field. init must be called before any getRequestQueue
 * call.
 */
package com.cylelio.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue, made in Application.onCreate.
 */
public final class MyVolley {

	private static RequestQueue mRequestQueue;

	private MyVolley() {
	}

	public static void init(Context context) {
		// Each call makes a new queue and replaces the previous one.
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		// Calling this before init throws instead of returning null.
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestQueue not initialized");
		}
		return mRequestQueue;
	}
}

/*
 * Combines Volley's String success listener and its error listener into one type.
 */
package com.android.volley;

public  interface ResponseListener extends Response.Listener<String>,Response.ErrorListener {
	
}

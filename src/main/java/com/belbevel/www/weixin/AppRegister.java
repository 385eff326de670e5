/*
 * Broadcast receiver that, for any broadcast it receives, creates a WeChat API handle and
 * registers the app id from PayConstants; the intent's contents are ignored.
 */
package com.belbevel.www.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(PayConstants.APP_ID);
	}
}

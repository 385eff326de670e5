// Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk), written from the
// project's calls. WeChat itself isn't here: the IWXAPI made here says WeChat is installed as
// long as the static flag "installed" says so (tests may set it), keeps the last request sent to
// WeChat in "lastReq" (and the app id it was sent under in "lastAppId"), and hands a response
// carried in an Intent's extras (BaseResp.toBundle) to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {
	public static volatile boolean installed = true;
	public static volatile BaseReq lastReq;
	public static volatile String lastAppId;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String mAppId = appId;

			public boolean registerApp(String id) {
				mAppId = id;
				return installed;
			}

			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean sendReq(BaseReq req) {
				if (!installed || mAppId == null) {
					return false;
				}
				lastAppId = mAppId;
				lastReq = req;
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null) {
					return false;
				}
				BaseResp resp;
				switch (extras.getInt(BaseResp.KEY_TYPE)) {
				case SendAuth.Resp.TYPE:
					resp = new SendAuth.Resp();
					break;
				case SendMessageToWX.Resp.TYPE:
					resp = new SendMessageToWX.Resp();
					break;
				default:
					return false;
				}
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
		};
	}
}

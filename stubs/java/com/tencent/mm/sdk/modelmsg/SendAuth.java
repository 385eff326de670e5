// Stand-in for the WeChat open SDK's SendAuth (com.tencent.mm.sdk), written from the project's
// calls: the answer to a WeChat login request, carrying the OAuth code.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	private SendAuth() {
	}

	public static class Resp extends BaseResp {
		public static final int TYPE = 1;
		public String code;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_resp_token", code);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("_wxapi_sendauth_resp_token");
		}
	}
}

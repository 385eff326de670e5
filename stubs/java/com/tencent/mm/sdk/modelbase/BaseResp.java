// Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.sdk), written from the project's
// calls: WeChat's answer to a request. It travels in an Intent's extras (toBundle / fromBundle),
// which IWXAPI.handleIntent reads back.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public static final String KEY_TYPE = "_wxapi_command_type";

	public int errCode;
	public String errStr;
	public String transaction;

	/** The kind of request answered (SendAuth.Resp.TYPE, SendMessageToWX.Resp.TYPE). */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_errstr", errStr);
		bundle.putString("_wxapi_baseresp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		errStr = bundle.getString("_wxapi_baseresp_errstr");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
	}
}

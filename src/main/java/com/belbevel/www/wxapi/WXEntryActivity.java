/*
 * Activity that receives WeChat SDK callbacks. It registers the app id, then hands the launching
 * intent to the SDK, which calls back onReq or onResp on this object. onResp turns the result code
 * into a toast and closes the screen. A successful authorization response is the exception: it
 * goes to weixinLogin and leaves the activity open.
 */
package com.belbevel.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belbevel.www.R;
import com.belbevel.www.weixin.PayConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权相关
 */
public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler,WeiXinRequestCallBack {
	/**
	 * Created in onCreate; onNewIntent uses it, so it relies on onCreate having run first.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, PayConstants.APP_ID, false);
		api.registerApp(PayConstants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the one that
		// launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			if (resp instanceof SendAuth.Resp) {
				weixinLogin(resp);
				return;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		// Communication, send-failure and unsupported errors all show the same deny message as an
		// authorization denial.
		case BaseResp.ErrCode.ERR_COMM:
			result = R.string.errcode_deny;
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			result = R.string.errcode_deny;
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}

	private void weixinLogin(BaseResp resp) {
		SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
		String code = sendAuthResp.code;
	}

	@Override
	public void onTokenInvalid() {
	}

	@Override
	public void onTokenValidate(String access_token, String openid) {
	}

	@Override
	public void onWeiXinUserInfoRecieved(WeXinUserInfo wx) {
	}

	@Override
	public void saveToken(String token, String openid) {
	}
}

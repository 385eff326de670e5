/*
 * Callbacks for WeChat token checks, user info and token storage; WXEntryActivity implements all
 * four.
 */
package com.belbevel.www.wxapi;

public interface WeiXinRequestCallBack {
	public void onTokenInvalid();
	public void onTokenValidate(String token,String openid);
	public void onWeiXinUserInfoRecieved(WeXinUserInfo wx);
	public void saveToken(String token,String openid);
}

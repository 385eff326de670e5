package com.belbevel.www.wxapi;

/**
 * The WeChat user's profile handed to WeiXinRequestCallBack.onWeiXinUserInfoRecieved. No code
 * reads a field of it yet, so it holds none.
 */
public class WeXinUserInfo {
}

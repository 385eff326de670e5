/*
 * Holds WeChat identifiers; APP_ID is read by AppRegister and WXEntryActivity.
 */
package com.belbevel.www.weixin;

public class PayConstants {
	public static final String API_KEY = "YOUR_API_KEY";

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String MCH_ID = "YOUR_MCH_ID";

}

/*
 * Gson target holding a user code, verify key and date-time string; dataTime has no accessor, so
 * only code in this package can read it.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 登录注册结构体
 */
public class LoginAndRegisterBean {
	@SerializedName("USER_CODE")
	String userCode;
	@SerializedName("VERIFYKEY")
	String verifykey;
	@SerializedName("DATETIME")
	String dataTime;

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getVerifykey() {
		return verifykey;
	}

	public void setVerifykey(String verifykey) {
		this.verifykey = verifykey;
	}
}

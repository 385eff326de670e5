package com.garvito.www.hx;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.SerializedName;

/**
 * A user of the service as the server sends it (getuserinfo, getuserbyemid...) and as the chat knows it: the
 * chat id (username) keys the contact list. The header letter and the unread count are local only.
 */
public class User {
	@SerializedName("EM_UID")
	String username;
	@SerializedName("USER_CODE")
	String userCode;
	@SerializedName("USER_NAME")
	String nick;
	@SerializedName("LOGO")
	String avatar;
	@SerializedName("MOBILEPHONE")
	String mobilePhone;
	@SerializedName("COLLECTION_DRIVER")
	String collectionDriver;
	@SerializedName("COLLECTION_OFFICE")
	String collectionOffice;
	@SerializedName("OFFICE_NAME")
	String officeName;

	transient String header;
	transient int unreadMsgCount;

	public String getUsername() {
		return username;
	}

	public String getUserCode() {
		return userCode;
	}

	/** Never null: an unset nick is "". */
	public String getNick() {
		return nick == null ? "" : nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getCollectionDriver() {
		return collectionDriver;
	}

	public String getCollectionOffice() {
		return collectionOffice;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	/** The profile is complete once a nick is set. */
	public boolean hasComPletInfo() {
		return !TextUtils.isEmpty(nick);
	}

	/** The nick followed by the company name in companyColor; empty while no nick is set. */
	public SpannableStringBuilder getChatNick(int companyColor) {
		SpannableStringBuilder builder = new SpannableStringBuilder(getNick());
		if (builder.length() > 0 && !TextUtils.isEmpty(officeName)) {
			int start = builder.length();
			builder.append(" (").append(officeName).append(")");
			builder.setSpan(new ForegroundColorSpan(companyColor), start, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}

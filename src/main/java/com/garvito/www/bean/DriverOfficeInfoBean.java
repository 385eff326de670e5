/*
 * Plain Gson target with four public strings for event info, announcement info, address and
 * telephone, each named by its JSON key.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

public class DriverOfficeInfoBean {
	@SerializedName("EVENT_INFO")
	public String activeData;
	@SerializedName("ANNOUNCEMENT_INFO")
	public String publishData;
	@SerializedName("ADDRESS")
	public String address;
	@SerializedName("TELEPHONE")
	public String phone;
}

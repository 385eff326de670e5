/*
 * Gson target for vehicle dictionary entries: length, type, weight and type code all arrive as
 * strings under upper-case JSON keys. Its fields are package-private and reached through getters
 * and setters. It is neither a table row nor Parcelable, so it lives only in memory.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

public class DicDataBean {
	@SerializedName("CAR_LENGTH")
	String carLengthStr;
	@SerializedName("CAR_TYPE")
	String carTypeStr;
	@SerializedName("CAR_WEIGHT")
	String carWeightStr;
	@SerializedName("CAR_TYPE_CODE")
	String carTypeCode;

	public String getCarTypeStr() {
		return carTypeStr;
	}

	public void setCarTypeStr(String carTypeStr) {
		this.carTypeStr = carTypeStr;
	}

	public String getCarLengthStr() {
		return carLengthStr;
	}

	public void setCarLengthStr(String carLengthStr) {
		this.carLengthStr = carLengthStr;
	}

	public String getCarWeightStr() {
		return carWeightStr;
	}

	public void setCarWeightStr(String carWeightStr) {
		this.carWeightStr = carWeightStr;
	}

	public String getCarTypeCode() {
		return carTypeCode;
	}

	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}

}

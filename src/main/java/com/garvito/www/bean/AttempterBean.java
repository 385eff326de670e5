/*
 * Record that is an ActiveAndroid table row, a Gson target and a Parcelable with twenty-five
 * parcelled fields. Besides storage and transfer, it answers three questions about a given user:
 * is the user among the applicants, among the joined users, or the creator. Each answer comes from
 * a plain string test on the stored fields.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "AttempterBean")
public class AttempterBean extends Model implements Parcelable {
	@Column
    @SerializedName("ATTEMPER_NO")
	public String attemperNo;
	@Column
    @SerializedName("ATTEMPER_STATUS")
	public String attemperStatus;
	@Column
    @SerializedName("GOODS_TYPE")
	public String goodsType;
	/**
	 * True only when goodsType is exactly "WEIGHT". Calling equals on the literal means a null
	 * goodsType yields false instead of throwing.
	 */
	public boolean isHeavy(){
		return "WEIGHT".equals(goodsType);
	}
	@Column
    @SerializedName("CONSIGNOR_PROVINCE")
	public String startProvince;
	@Column
    @SerializedName("CONSIGNOR_CITY")
	public String startCity;
	@Column
    @SerializedName("CONSIGNEE_PROVINCE")
	public String stopProvince;
	@Column
    @SerializedName("CONSIGNEE_CITY")
	public String stopCity;
	/**
	 * Quantities and amounts are doubles and stay 0.0 when absent from the JSON.
	 */
	@Column
    @SerializedName("QUANTITY")
	public double number;
	@Column
    @SerializedName("SETTLE_QUANTITY")
	public double settleNumber;
	@Column
    @SerializedName("AMOUNT")
	public double amount;
	@Column
    @SerializedName("SETTLE_AMOUNT")
	public double settleAmount;
	@Column
    @SerializedName("ORDER_NO_S")
	public String orderIdS;
	@Column
    @SerializedName("DELIVERY_TIME")
	public String deliverTime;
	@Column
    @SerializedName("REMARK")
	public String reamrk;
	@Column
    @SerializedName("CREATE_USER")
	public String createUser;
	@Column
    @SerializedName("CREATE_TIME")
	public String createTime;
	@Column
    @SerializedName("UPDATE_USER")
	public String updateUser;
	@Column
    @SerializedName("UPDATE_TIME")
	public String updateTime;
	@Column
    @SerializedName("REC")
	public int rec;
	/**
	 * All applicant codes are held in one string, so membership is tested by substring rather than
	 * by splitting the string.
	 */
	@Column
    @SerializedName("APPLY_USER_CODE")
	public String applyUserCodes;
	@Column
    @SerializedName("APPLY_USER_NAME")
	public String applyUserNames;
	@Column
    @SerializedName("JOIN_USER_CODE")
	public String joinedUserCodes;
	@Column
    @SerializedName("JOIN_USER_NAME")
	public String joinedUserNames;
	@Column
    @SerializedName("CREATE_USER_CODE")
	public String originatorCode;
	@Column
    @SerializedName("CREATE_USER_NAME")
	public String originatorName;
	



	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Substring test: with applyUserCodes "U12,U30", isApplying("U1") returns true because "U1"
	 * occurs inside "U12". It throws NullPointerException when applyUserCodes is null.
	 */
	public boolean isApplying(String name) {
		return applyUserCodes.contains(name);
	}
	/**
	 * Uses the same substring rule against joinedUserCodes, and throws the same exception when
	 * that field is null.
	 */
	public boolean isJoined(String name) {
		return joinedUserCodes.contains(name);
	}
	/**
	 * Compares against originatorName, not originatorCode, and needs an exact match; a null
	 * originatorName throws NullPointerException.
	 */
	public boolean isOriginator(String name) {
		return originatorName.equals(name);
	}
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(attemperNo);
		out.writeString(attemperStatus);
		out.writeString(goodsType);
		out.writeString(startProvince);
		out.writeString(startCity);
		out.writeString(stopProvince);
		out.writeString(stopCity);
		out.writeDouble(number);
		out.writeDouble(settleNumber);
		out.writeDouble(amount);
		out.writeDouble(settleAmount);
		out.writeString(orderIdS);
		out.writeString(deliverTime);
		out.writeString(reamrk);
		out.writeString(createUser);
		out.writeString(createTime);
		out.writeString(updateUser);
		out.writeString(updateTime);
		out.writeInt(rec);
		out.writeString(applyUserCodes);
		out.writeString(applyUserNames);
		out.writeString(joinedUserCodes);
		out.writeString(joinedUserNames);
		out.writeString(originatorCode);
		out.writeString(originatorName);
	}

	public static final Parcelable.Creator<AttempterBean> CREATOR = new Parcelable.Creator<AttempterBean>() {
		public AttempterBean createFromParcel(Parcel in) {
			return new AttempterBean(in);
		}

		public AttempterBean[] newArray(int size) {
			return new AttempterBean[size];
		}
	};

	/**
	 * Public no-argument constructor for empty instances; the Parcel constructor is private and is
	 * reached only through CREATOR.
	 */
	public AttempterBean() {
		super();
	}

	private AttempterBean(Parcel in) {
		this.attemperNo = in.readString();
		this.attemperStatus = in.readString();
		this.goodsType = in.readString();
		this.startProvince = in.readString();
		this.startCity = in.readString();
		this.stopProvince = in.readString();
		this.stopCity = in.readString();
		this.number = in.readDouble();
		this.settleNumber = in.readDouble();
		this.amount = in.readDouble();
		this.settleAmount = in.readDouble();
		this.orderIdS = in.readString();
		this.deliverTime = in.readString();
		this.reamrk = in.readString();
		this.createUser = in.readString();
		this.createTime = in.readString();
		this.updateUser = in.readString();
		this.updateTime = in.readString();
		this.rec = in.readInt();
		this.applyUserCodes = in.readString();
		this.applyUserNames = in.readString();
		this.joinedUserCodes = in.readString();
		this.joinedUserNames = in.readString();
		this.originatorCode = in.readString();
		this.originatorName = in.readString();
	}
}

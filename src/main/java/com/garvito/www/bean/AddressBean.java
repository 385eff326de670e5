/*
 * Address record that is an ActiveAndroid table row, a Gson target and a Parcelable. Gson fills
 * its fields from upper-case JSON keys and the ORM stores them as columns. writeToParcel and the
 * private Parcel constructor move all thirteen fields between components.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "AddressBean")
public class AddressBean extends Model implements Parcelable {
	
	/**
	 * With no name given, each column takes the Java field name, while the JSON key comes from
	 * SerializedName. Renaming a field therefore changes its table column but not its JSON
	 * mapping.
	 */
	@Column
    @SerializedName("ADDRESS_BOOK_NO")
	public String addressId;
	@Column
    @SerializedName("ADDRESS_BOOK_TYPE")
	public String type;
	@Column
    @SerializedName("NAME")
	public String peopleName;
	@Column
    @SerializedName("PROVINCE")
	public String province;
	@Column
    @SerializedName("CITY")
	public String city;
	@Column
    @SerializedName("AREA")
	public String distribute;
	@Column
    @SerializedName("ADDRESS")
	public String address;
	@Column
    @SerializedName("MOBILEPHONE")
	public String mobile;
	@Column
    @SerializedName("USER_CODE")
	public String userCode;
	@Column
    @SerializedName("OFFICE_CODE")
	public String officeCode;
	/**
	 * The coordinates are primitives, so they stay 0.0 when the JSON omits them, because Gson
	 * leaves absent fields at their default.
	 */
	@Column
    @SerializedName("LONGITUDE")
	public double longitude;
	@Column
    @SerializedName("LATITUDE")
	public double latitude;
	@Column
    @SerializedName("REC")
	public int rec;

	public AddressBean() {
		super();
	}




	@Override
	public int describeContents() {
		return 0;
	}




	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(addressId);
		out.writeString(type);
		out.writeString(peopleName);
		out.writeString(province);
		out.writeString(city);
		out.writeString(distribute);
		out.writeString(address);
		out.writeString(mobile);
		out.writeString(userCode);
		out.writeString(officeCode);
		out.writeDouble(longitude);
		out.writeDouble(latitude);
		out.writeInt(rec);
	}

	public static final Parcelable.Creator<AddressBean> CREATOR = new Parcelable.Creator<AddressBean>() {
		public AddressBean createFromParcel(Parcel in) {
			return new AddressBean(in);
		}

		public AddressBean[] newArray(int size) {
			return new AddressBean[size];
		}
	};

	private AddressBean(Parcel in) {
		this.addressId = in.readString();
		this.type =  in.readString();
		this.peopleName = in.readString();
		this.province = in.readString();
		this.city =  in.readString();
		this.distribute =  in.readString();
		this.address =  in.readString();
		this.mobile =  in.readString();
		this.userCode =  in.readString();
		this.officeCode =  in.readString();
		this.longitude =  in.readDouble();
		this.latitude =  in.readDouble();
		this.rec =  in.readInt();
	}
}

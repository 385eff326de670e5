/*
 * A carrier record that Gson fills field by field from the server's JSON keys and that is passed
 * between screens by hand-written Parcel code. Every field is written in writeToParcel and read
 * back in the same order by the private Parcel constructor, which CREATOR calls when Android
 * unpacks the object. isTeam is the only derived value; all other getters return fields unchanged.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A carrier parsed by Gson: a single driver, or a team (logistics office) when OFFICE_CODE is set.
 * Travels between screens as a Parcelable.
 */
public class DriverCompatBean implements Parcelable {
	@SerializedName("USER_CODE")
	public String userCode;
	@SerializedName("USER_NAME")
	public String userName;
	@SerializedName("OFFICE_CODE")
	public String officeCode;
	@SerializedName("OFFICE_NAME")
	public String officeName;
	@SerializedName("OFFICE_ADDRESS")
	public String officeAddress;
	@SerializedName("LOGO")
	public String imageUrl;
	@SerializedName("MOBILEPHONE")
	public String phone;
	@SerializedName("EM_UID")
	public String emUid;
	/**
	 * A double, so fractional ratings survive; a missing key leaves 0.0, like the other numeric
	 * fields.
	 */
	@SerializedName("STAR_COUNT")
	public double starCount;
	@SerializedName("COMMENT_COUNT")
	public int commentCount;
	@SerializedName("ORDER_COUNT")
	public int orderCount;
	@SerializedName("PICTURE_COUNT")
	public int pictureCount;
	@SerializedName("PRICE")
	public double price;          //单价(吨或立方)
	/**
	 * Unlike price, both whole-vehicle prices are kept as server text and are never parsed here.
	 */
	@SerializedName("FULL_PRICE")
	public String fullPrice;      //整车价(重货)
	@SerializedName("FULL_PRICE_VOLUME")
	public String fullPriceVolume; //整车价(轻货)
	@SerializedName("LATITUDE")
	public double latitude;
	@SerializedName("LONGITUDE")
	public double longitude;
	@SerializedName("CAR_TYPE")
	public String carType;
	@SerializedName("CAR_LENGTH")
	public double carLength;
	@SerializedName("CAR_WEIGHT")
	public double carWeight;
	@SerializedName("CAR_ID")
	public String carId;          //车牌

	/**
	 * Gson builds instances through this constructor, then assigns the annotated fields by
	 * reflection.
	 */
	public DriverCompatBean() {
	}

	/** The literal text "null" counts as absent, like null or "". */
	public boolean isTeam() {
		// Example: officeCode "X1" gives true; null, "" or the text "null" give false, so a driver
		// is a team only when a real code is present.
		return officeCode != null && !officeCode.equals("") && !officeCode.equals("null");
	}

	public String getUserCode() {
		return userCode;
	}

	public String getUserName() {
		return userName;
	}

	public String getOficeCode() {
		return officeCode;
	}

	public String getOficeName() {
		return officeName;
	}

	public String getOfficeAddress() {
		return officeAddress;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmUid() {
		return emUid;
	}

	public double getStarCount() {
		return starCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public int getPictureCount() {
		return pictureCount;
	}

	public double getPrice() {
		return price;
	}

	public String getFullPrice() {
		return fullPrice;
	}

	public String getFullPriceVolume() {
		return fullPriceVolume;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCarType() {
		return carType;
	}

	public double getCarLength() {
		return carLength;
	}

	public double getCarWeight() {
		return carWeight;
	}

	public String getCarId() {
		return carId;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	/** The write order must match the read order in DriverCompatBean(Parcel). */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Parcel.writeString accepts null and readString returns null again, so absent strings
		// travel as null rather than as empty text.
		out.writeString(userCode);
		out.writeString(userName);
		out.writeString(officeCode);
		out.writeString(officeName);
		out.writeString(officeAddress);
		out.writeString(imageUrl);
		out.writeString(phone);
		out.writeString(emUid);
		out.writeDouble(starCount);
		out.writeInt(commentCount);
		out.writeInt(orderCount);
		out.writeInt(pictureCount);
		out.writeDouble(price);
		out.writeString(fullPrice);
		out.writeString(fullPriceVolume);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(carType);
		out.writeDouble(carLength);
		out.writeDouble(carWeight);
		out.writeString(carId);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; a Parcel has no field names,
	 * so one skipped or reordered read shifts every later value, for example a double read where
	 * an int was written.
	 */
	private DriverCompatBean(Parcel in) {
		userCode = in.readString();
		userName = in.readString();
		officeCode = in.readString();
		officeName = in.readString();
		officeAddress = in.readString();
		imageUrl = in.readString();
		phone = in.readString();
		emUid = in.readString();
		starCount = in.readDouble();
		commentCount = in.readInt();
		orderCount = in.readInt();
		pictureCount = in.readInt();
		price = in.readDouble();
		fullPrice = in.readString();
		fullPriceVolume = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		carType = in.readString();
		carLength = in.readDouble();
		carWeight = in.readDouble();
		carId = in.readString();
	}

	/**
	 * Android finds this field by the name CREATOR when it rebuilds the object from a Parcel.
	 */
	public static final Parcelable.Creator<DriverCompatBean> CREATOR = new Parcelable.Creator<DriverCompatBean>() {
		public DriverCompatBean createFromParcel(Parcel in) {
			return new DriverCompatBean(in);
		}

		// Returns an array of nulls of the requested size for Parcel code that unpacks typed
		// arrays.
		public DriverCompatBean[] newArray(int size) {
			return new DriverCompatBean[size];
		}
	};
}

/*
 * Holds one order as read from JSON through the Gson field names, stored as an ActiveAndroid table
 * row and passed between Android components as a Parcelable. One predicate per STATUS_ code
 * compares orderStatus to that code, and grouping predicates combine them to classify the order's
 * stage. Display getters use those predicates to choose between initial and settled weight or
 * amount, and between office, matched-driver and assigned-driver contact fields. writeToParcel and
 * the private Parcel constructor must handle the same fields in the same order with the same
 * types. Predicates call equals directly on orderStatus, goodsType, measureMethod, orderTypes and
 * payStatus, so each of those must be non-null before any predicate that reads it runs.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.SerializedName;
import com.cylelio.utils.CurstomUtils;

import java.util.Date;

public class OrderBean extends Model implements Parcelable {
	
	@Column
	@SerializedName("COMMNENT_COUNT")
	int commentCount;
	@Column
	@SerializedName("CUSTOMER_LOGO")
	String customerImg;
	@Column
	@SerializedName("ORDER_NO")
	String orderId;
	@Column
	@SerializedName("ORDER_STATUS")
	String orderStatus;
	/**
	 * Read only by isMergerOrder, which treats the exact string "1" as a merged order; a null
	 * value throws there.
	 */
	@Column
	@SerializedName("ORDER_TYPE")
	String orderTypes;
	@Column
	@SerializedName("CONSIGNOR_CODE")
	String srcAddressUserCode;
	@Column
	@SerializedName("CONSIGNOR_NAME")
	String srcAddressUserName;
	@Column
	@SerializedName("CONSIGNOR_PHONE")
	String srcAddressUserMobile;
	@Column
	@SerializedName("CONSIGNOR_CITY")
	String srcAddressCity;
	@Column
	@SerializedName("CONSIGNOR_ADDRESS")
	String srcAddress;
	@Column
	@SerializedName("CONSIGNEE_NAME")
	String desAddressUserName;
	@Column
	@SerializedName("CONSIGNEE_PHONE")
	String desAddressUserMobile;
	@Column
	@SerializedName("CONSIGNEE_CITY")
	String desAddressCity;
	@Column
	@SerializedName("CONSIGNEE_ADDRESS")
	String desAddress;

	/**
	 * Weight entered when the order was created. getOrderWeight shows it until the status counts
	 * as weight-confirmed, and getExceptAmount always prices from it.
	 */
	@Column
	@SerializedName("WEIGHT")
	double weight;

	/**
	 * Amount shown by getOrderAmount until the status reaches waiting-for-payment or completed.
	 */
	@Column
	@SerializedName("AMOUNT")
	double amount;

	/**
	 * Settled weight. getOrderWeight shows it once hasConfirmWeight is true, and isWeightChange
	 * compares it with weight.
	 */
	@Column
	@SerializedName("SETTLE_WEIGHT")
	double totalWeight;

	/**
	 * Settled amount, shown by getOrderAmount only for statuses 8 and 14.
	 */
	@Column
	@SerializedName("SETTLE_AMOUNT")
	double totalAmount;
	/**
	 * The exact, case-sensitive value "WEIGHT" selects the heavy-goods pricing paths; any other
	 * non-null value selects the volume paths.
	 */
	@Column
	@SerializedName("GOODS_TYPE")
	String goodsType;
	/**
	 * deliveryTime, loadTime and signTime are parsed by haveConfirmWeight, haveSingGoods and
	 * formate, which drop the first six and last two characters and read the rest as a long. For a
	 * 21-character value, characters 6 through 18 are parsed. A shorter value or non-digits in
	 * that span throws.
	 */
	@Column
	@SerializedName("DELIVERY_TIME")
	String deliveryTime;
	@Column
	@SerializedName("LOAD_TIME")
	String loadTime;
	@Column
	@SerializedName("SIGN_TIME")
	String signTime;
	/**
	 * Numeric text that updateRec increments in place.
	 */
	@Column
	@SerializedName("REC")
	String rec;
	@Column
	@SerializedName("DRIVER_CODE")
	String driverCode;
	@Column
	@SerializedName("DRIVER_NAME")
	String driverName;
	@Column
	@SerializedName("DRIVER_MOBILEPHONE")
	String driverMobile;

	@Column
	@SerializedName("DRIVER_EM_UID")
	String driverEmUid;

	/**
	 * Per-unit rate. getExceptAmount multiplies it by weight whenever the order is not measured by
	 * whole car.
	 */
	@Column
	@SerializedName("PRICE_UNIT")
	double linePrice;

	@Column
	@SerializedName("CONFIRMED_TIME")
	String confirmTime;
	@Column
	@SerializedName("DRIVER_LOGO")
	String driverImg;
	@Column
	@SerializedName("CREATE_TIME")
	String createTime;

	@Column
	@SerializedName("REASON")
	String reason;

	@Column
	@SerializedName("PAY_TYPE")
	String payType;

	/**
	 * The value "2" alone makes havePay true, whatever payType is.
	 */
	@Column
	@SerializedName("PAY_STATUS")
	String payStatus;

	@Column
	@SerializedName("UPDATE_TIME")
	String updateDate;

	@Column
	@SerializedName("IS_COMMENT")
	boolean isComment;

	@Column
	@SerializedName("GOODS_NAME")
	String goodsName;


	@Column
	@SerializedName("OFFICE_MOBILEPHONE")
	String officeMobile;
	@Column
	@SerializedName("OFFICE_LOGO")
	String officeLogo;
	/**
	 * A non-null, non-empty code marks the order as a team order (isTeam), which makes every
	 * getOrderDriver getter return the office fields.
	 */
	@Column
	@SerializedName("OFFICE_CODE")
	String officeCode;

	/**
	 * The exact value "ALL" makes isMeasureByHoldCar true and switches getExceptAmount to
	 * whole-car pricing.
	 */
	@Column
	@SerializedName("MEASURE_METHOD")
	String measureMethod;
	/**
	 * The match-driver fields are returned by the getOrderDriver getters only while the order is
	 * waiting for acceptance and is not a team order.
	 */
	@Column
	@SerializedName("MATCH_DRIVER_CODE")
	String matchDriverCode;
	@Column
	@SerializedName("MATCH_DRIVER_NAME")
	String matchDriverName;
	@Column
	@SerializedName("MATCH_DRIVER_MOBILEPHONE")
	String matchDriverMobile;

	@Column
	@SerializedName("MATCH_DRIVER_EM_UID")
	String matchDriverEmuid;

	@Column
	@SerializedName("MATCH_DRIVER_LOGO")
	String matchDriverLogo;

	/**
	 * Whole-car price. getOrderFullPrice returns it for heavy goods, and getExceptAmount uses it
	 * in both whole-car branches.
	 */
	@Column
	@SerializedName("PRICE_FULL")
	double fullPrice;

	@Column
	@SerializedName("OFFICE_NAME")
	String officeName;

	@Column
	@SerializedName("OFFICE_EMUID")
	String officeEmuid;


	/**
	 * getOrderFullPrice returns this instead of fullPrice when goodsType is not "WEIGHT".
	 */
	@Column
	@SerializedName("PRICE_FULL_VOLUME")
	double fullPriceVolume;

	@Column
	@SerializedName("CONSIGNOR_PROVINCE")
	String srcAddressProvince;
	@Column
	@SerializedName("CONSIGNEE_PROVINCE")
	String desAddressProvince;


	@Column
	@SerializedName("CREATE_USER")
	String creatUser;
	@Column
	@SerializedName("USER_CODE")
	String createUserCode;
	@Column
	@SerializedName("USER_NAME")
	String createUserName;
	@Column
	@SerializedName("USER_PHONE")
	String createUserPhone;
	@Column
	@SerializedName("USER_LOGO")
	String createUserLogo;

	@Column
	@SerializedName("USER_EM_UID")
	String createUserEMUID;

	/**
	 * Written to the parcel as 3 for true and 4 for false.
	 */
	@Column
	@SerializedName("IS_QUOTED")
	boolean isQuoted;

	@Column
	@SerializedName("QUOTED_NO")
	String quotedNo;
	@Column
	@SerializedName("TRANSPORTER_CODE")
	String transporterCode;
	@Column
	@SerializedName("TRANSPORTER_NAME")
	String transporterName;
	@Column
	@SerializedName("STATUS")
	String status;
	@Column
	@SerializedName("STAR_COUNT")
	double starCount;
	@Column
	@SerializedName("QUOTED")
	double quoted;
	@Column
	@SerializedName("QUOTED_COUNT")
	int matcgingDriverCount;

	/**
	 * The value 1 makes hasChooseDriver true; no other value does.
	 */
	@Column
	@SerializedName("QUOTED_STATUS")
	int matchingStatusInt;

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateUserPhone() {
		return createUserPhone;
	}

	public void setCreateUserPhone(String createUserPhone) {
		this.createUserPhone = createUserPhone;
	}

	/**
	 * Picks the whole-car price by goods type: fullPrice for "WEIGHT", otherwise fullPriceVolume.
	 * A null goodsType throws.
	 */
	public double getOrderFullPrice() {
		return isHeavyGoodsType() ? fullPrice : fullPriceVolume;
	}

	public void setFullPrice(double fullPrice) {
		this.fullPrice = fullPrice;
	}

	public int getMatchingStatusInt() {
		return matchingStatusInt;
	}

	public void setMatchingStatusInt(int matchingStatusInt) {
		this.matchingStatusInt = matchingStatusInt;
	}

	public double getFullPriceVolume() {
		return fullPriceVolume;
	}

	public void setFullPriceVolume(double fullPriceVolume) {
		this.fullPriceVolume = fullPriceVolume;
	}

	/**
	 * Status codes are strings matched with equals, so they must match orderStatus character for
	 * character; "01" would not match STATUS_WAITING_ACCEPT.
	 */
	public static final String STATUS_EDITING = "0";

	public static final String STATUS_WAITING_ACCEPT = "1";
	public static final String STATUS_REFUSED = "2";
	public static final String STATUS_DRIVER_COMFIRM_WEIGHT = "3";
	public static final String STATUS_CUSTOMER_COMFIRM_WEIGHT = "4";
	public static final String STATUS_CUSTOMER_REFUSE_COMFIRM_WEIGHT = "5";
	public static final String STATUS_TRANSPORTING = "6";
	public static final String STATUS_WAITING_GOODES_RECIEVE = "7";
	public static final String STATUS_WAITING_MONEY_PAY = "8";

	public static final String STATUS_CUSTOMER_APPLY_CANCEL_ORDER = "9";
	public static final String STATUS_CUSTOMER_REFUCE_CANCEL_ORDER = "10";
	public static final String STATUS_DRIVER_APPLY_CANCEL_ORDER = "11";
	public static final String STATUS_DRIVER_REFUCE_CANCEL_ORDER = "12";
	public static final String STATUS_CANCEL = "13";
	public static final String STATUS_COMPLETED = "14";

	public static final String STATUS_OFFICE_APPLY_CANCEL_ORDER = "15";
	public static final String STATUS_OFFICE_REFUCE_CANCEL_ORDER = "16";
	public static final String STATUS_REJECT_AMOUNT = "17";

	/**
	 * Of these codes only PAY_OFFLINE is read here, in havePay.
	 */
	public static final String PAY_OFFLINE = "1";
	public static final String PAY_ZHIFUBAO = "2";
	public static final String PAY_WEIXIN = "3";
	public static final String PAY_BANK = "4";

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	/**
	 * Compares the initial and settled weights after truncating each toward zero, so fractions are
	 * ignored. Weights 12.9 and 12.1 both become 12 and give false; 12.9 and 13.0 become 12 and 13
	 * and give true.
	 */
	public boolean isWeightChange(){
		boolean result = false;
		if((int)weight != (int)totalWeight){
			result = true;
		}
		return result;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderTypes() {
		return orderTypes;
	}

	public void setOrderTypes(String orderTypes) {
		this.orderTypes = orderTypes;
	}

	public String getSrcAddressUserCode() {
		return srcAddressUserCode;
	}

	public void setSrcAddressUserCode(String srcAddressUserCode) {
		this.srcAddressUserCode = srcAddressUserCode;
	}

	public String getSrcAddressUserName() {
		return srcAddressUserName;
	}

	public void setSrcAddressUserName(String srcAddressUserName) {
		this.srcAddressUserName = srcAddressUserName;
	}

	public String getSrcAddressUserMobile() {
		return srcAddressUserMobile;
	}

	public void setSrcAddressUserMobile(String srcAddressUserMobile) {
		this.srcAddressUserMobile = srcAddressUserMobile;
	}

	public String getSrcAddressCity() {
		return srcAddressCity;
	}

	public void setSrcAddressCity(String srcAddressCity) {
		this.srcAddressCity = srcAddressCity;
	}

	public String getSrcAddress() {
		return srcAddress;
	}

	public void setSrcAddress(String srcAddress) {
		this.srcAddress = srcAddress;
	}

	public String getDesAddressUserName() {
		return desAddressUserName;
	}

	public void setDesAddressUserName(String desAddressUserName) {
		this.desAddressUserName = desAddressUserName;
	}

	public String getDesAddressUserMobile() {
		return desAddressUserMobile;
	}

	public void setDesAddressUserMobile(String desAddressUserMobile) {
		this.desAddressUserMobile = desAddressUserMobile;
	}

	public String getDesAddressCity() {
		return desAddressCity;
	}

	public void setDesAddressCity(String desAddressCity) {
		this.desAddressCity = desAddressCity;
	}

	public String getDesAddress() {
		return desAddress;
	}

	public void setDesAddress(String desAddress) {
		this.desAddress = desAddress;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	/**
	 * Chooses the settled weight once the status is one of 6, 7, 8, 14 or 17 (hasConfirmWeight),
	 * otherwise the initial weight; both branches pass through getFormatNumber, so the "0" start
	 * value is always replaced.
	 */
	public String getOrderWeight() {
		String result = "0";
		if(hasConfirmWeight()){
			result = getFormatNumber(totalWeight);
		}else{

			 result = getFormatNumber(weight);
		}

		return result;
	}


	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getLoadTime() {
		return loadTime;
	}

	public void setLoadTime(String loadTime) {
		this.loadTime = loadTime;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getRec() {
		return rec;
	}

	public void setRec(String rec) {
		this.rec = rec;
	}

	public double getLinePrice() {
		return linePrice;
	}

	/**
	 * Exact, case-sensitive match; a null goodsType throws rather than returning false.
	 */
	public boolean isHeavyGoodsType() {
		return goodsType.equals("WEIGHT");
	}

	public void setLinePrice(double linePrice) {
		this.linePrice = linePrice;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

	public String getCustomerImg() {
		return customerImg;
	}

	public void setCustomerImg(String customerImg) {
		this.customerImg = customerImg;
	}

	/**
	 * Each status predicate below tests orderStatus against a single STATUS_ code with equals, so
	 * exactly one of them is true for a known code and a null orderStatus throws.
	 */
	public boolean isWaitingAccept(){
		boolean result = false;

		if(orderStatus.equals(STATUS_WAITING_ACCEPT))
			result = true;

		return result;
	}

	public boolean isRefused(){
		boolean result = false;

		if(orderStatus.equals(STATUS_REFUSED))
			result = true;
		return result;
	}

	/**
	 * True for code "3".
	 */
	public boolean isWaitingDriverConfirmWeight(){
		boolean result = false;

		if(orderStatus.equals(STATUS_DRIVER_COMFIRM_WEIGHT))
			result = true;
		return result;
	}

	/**
	 * True for code "4".
	 */
	public boolean iswaitingCustomerConfirmWeight(){

		boolean result = false;
		if(orderStatus.equals(STATUS_CUSTOMER_COMFIRM_WEIGHT))
			result = true;
		return result;
	}

	public boolean isCurstomerRefuseConfirmWeight(){
		boolean result = false;
		if(orderStatus.equals(STATUS_CUSTOMER_REFUSE_COMFIRM_WEIGHT))
			result = true;
		return result;
	}

	/**
	 * True for code "6", the only status that none of the grouping predicates at the end of the
	 * class include.
	 */
	public boolean isTransporting(){
		boolean result = false;

		if(orderStatus.equals(STATUS_TRANSPORTING))
			result = true;

		return result;
	}

	public boolean isWaitingGoodsRecieve(){
		boolean result = false;

		if(orderStatus.equals(STATUS_WAITING_GOODES_RECIEVE))
			result = true;
		return result;
	}

	/**
	 * True for code "8", waiting for payment, which both hasConfirmWeight and hasConfirmAmount
	 * count.
	 */
	public boolean isWaitingMoneyRecieve(){
		boolean result = false;

		if(orderStatus.equals(STATUS_WAITING_MONEY_PAY))
			result = true;

		return result;
	}

	public boolean isDriverApplyCancelOrder(){
		boolean result = false;
		if(orderStatus.equals(STATUS_DRIVER_APPLY_CANCEL_ORDER))
			result = true;
		return result;
	}
	public boolean isCustomerApplyCancelOrder(){
		boolean result = false;

		if(orderStatus.equals(STATUS_CUSTOMER_APPLY_CANCEL_ORDER))
			result = true;

		return result;
	}


	public boolean isDriverRefuseCancelOrder(){
		boolean result = false;

		if(orderStatus.equals(STATUS_DRIVER_REFUCE_CANCEL_ORDER))
			result = true;

		return result;
	}

	public boolean isCustomerRefuseCancelOrder(){
		boolean result = false;

		if(orderStatus.equals(STATUS_CUSTOMER_REFUCE_CANCEL_ORDER))
			result = true;

		return result;
	}

	public boolean isCancelOrder(){
		boolean result = false;

		if(orderStatus.equals(STATUS_CANCEL))
			result = true;

		return result;
	}

	public boolean isCompletedOrder(){
		boolean result = false;

		if(orderStatus.equals(STATUS_COMPLETED))
			result = true;

		return result;
	}


	public boolean isOfficeApplyCancelOrder(){
		boolean result = false;
		if(orderStatus.equals(STATUS_OFFICE_APPLY_CANCEL_ORDER))
			result = true;
		return result;
	}

	public boolean isOfficeRefuseCancelOrder(){
		boolean result = false;
		if(orderStatus.equals(STATUS_OFFICE_REFUCE_CANCEL_ORDER))
			result = true;
		return result;
	}

	/**
	 * True for code "17", which counts as weight-confirmed but not amount-confirmed.
	 */
	public boolean isRejectAmount(){
		boolean result = false;
		if(orderStatus.equals(STATUS_REJECT_AMOUNT))
			result = true;
		return result;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Required by the Parcelable contract; Android calls createFromParcel to rebuild an instance
	 * through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<OrderBean> CREATOR = new Parcelable.Creator<OrderBean>() {
		public OrderBean createFromParcel(Parcel in) {
			return new OrderBean(in);
		}

		public OrderBean[] newArray(int size) {
			return new OrderBean[size];
		}
	};
	
	/**
	 * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
	 * one is kept for callers that create an empty instance, such as the ActiveAndroid loader.
	 */
	public OrderBean(){
		
	}

	public int getMatcgingDriverCount() {
		return matcgingDriverCount;
	}

	public void setMatcgingDriverCount(int matcgingDriverCount) {
		this.matcgingDriverCount = matcgingDriverCount;
	}

	/**
	 * 0 declares that the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The read order in the private constructor must mirror this write order exactly; inserting or
	 * reordering a field on one side alone shifts every later read. commentCount and customerImg
	 * are not written, so a rebuilt instance holds 0 and null for them.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(orderId);
		out.writeString(orderStatus);
		out.writeString(orderTypes);
		out.writeString(srcAddressUserCode);
		out.writeString(srcAddressUserName);
		out.writeString(srcAddressUserMobile);
		out.writeString(srcAddressCity);
		out.writeString(srcAddress);
		out.writeString(desAddressUserName);
		out.writeString(desAddressUserMobile);
		out.writeString(desAddressCity);
		out.writeString(desAddress);
		out.writeDouble(weight);
		out.writeDouble(amount);
		out.writeDouble(totalWeight);
		out.writeDouble(totalAmount);
		out.writeString(goodsType);
		out.writeString(deliveryTime);
		out.writeString(loadTime);
		out.writeString(signTime);
		out.writeString(rec);
		out.writeString(driverCode);
		out.writeString(driverName);
		out.writeString(driverMobile);
		out.writeString(driverEmUid);
		out.writeDouble(linePrice);
		out.writeString(confirmTime);
		out.writeString(driverImg);
		out.writeString(createTime);
		out.writeString(reason);
		out.writeString(payType);
		out.writeString(payStatus);
		out.writeString(updateDate);
		// Booleans go over as ints; the reader treats any non-zero value as true.
		out.writeInt(isComment ? 1 : 0);
		out.writeString(goodsName);
		out.writeString(officeMobile);
		out.writeString(officeLogo);
		out.writeString(officeCode);

		out.writeString(measureMethod);
		out.writeString(matchDriverCode);
		out.writeString(matchDriverName);
		out.writeString(matchDriverMobile);
		out.writeString(matchDriverEmuid);
		out.writeString(matchDriverLogo);
		out.writeDouble(fullPrice);
		out.writeString(officeName);
		out.writeString(officeEmuid);
		out.writeDouble(fullPriceVolume);
		out.writeString(srcAddressProvince);
		out.writeString(desAddressProvince);
		out.writeString(creatUser);

		out.writeString(createUserCode);
		out.writeString(createUserName);
		out.writeString(createUserPhone);
		out.writeString(createUserLogo);
		out.writeString(createUserEMUID);
		// Encoded as 3 or 4 instead of 1 or 0; the reader treats only 3 as true, so both sides
		// must change together.
		out.writeInt(isQuoted?3:4);
		out.writeString(quotedNo);
		out.writeString(transporterCode);
		out.writeString(transporterName);
		out.writeString(status);

		out.writeDouble(starCount);
		out.writeDouble(quoted);
		out.writeInt(matcgingDriverCount);
		out.writeInt(matchingStatusInt);
	}

	/**
	 * Reads each field in the order writeToParcel wrote it; the types must match too, since a
	 * readString where a double was written misaligns the rest of the parcel.
	 */
	private OrderBean(Parcel in) {
		orderId = in.readString();
		orderStatus = in.readString();
		orderTypes = in.readString();
		srcAddressUserCode = in.readString();
		srcAddressUserName = in.readString();
		srcAddressUserMobile = in.readString();
		srcAddressCity = in.readString();
		srcAddress = in.readString();
		desAddressUserName = in.readString();
		desAddressUserMobile = in.readString();
		desAddressCity = in.readString();
		desAddress = in.readString();
		weight = in.readDouble();
		amount = in.readDouble();
		totalWeight = in.readDouble();
		totalAmount = in.readDouble();
		goodsType = in.readString();
		deliveryTime = in.readString();
		loadTime = in.readString();
		signTime = in.readString();
		rec = in.readString();
		driverCode = in.readString();
		driverName = in.readString();
		driverMobile = in.readString();
		driverEmUid = in.readString();
		linePrice = in.readDouble();
		confirmTime = in.readString();
		driverImg = in.readString();
		createTime = in.readString();
		reason = in.readString();
		payType = in.readString();
		payStatus = in.readString();
		updateDate = in.readString();
		isComment = in.readInt() == 0? false : true;
		goodsName = in.readString();
		officeMobile = in.readString();
		officeLogo = in.readString();
		officeCode = in.readString();

		measureMethod = in.readString();
		matchDriverCode = in.readString();
		matchDriverName = in.readString();
		matchDriverMobile = in.readString();
		matchDriverEmuid = in.readString();
		matchDriverLogo = in.readString();
		fullPrice = in.readDouble();
		officeName = in.readString();
		officeEmuid = in.readString();
		fullPriceVolume = in.readDouble();
		srcAddressProvince = in.readString();
		desAddressProvince = in.readString();
		creatUser = in.readString();

		createUserCode = in.readString();
		createUserName = in.readString();
		createUserPhone = in.readString();
		createUserLogo = in.readString();
		createUserEMUID = in.readString();
		isQuoted = (in.readInt() == 3?true:false);
		quotedNo = in.readString();
		transporterCode = in.readString();
		transporterName = in.readString();
		status = in.readString();
		starCount = in.readDouble();
		quoted = in.readDouble();

		matcgingDriverCount = in.readInt();
		matchingStatusInt = in.readInt();
	}

	public String getCreatUser() {
		return creatUser;
	}

	public void setCreatUser(String creatUser) {
		this.creatUser = creatUser;
	}

	/**
	 * Parses rec as a decimal int, adds one and stores the text back, so "4" becomes "5". A null
	 * or non-numeric rec throws NumberFormatException, and Integer.MAX_VALUE wraps to a negative
	 * number.
	 */
	public void updateRec() {
		Integer re = Integer.valueOf(rec);
		re += 1;
		rec = re + "";

	}

	/**
	 * payStatus is tested first, so a null payStatus throws even when payType is offline. Example:
	 * payStatus "1" with payType "1" gives true through the offline check.
	 */
	public boolean havePay() {
		return payStatus.equals("2") || PAY_OFFLINE.equals(payType);
	}

	/**
	 * Time-based check, separate from the status-based hasConfirmWeight: true only when the number
	 * parsed from loadTime is strictly greater than the one parsed from deliveryTime. Equal values
	 * give false.
	 */
	public boolean haveConfirmWeight() {
		String time1 = deliveryTime.substring(6, deliveryTime.length() - 2);
		long timee1 = Long.valueOf(time1);

		String time3 = loadTime.substring(6, loadTime.length() - 2);
		long timee3 = Long.valueOf(time3);

		return timee3 > timee1;
	}

	/**
	 * Strips the same six leading and two trailing characters, reads the rest as milliseconds
	 * since the epoch, and formats them with android.text.format.DateFormat in the device's
	 * default time zone.
	 */
	public String formate(String date) {
		String time1 = date.substring(6, date.length() - 2);
		long timee1 = Long.valueOf(time1);
		return DateFormat.format("yyyy.MM.dd HH:mm:ss",
				new Date(timee1)).toString();
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	/**
	 * True only when the three parsed times strictly increase, deliveryTime before loadTime before
	 * signTime; any equal pair gives false. All three fields must be present and parsable, or the
	 * method throws.
	 */
	public boolean haveSingGoods() {

		String time1 = deliveryTime.substring(6, deliveryTime.length() - 2);
		long timee1 = Long.valueOf(time1);

		String time3 = loadTime.substring(6, loadTime.length() - 2);
		long timee3 = Long.valueOf(time3);

		String time5 = signTime.substring(6, signTime.length() - 2);
		long timee5 = Long.valueOf(time5);

		return timee5 > timee3 && timee3 > timee1;
	}

	/**
	 * Team orders always get the office logo, whatever the status. For other orders the matched
	 * driver's logo is returned while the status is "1", and the assigned driver's image for every
	 * other status. The four getters after this one use the same decision.
	 */
	public String getOrderDriverLogo(){

		String result = "";


		if(isWaitingAccept()){
			if(isTeam()){
				result = officeLogo;

			}else
				result = matchDriverLogo;

		}else{
			if(isTeam()){
				result = officeLogo;
			}else
				result = driverImg;
		}

		return result;
	}

	/**
	 * Same selection as getOrderDriverLogo, over the office, matched-driver and assigned-driver
	 * messaging ids.
	 */
	public String getOrderDriverEmuid(){

		String result = "";


		if(isWaitingAccept()){
			if(isTeam()){
				result = officeEmuid;

			}else
				result = matchDriverEmuid;

		}else{
			if(isTeam()){
				result = officeEmuid;
			}else
				result = driverEmUid;
		}

		return result;
	}


	/**
	 * Same selection, over mobile numbers.
	 */
	public String getOrderDriverMobile(){

		String result = "";


		if(isWaitingAccept()){
			if(isTeam()){
				result = officeMobile;

			}else
				result = matchDriverMobile;

		}else{
			if(isTeam()){
				result = officeMobile;
			}else
				result = driverMobile;
		}

		return result;
	}


	/**
	 * Same selection, over names.
	 */
	public String getOrderDriverName(){

		String result = "";


		if(isWaitingAccept()){
			if(isTeam()){
				result = officeName;

			}else
				result = matchDriverName;

		}else{
			if(isTeam()){
				result = officeName;
			}else
				result = driverName;
		}

		return result;
	}

	/**
	 * Same selection, over codes; for team orders this returns officeCode, the same value isTeam
	 * checks.
	 */
	public String getOrderDriverCode(){

		String result = "";


		if(isWaitingAccept()){
			if(isTeam()){
				result = officeCode;

			}else
				result = matchDriverCode;

		}else{
			if(isTeam()){
				result = officeCode;
			}else
				result = driverCode;
		}

		return result;
	}
	/**
	 * A null orderTypes throws here.
	 */
	public boolean isMergerOrder(){
		return orderTypes.equals("1");
	}


	/**
	 * Null and empty codes both mean not a team order, so this predicate, unlike the others, never
	 * throws.
	 */
	public boolean isTeam() {
		return officeCode != null && !officeCode.equals("");
	}

	public boolean isMeasureByHoldCar() {
		return measureMethod.equals("ALL");
	}

	public void setMeasureMethod(String measureMethod) {
		this.measureMethod = measureMethod;
	}

	public boolean isComment() {
		return isComment;
	}

	public void setComment(boolean isComment) {
		this.isComment = isComment;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	/**
	 * True for statuses 6, 7, 8, 14 and 17; decides whether getOrderWeight shows totalWeight.
	 */
	public boolean hasConfirmWeight() {
		return isCompletedOrder() || isRejectAmount() || isTransporting() || isWaitingGoodsRecieve() || isWaitingMoneyRecieve();
	}

	/**
	 * True only for statuses 8 and 14; a rejected amount (17) still shows the initial amount.
	 */
	public boolean hasConfirmAmount(){
		return isWaitingMoneyRecieve() || isCompletedOrder();
	}

	/**
	 * Refused orders always show ¥0. Otherwise totalAmount is shown for statuses 8 and 14 and
	 * amount for every other status, each prefixed with the ¥ sign.
	 */
	public String getOrderAmount(){
		String result = "\u00a50";

		if(isRefused()){
			result = "\u00a50";
		}else{
			if(hasConfirmAmount()){
				result = "\u00a5" + getFormatNumber(totalAmount);
			}else
				result = "\u00a5" + getFormatNumber(amount);
		}

		return result;
	}

	/**
	 * Every weight and amount shown by this class is formatted through this call to the shared
	 * CurstomUtils instance with second argument 0.
	 */
	private String getFormatNumber(double number){
		return CurstomUtils.getInstance().forNumber(number,0);
	}


	/**
	 * Computes the expected amount from initial weight and rates, never from the settled totals.
	 * Team orders measured by whole car pay cars times fullPrice; non-team whole-car orders pay
	 * fullPrice once; every order not measured by whole car pays weight times linePrice, so weight
	 * 10 at linePrice 3 gives ¥30. Refused orders show ¥0.
	 */
	public String getExceptAmount() {


		String result = "\u00a50";

		if(isRefused()){
			result = "\u00a50";
		}else{
			if(isTeam()){

				if(isMeasureByHoldCar()){
					if(isHeavyGoodsType()){
						// The car count is weight / 38 rounded up. Weight 20 gives 1, 38 gives 1,
						// 40 gives 2.
						int cars = (int) Math.ceil(weight/38.0);
						result = "\u00a5" + getFormatNumber(cars * fullPrice);
					}else{
						// Same rule with divisor 75: weight 50 gives 1, 75 gives 1, 160 gives 3.
						int cars = (int) Math.ceil(weight/75.0);
						result = "\u00a5" + getFormatNumber(cars * fullPrice);
					}
				}else{
					result = "\u00a5" + getFormatNumber(weight*linePrice);
				}
			}else{
				if(isMeasureByHoldCar()){
					result = "\u00a5" + getFormatNumber(fullPrice);
				}else{
					result = "\u00a5" + getFormatNumber(weight*linePrice);
				}
			}

		}

		return result;

	}

	/**
	 * Covers statuses 1 to 5, 9 to 12, 15 and 16. Editing (0) is not included and falls in none of
	 * the stage groups here.
	 */
	public boolean isBeforeTransport(){

		return isWaitingAccept() ||
				isRefused() ||
				isWaitingDriverConfirmWeight() ||
				iswaitingCustomerConfirmWeight() ||
				isCurstomerRefuseConfirmWeight() ||
				isCustomerApplyCancelOrder() ||
				isCustomerRefuseCancelOrder() ||
				isDriverApplyCancelOrder() ||
				isDriverRefuseCancelOrder() ||
				isOfficeApplyCancelOrder() ||
				isOfficeRefuseCancelOrder();
	}

	/**
	 * Covers statuses 7, 8 and 17.
	 */
	public boolean isReceivingGoods(){
		return isRejectAmount() || isWaitingGoodsRecieve() || isWaitingMoneyRecieve();
	}
	/**
	 * Covers cancelled (13) and completed (14) orders.
	 */
	public boolean isClosed(){
		return isCancelOrder() || isCompletedOrder();
	}

	public boolean hasChooseDriver(){
		return matchingStatusInt == 1;
	}
}

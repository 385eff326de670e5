/*
 * Intent extra keys shared between order-related activities. NearByDriversActivity reads the
 * heavy-goods flag, goods weight, goods name and start date under these keys and passes them on to
 * DriverInfoActivity under the same keys, so senders and receivers must keep them unchanged.
 */
package com.belbevel.www;

public interface OrderConstants {
	public static final String IS_DEL = "is_del";
	public static final String ORDER_ID = "order_id";
	public static final String IS_HEAVY_GOODS = "is_heavy_goods";

	public static final String START_CITY = "start_city";
	public static final String START_PROVINCE = "start_province";
	public static final String STOP_CITY = "stop_city";
	public static final String STOP_PROVINCE = "stop_province";
	public static final String START_LOCATION = "start_location";
	public static final String STOP_LOCATION = "stop_location";
	public static final String START_DATE = "start_date";
	public static final String GOODS_NAME = "goods_name";
	public static final String GOODS_WEIGHT_INFO = "goods_weight_info";
	public static final String ISDETAILTOPAY = "orderdetail_topay";
	public static final String MERGERORDERJOIN = "merger_order_join";
	public static final String ORDER = "order";
}

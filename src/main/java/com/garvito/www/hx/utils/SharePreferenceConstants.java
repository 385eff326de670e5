/*
 * Holds the preference file name and the key strings that settings, login, location and
 * order-message values are stored under, so every reader and writer uses the same text.
 */
package com.garvito.www.hx.utils;

/**
 * ShardPreference相关的Constants
 *
 */
public interface SharePreferenceConstants {
	/**
	 * 存SharePreference的文件路径
	 */
	String APP_SETTING_SHARE_PATH = "app_setting_share_path";

	/**
	 * Fields of an interface are implicitly public static final, so these keys are compile-time
	 * constants and get inlined into the classes that use them; after changing a value, rebuild
	 * all users.
	 */
	String APP_REMEMBER_PASS = "app_remember_pass";
	String USER_PATH = "user_path";
	String USER_ACCOUNT = "user_account";
	String USER_PASSWORD = "user_password";
	String USER_VERIFY_KEY = "user_verify_key";
	String APP_LOCATION_TIME = "app_location_time";
	String USER_HAS_ORDER_MSG="user_has_order_msg";
	String USER_HAS_MARKET_ORDER_MSG = "user_has_market_order_msg";
	String APP_LOCATION_LONGITUDE = "app_location_longitude";
	String APP_LOCATION_LATITUDE = "app_location_latitude";
	String APP_SERVER_TIME = "app_server_time";
	String APP_AUTO_GET_LOCATION = "app_auto_get_location";
	String APP_PUSHABLE = "app_pushable";
	String APP_NEED_VIBRATOR = "app_need_vibrator";
	/**
	 * The stored text is upper case, unlike most neighbours, so code must go through the constant
	 * rather than retype the key.
	 */
	String APP_NEED_VOICE = "APP_NEED_VOICE";

	String UPDATE_NOTIFY = "updateNotify";
	String NEW_VERSION = "newVersion";

	String IS_FIRST = "IS_FIRST";

	String ISMSGREAD = "app_is_msg_read";
	String ISCONFLICT = "app_is_conflict";
	String START_CITY = "START_CITY";
	String STOP_CITY = "STOP_CITY";
	String IS_NEW = "IS_NEW";
	String DEPARTURE_TIME = "DEPARTURE_TIME";
	String GOOD_NAME = "GOOD_NAME";
	String GOOD_WEIGHT = "GOOD_WEIGHT";
	String GOOD_TYPE = "GOOD_TYPE";
	String IS_DETAIL_TOWX = "is_detail_towx";
	String PUBLIC_PATH = "public_path";
	String OFFICE_PATH = "office_path";

}

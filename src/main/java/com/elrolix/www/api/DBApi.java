/*
 * Keeps the app's settings and user state in two preference files, "user_path" for the logged-in
 * user and "public_path" for app-wide values, through one shared instance. Account and password
 * are DES-encrypted before saving and decrypted on reading, and an empty stored value comes back
 * as "" without decryption. Order and market-order messages pair an unread flag with a broadcast,
 * so screens can reread state when told. Other methods only send broadcasts, or hand a connection
 * conflict to DemoHXSDKHelper.
 */
package com.elrolix.www.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.belbevel.Util.SharePreferenceUtils;
import com.belbevel.www.LogisticsMarketActivity;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.hx.helper.DemoHXSDKHelper;
import com.garvito.www.hx.utils.DES;

public class DBApi {

	/**
	 * The single instance, created on the first getInstance call.
	 */
	private static DBApi api;

	private DBApi() {
	}

	public static DBApi getInstance() {
		if (api == null) {
			api = new DBApi();
		}
		return api;
	}

	/**
	 * The server time is stored as a long in the app-wide file and read back by getServerTime.
	 */
	public void setServerTime(Context context, long time) {
		SharePreferenceUtils.getInstance().saveLongPreference(context,
				"public_path",
				"app_server_time", time);
	}

	public long getServerTime(Context context) {
		return SharePreferenceUtils.getInstance().readLongPreference(context,
				"public_path",
				"app_server_time");
	}

	/**
	 * 获得登录账号
	 * 
	 * @param context
	 * @return
	 */
	public String getLoginAccount(Context context) {
		String account = SharePreferenceUtils.getInstance()
				.readStringPreference(context,
						"user_path",
						"user_account");
		// An empty or null stored value returns "" without decryption; anything else is decrypted
		// with the same key saveLoginAccount uses.
		return TextUtils.isEmpty(account) ? "" : DES.decoderByDES(account,"des_key_placeholder");
	}

	/**
	 * 保存登录账号
	 * 
	 * @param context
	 * @param account
	 */
	public void saveLoginAccount(Context context, String account) {
		// Encrypted before storage; the key must match the one in getLoginAccount, or saved
		// accounts can't be read back.
		String encrypted = DES.encoderByDES(account,"des_key_placeholder");
		SharePreferenceUtils.getInstance().saveStringPreference(context,
				"user_path",
				"user_account", encrypted);
	}

	/**
	 * 获得登录密码
	 * 
	 * @param context
	 * @return
	 */
	public String getLoginPassword(Context context) {
		String password = SharePreferenceUtils.getInstance()
				.readStringPreference(context,
						"user_path",
						"user_password");
		// Same rule as getLoginAccount: empty gives "", otherwise the value is decrypted with the
		// key savePassword uses.
		return TextUtils.isEmpty(password) ? "" : DES.decoderByDES(password,"des_key_placeholder");
	}

	/**
	 * 清除登录密码
	 * 
	 * @param context
	 */
	public void clearPassword(Context context) {
		// Writes "" rather than removing the key, so getLoginPassword then returns "" through its
		// empty check.
		SharePreferenceUtils.getInstance().saveStringPreference(context,
				"user_path",
				"user_password", "");
	}

	/**
	 * 保存登录密码
	 * 
	 * @param context
	 * @param password
	 */
	public void savePassword(Context context, String password) {
		// Encrypted with the same key that getLoginPassword decrypts with.
		String pass = DES.encoderByDES(password,"des_key_placeholder");
		SharePreferenceUtils.getInstance().saveStringPreference(context,
				"user_path",
				"user_password", pass);
	}

	/**
	 * 判断是否自动定位
	 * 
	 * @param context
	 * @return
	 */
	public boolean isAutoGetLocation(Context context) {
		// Defaults to true when the setting was never saved.
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				context, "public_path",
				"app_auto_get_location", true);
	}

	/**
	 * 设置自动定位
	 * 
	 * @param context
	 * @param able
	 */
	public void setAutoGetLocation(Context context, boolean able) {
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"public_path",
				"app_auto_get_location", able);
	}

	/**
	 * 保存令牌
	 * 
	 * @param context
	 * @param key
	 */
	public void saveVerifyKey(Context context, String key) {
		SharePreferenceUtils.getInstance().saveStringPreference(context,
				"user_path",
				"user_verify_key", key);
	}

	/**
	 * 获得令牌
	 * 
	 * @param context
	 * @return
	 */
	public String getVerifyKey(Context context) {
		String keyStr = SharePreferenceUtils.getInstance()
				.readStringPreference(context,
						"user_path",
						"user_verify_key");
		// A missing token comes back as "" rather than null.
		return keyStr == null ? "" : keyStr;
	}

	/**
	 * 新的订单消息到来
	 * 
	 * @param context
	 */
	public void onNewOrderMsgRecieve(Context context) {
		// The flag is saved before the broadcast, so receivers that call hasOrderMsg see the new
		// value.
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"user_path",
				"user_has_order_msg", true);
		Intent intent = new Intent("notification_order_change");
		context.sendBroadcast(intent);
	}

	/**
	 * 当前消息已读
	 * 
	 * @param context
	 */
	public void onOrderMsgRead(Context context) {
		// Clears the flag first, then broadcasts on the same action as a new message, so receivers
		// tell the two apart only by rereading hasOrderMsg.
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"user_path",
				"user_has_order_msg", false);
		Intent intent = new Intent("notification_order_change");
		context.sendBroadcast(intent);
	}

	/**
	 * 是否有未读的订单消息
	 * 
	 * @param context
	 * @return
	 */
	public boolean hasOrderMsg(Context context) {
		// Uses the overload without an explicit default, unlike hasMarketOrderMsg, which passes
		// false.
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				context, "user_path",
				"user_has_order_msg");
	}

	/**
	 * 是否要震动
	 * 
	 * @param context
	 * @return
	 */
	public boolean needVibrator(Context context) {
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				context, "public_path",
				"app_need_vibrator", true);
	}

	/**
	 * 是否要声音
	 * 
	 * @param context
	 * @param flag
	 */
	public void setVoice(Context context, boolean flag) {
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"public_path",
				"APP_NEED_VOICE", flag);
	}

	/**
	 * 是否震动
	 * 
	 * @param context
	 * @param flag
	 */
	public void setVibrator(Context context, boolean flag) {
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"public_path",
				"app_need_vibrator", flag);
	}

	/**
	 * 微信传输详细
	 * 
	 * @param context
	 * @param isDetail
	 */
	public void setDetailToWX(Context context, boolean isDetail) {
		// Read back by getDetailToWX, which defaults to false when nothing was saved.
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"public_path",
				"is_detail_towx", isDetail);
	}

	/**
	 * 微信传输详细
	 * 
	 * @param context
	 * @return
	 */
	public boolean getDetailToWX(Context context) {
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				context, "public_path",
				"is_detail_towx", false);
	}

	/**
	 * 设置位置
	 * 
	 * @param context
	 * @param currentlatlng
	 */
	public void setLocation(Context context, LatLng currentlatlng) {
		// Coordinates are stored as decimal strings; the two keys and the two values are paired by
		// index in the arrays below.
		String longitude = currentlatlng.longitude + "";
		String latitude = currentlatlng.latitude + "";
		SharePreferenceUtils
				.getInstance()
				.saveStringPreference(
						context,
						"public_path",
						new String[] {
								"app_location_longitude",
								"app_location_latitude" },
						new String[] { longitude, latitude });
	}

	/**
	 * 获得位置
	 * 
	 * @param context
	 * @return
	 */
	public LatLng getLocation(Context context) {
		String longitude = SharePreferenceUtils.getInstance()
				.readStringPreference(context,
						"public_path",
						"app_location_longitude");
		String latitude = SharePreferenceUtils.getInstance()
				.readStringPreference(context,
						"public_path",
						"app_location_latitude");
		// Both coordinates start at 0 and latitude is parsed first, so if only longitude fails to
		// parse, latitude keeps its value: latitude "39.9" with an unreadable longitude gives
		// LatLng(39.9, 0).
		double lat = 0;
		double lon = 0;
		try {
			lat = Double.valueOf(latitude);
			lon = Double.valueOf(longitude);
		} catch (Exception e) {

		}
		// LatLng takes latitude first, though storage lists longitude first.
		LatLng latlng = new LatLng(lat, lon);
		return latlng;
	}

	/**
	 * 获得上次位置的时间
	 * 
	 * @param context
	 * @return
	 */
	public long getLastLocationTime(Context context) {
		return SharePreferenceUtils.getInstance().readLongPreference(context,
				"public_path",
				"app_location_time");
	}

	/**
	 * 设置上次位置的时间
	 * 
	 * @param context
	 * @param time
	 */
	public void setLastLocationTime(Context context, long time) {
		SharePreferenceUtils.getInstance().saveLongPreference(context,
				"public_path",
				"app_location_time", time);
	}

	/**
	 * 订单状态变化
	 * 
	 * @param context
	 * @param order
	 * @param isDel
	 */
	public void notifyOrderStatusChange(Context context, OrderBean order,
			boolean isDel) {
		// Receivers read the order under "order" and whether it was deleted under "is_del".
		Intent i = new Intent("notification_order_recieve");
		i.putExtra("order", order);
		i.putExtra("is_del", isDel);
		context.sendBroadcast(i);
	}

	/**
	 * 保存当前是否为冲突状态
	 * 
	 * @param context
	 * @param isConflict
	 */
	public void saveConflict(Context context, boolean isConflict) {
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"public_path",
				"app_is_conflict", isConflict);
	}

	/**
	 * 当前聊天是否有新聊天记录未读完
	 * 
	 * @param context
	 * @param isHaveMsg
	 */
	public void saveNewChatMsg(Context context, boolean isHaveMsg) {
		// Writes the same key that isMsgRead reads, so the value passed here is what isMsgRead
		// returns.
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"public_path",
				"app_is_msg_read", isHaveMsg);
	}	
	/**
	 * 获得是否为冲突状态
	 * @param applicationContext
	 */
	public boolean isConflict(Context applicationContext) {
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				applicationContext, "public_path",
				"app_is_conflict",	false);
	}
	
	/**
	 * 是否开启推送
	 * @param applicationContext
	 */
	public boolean isPushable(Context applicationContext) {
		// Defaults to true, so push is on until setPushable turns it off.
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				applicationContext, "public_path",
				"app_pushable",	true);
	}
	/**
	 * 推送的开关
	 * @param on
	 */
	public void setPushable(Context context, boolean on) {
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"public_path",
				"app_pushable", on);
	}
	/**
	 * 收到上传位置的请求
	 * 
	 * @param context
	 */
	public void onNewLocationRequestRecieve(Context context) {
		// Only broadcasts; nothing is saved for this request.
		Intent i = new Intent("notification_request_location");
		context.sendBroadcast(i);
	}

	/**
	 * 设置是否记住密码
	 * @param applicationContext
	 * @param isChecked
	 */
	public void setRememberPassword(Context applicationContext, boolean isChecked) {
		SharePreferenceUtils.getInstance().saveBooleanPreference(applicationContext,
				"public_path",
				"app_remember_pass",	isChecked);
	}
	
	/**
	 * 是否需要记住密码
	 * @param applicationContext
	 */
	public boolean hasRememberPassword(Context applicationContext) {
		// Uses the overload without an explicit default, unlike isConflict and isPushable.
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				applicationContext, "public_path",
						"app_remember_pass");
	}

	/**
	 * 保存应用程序是否为第一次启动
	 * @param context
	 * @param isFirst
	 */
	public void saveIsFirst(Context context, boolean isFirst) {
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"public_path",
				"IS_FIRST", isFirst);
	}

	/**
	 * 读取用户是否为第一次打开软件
	 * @param context
	 * @return true->第一次
	 */
	public boolean readIsFirst(Context context) {
		// Reads the key that saveIsFirst writes.
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				context, "public_path",
				"IS_FIRST");
	}
	
	
	/**
	 * 保存是否为最新版本
	 * @param context
	 * @param isNew
	 */
	public void saveIsNewVersion(Context context, boolean isNew) {
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"public_path",
				"IS_NEW", isNew);
	}

	/**
	 * 是否是最新版本
	 * @param context
	 * @return
	 */
	public boolean readIsNewVersion(Context context) {
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				context, "public_path",
				"IS_NEW");
	}

	/**
	 * 保存发布页面的信息
	 * 
	 * @param context
	 * @param startCity
	 * @param stopCity
	 * @param departTime
	 * @param type
	 * @param name
	 * @param weight
	 */
	public void saveMainActivityInfo(Context context, String startCity,
			String stopCity, String departTime, String type, String name,
			String weight) {
		// The six keys and six values are paired by index, so both arrays must keep the same
		// order; START_CITY is the same key that saveStartCity and readStartCity use.
		SharePreferenceUtils.getInstance().saveStringPreference(
				context,
				"public_path",
				new String[] { "START_CITY",
						"STOP_CITY",
						"DEPARTURE_TIME",
						"GOOD_TYPE",
						"GOOD_NAME",
						"GOOD_WEIGHT" },
				new String[] { startCity, stopCity, departTime, type, name,
						weight });
	}
	
	/**
	 * 保存起始城市
	 * @param context
	 * @param startCity
	 */
	public void saveStartCity(Context context, String startCity) {
		SharePreferenceUtils.getInstance().saveStringPreference(context,
				"public_path",
				"START_CITY", startCity);
	}
	
	/**
	 * 获得起始城市
	 * @param context
	 * @return
	 */
	public String readStartCity(Context context) {
		// Reads the START_CITY value written either here or by saveMainActivityInfo.
		return SharePreferenceUtils.getInstance().readStringPreference(context,
				"public_path",
				"START_CITY");
	}

	/**
	 * Only broadcasts; the unread state is kept apart through saveNewChatMsg.
	 */
	public void onNewMsg(Context context) {
		Intent intent = new Intent("notification_new_chat_msg");
		context.sendBroadcast(intent);
	}

	/**
	 * 当前聊天记录是否阅览完毕
	 * @param applicationContext
	 */
	public boolean isMsgRead(Context applicationContext) {
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				applicationContext, "public_path",
				"app_is_msg_read",	false);
	}

	public void notifyUserOffline() {
		// Needs no Context; the conflict handling is left to DemoHXSDKHelper.
		DemoHXSDKHelper.getInstance().onConnectionConflict();
	}
	/**
	 * 新的市场订单消息通知
	 * @param context
	 */
	public void onNewMarketOrderMsgRecieve(Context context) {
		// 页面不在前台再发送通知
		if (!LogisticsMarketActivity.isActive) {
			// When the check above fails, both the flag and the broadcast are skipped, so
			// hasMarketOrderMsg keeps its old value.
			SharePreferenceUtils.getInstance().saveBooleanPreference(context,
					"user_path",
					"user_has_market_order_msg", true);
			Intent intent = new Intent("notification_market_order_change");
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * 当前消息已读
	 * @param context
	 */
	public void onMarketOrderMsgRead(Context context) {
		// Clears the flag without a broadcast, unlike onOrderMsgRead.
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,
				"user_path",
				"user_has_market_order_msg", false);
	}
	/**
	 * 市场系列订单变化
	 * @param context
	 * @param order
	 * @param isDel
	 */
	public void notifyMarketOrderStatusChange(Context context, OrderBean order,
			boolean isDel) {
		// Uses the same extra names as notifyOrderStatusChange but its own action, so only
		// market-order receivers get it.
		Intent i = new Intent("notification_market_order_recieve");
		i.putExtra("order", order);
		i.putExtra("is_del", isDel);
		context.sendBroadcast(i);
	}
	/**
	 * 是否有未读的市场订单消息
	 * @param context
	 * @return
	 */
	public boolean hasMarketOrderMsg(Context context) {
		// Defaults to false when no market message has been recorded.
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				context, "user_path",
				"user_has_market_order_msg", false);
	}

}

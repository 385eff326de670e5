/*
 * Wraps the app's HTTP API in one process-wide object whose methods turn their arguments into a
 * field map, wrap it in an envelope and pass it to HttpUtils together with a callback. init must
 * run first: it stores the Context that getInstance checks and that DBApi needs to read the verify
 * key and the clock offset, and it starts the server-time request that records that offset. Most
 * request methods clear and refill the shared jsonMap and then call createHttpRequestMap. That
 * method serializes the map through ApiHelper and adds a Key, the stored VerifyKey and a
 * VerifyCode derived from the server-adjusted time. Results arrive through the callbacks; only
 * updateUserImageUrl returns a value, which it gets from UpLoadImage.
 */
package com.elrolix.www.api;

import android.content.Context;

import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.Util.HttpUtils;
import com.belbevel.Util.UpLoadImage;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.AttempterBean;
import com.garvito.www.bean.CommentBean;
import com.garvito.www.bean.DicDataBean;
import com.garvito.www.bean.DriverCompatBean;
import com.garvito.www.bean.DriverOfficeInfoBean;
import com.garvito.www.bean.LoginAndRegisterBean;
import com.garvito.www.bean.LogisticBean;
import com.garvito.www.bean.OfferJson;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.bean.OrderStatusCheckBean;
import com.garvito.www.bean.QuotedBean;
import com.garvito.www.bean.UserSubInfoBean;
import com.garvito.www.hx.User;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Api
{
	/**
	 * Set by init and cleared by destory. getInstance refuses to return the object while this is
	 * null, and every DBApi call here reads through it: the verify key, the stored time offset,
	 * and the offset saved when the server time arrives.
	 */
	private Context context = null;
	/**
	 * The single instance, created eagerly when the class loads. destory replaces it with a fresh
	 * instance that has no context, so init must run again before the next getInstance call.
	 */
	private static Api api  = new Api();
	/**
	 * Scratch map shared by the request methods. Each one clears it, puts in its own fields and
	 * passes it to createHttpRequestMap, so the map holds only the latest request's fields. It
	 * must be serialized before another request method runs and refills it.
	 */
	private HashMap<String, Object> jsonMap = new HashMap<>();
	/**
	 * Names of the four envelope fields sent with each request. requestServerTime sends all four
	 * with empty values.
	 */
	private static final String KEY = "Key";
	private static final String DATA = "Data";
	private static final String VERIFYKEY = "VerifyKey";
	private static final String VERIFYCODE = "VerifyCode";


	/**
	 * Private, so the static api field stays the only way to get an instance.
	 */
	private Api()
	{
	}

	/**
	 * Must be called before getInstance. The context is stored first because the server-time
	 * response handler reads api.context to save the offset. If the time request fails, the offset
	 * DBApi already holds is left unchanged.
	 */
	public static void init(Context context)
	{
		api.context = context;
		requestServerTime();
	}

	/**
	 * Throws IllegalStateException until init has supplied a context. It throws again after
	 * destory, because the fresh instance that destory installs has none.
	 */
	public static Api getInstance()
	{
		if (api.context == null)
		{
			throw new IllegalStateException("The api must be initial befor use!");
		}

		return api;
	}

	/**
	 * Clears the context and the map of the current instance, then swaps in a new instance with no
	 * context. After this call, init has to run again before getInstance works.
	 */
	public static void destory()
	{
		api.context = null;
		api.jsonMap.clear();
		api.jsonMap = null;
		api = new Api();
	}


	/**
	 *
	 * @param mPhoneNum    注册电话号码
	 * @param volleyCallBack	请求回调函数
	 */
	public void getMsgCheckCode(String mPhoneNum, VolleyCallBack<Void> volleyCallBack)
	{
		// Clearing first drops any fields left over from the previous request, since jsonMap is
		// shared. The phone number is the only field and goes under USER_CODE.
		jsonMap.clear();
		jsonMap.put("USER_CODE", mPhoneNum);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/getmsgkey", map, volleyCallBack);
	}


	/**
	 * 注册新用户
	 * @param account  注册用户电话号码
	 * @param password  密码
	 * @param verifyKey 验证码
	 * @param username  用户昵称
	 * @param city   所在城市
	 * @param address   详细地址
	 * @param idcard   身份证号
	 * @param longitude     所在位置经度
	 * @param latitude       所在位置维度
	 * @param vCallBack     请求回调函数
	 */
	public void registeNewUser(String account, String password, String verifyKey,
							   String username, String city, String address, String idcard,
							   double longitude, double latitude, VolleyCallBack<LoginAndRegisterBean> vCallBack)
	{
		// The password is hashed with Md5Enctypt before it goes into the map, exactly as login
		// does, so both send the same value for the same password. OFFICE_NAME and REMARK go out
		// as empty strings on every registration.
		jsonMap.clear();
		jsonMap.put("USER_CODE", account);
		jsonMap.put("USER_PASSWORD", Md5Enctypt.Md5(password));
		jsonMap.put("USER_NAME", username);
		jsonMap.put("CITY", city);
		jsonMap.put("KEY", verifyKey);
		jsonMap.put("ADDRESS", address);
		jsonMap.put("ID_CARD", idcard);
		jsonMap.put("OFFICE_NAME", "");
		jsonMap.put("REMARK", "");
		// Coordinates go in as Double objects while the other fields are strings, so
		// ApiHelper.createJson receives mixed value types.
		jsonMap.put("LONGITUDE", longitude);
		jsonMap.put("LATITUDE", latitude);

		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/registeruser", map, vCallBack);
	}

	/**
	 * 检测电话号码是否已经注册过
	 * @param account
	 * @param vCallBack
	 */
	public void isPhoneNumExist(String account, VolleyCallBack<Void> vCallBack)
	{
		// Sends the same single USER_CODE field as getMsgCheckCode, but to a different endpoint.
		jsonMap.clear();
		jsonMap.put("USER_CODE", account);

		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/isexistusercode", map, vCallBack);
	}

	/**
	 * 根据用户编码获取用户信息
	 * @param USER_CODE
	 * @param volleyCallBack
	 */
	public void getUserByUserCode(String USER_CODE, VolleyCallBack<User> volleyCallBack)
	{
		jsonMap.clear();
		jsonMap.put("USER_CODE", USER_CODE);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/getuserinfo", map, volleyCallBack);
	}

	/**
	 * 请求服务器，进行登录
	 * @param account   账号
	 * @param password  密码
	 * @param vCallBack  回调接口
	 */
	public void login(String account, String password, VolleyCallBack<LoginAndRegisterBean> vCallBack) {
		jsonMap.clear();
		jsonMap.put("USER_CODE", account);
		// Hashes the password the same way registeNewUser does, so a password registered there
		// produces the same USER_PASSWORD value here.
		jsonMap.put("USER_PASSWORD", Md5Enctypt.Md5(password));
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/login", map, vCallBack);
	}

	/**
	 * Looks up a user by the EM_UID value instead of USER_CODE and delivers the result through a
	 * User-typed callback.
	 */
	public void getUserByEmUID(String emUid, VolleyCallBack<User> volleyCallBack) {
		jsonMap.clear();
		jsonMap.put("EM_UID", emUid);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/easemob/getuserbyemid", map, volleyCallBack);
	}

	/**
	 * emUids goes out as one string under LIST_EM_UID. Any joining of several ids into that string
	 * is left to the caller.
	 */
	public void getUsersByEmUIDs(String emUids, VolleyCallBack<User> volleyCallBack) {
		jsonMap.clear();
		jsonMap.put("LIST_EM_UID", emUids);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/easemob/getusersbyemid", map, volleyCallBack);
	}

	/**
	 * Read from DBApi on every call rather than cached, so a key stored after init is used by the
	 * next request. Needs the context set by init.
	 */
	public String getVerifykey()
	{
		return DBApi.getInstance().getVerifyKey(context);
	}

	/**
	 * Builds the four-field envelope the request methods send. Data is the JSON from ApiHelper;
	 * Key is a name-based UUID of that JSON plus the current time; VerifyKey is the stored key;
	 * VerifyCode is the time-based code. Data is computed first because Key is derived from it.
	 */
	public Map<String, String> createHttpRequestMap(HashMap<String, Object> jsonMap) {
		String data = ApiHelper.createJson(jsonMap);
		Map<String, String> map = new HashMap<String, String>();
		map.put(KEY, getGenerateGUID(data));
		map.put(DATA, data);
		map.put(VERIFYKEY, getVerifykey());
		map.put(VERIFYCODE, getMd5DateString());
		return map;
	}

	/**
	 * 获取定长度的验证码
	 * @return
	 */
	private String getMd5DateString() {
		// Adds the stored offset, which requestServerTime recorded as server time minus local
		// time. The sum therefore approximates the server's clock in milliseconds, or the local
		// clock when the offset is 0.
		long dateTime = (System.currentTimeMillis() + DBApi.getInstance().getServerTime(context));
		String code = dateTime +"";
		StringBuffer sb = new StringBuffer(code);
		// Drops the last four decimal digits, so every instant in the same 10,000 ms window gives
		// the same code. For example, 123456789 and 123459999 both become 12345 before hashing.
		StringBuffer sbForMd5 = new StringBuffer(sb.substring(0, sb.length() - 4));
		// The hash is upper-cased using the default locale before the characters are swapped.
		String md5Date = Md5Enctypt.Md5(sbForMd5.toString()).toUpperCase(Locale.getDefault());
		// Swaps the two characters at indices 2 and 3 of the hash with those at indices 6 and 7.
		return getEncodeString(md5Date, 2, 6);
	}

	/**
	 * 对字符重新进行编码
	 * @param src
	 * @param position1
	 * @param position2
	 * @return
	 */
	private String getEncodeString(String src, int position1, int position2) {
		// Exchanges the two-character blocks that start at position1 and position2. For example,
		// with src ABCDEFGHIJ and positions 2 and 6, s1 is CD and s2 is GH, giving ABGHEFCDIJ. src
		// needs at least position2 + 2 characters or substring throws. The blocks must not
		// overlap, or the second replace changes characters the first one wrote.
		StringBuffer sb = new StringBuffer(src);
		String s1 = src.substring(position1, position1 + 2);
		String s2 = src.substring(position2, position2 + 2);
		sb.replace(position1, position1 + 2, s2);
		sb.replace(position2, position2 + 2, s1);
		return sb.toString();
	}

	/**
	 * 根据json生成GUID
	 * @param json
	 * @return
	 */
	private final String getGenerateGUID(String json) {
		// nameUUIDFromBytes gives an MD5-based version 3 UUID, so the same input always yields the
		// same key. Appending the current milliseconds makes identical payloads sent in different
		// milliseconds get different keys. getBytes uses the platform default charset.
		UUID guid = UUID.nameUUIDFromBytes((json+System.currentTimeMillis()).getBytes());
		return guid.toString();
	}

	/**
	 * 向服务器请求系统时间，记录服务器时间与本地时间的差值
	 */
	private static void requestServerTime() {
		// Built by hand with all four envelope values empty, so this request depends on neither
		// the verify key nor the stored offset.
		Map<String, String> map =new HashMap<>();
		map.put(KEY,"");
		map.put(DATA,"");
		map.put(VERIFYKEY,"");
		map.put(VERIFYCODE,"");
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/getsystime", map, new ResponseListener() {
			// A failed request is ignored, which leaves whatever offset DBApi already holds.
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					// getBoolean throws JSONException when Result is missing or not a boolean; the
					// catch below then leaves the stored offset untouched.
					boolean result = jo.getBoolean("Result");
					// On success the offset is server time minus local time: a server value of
					// 5000 with a local clock of 3000 stores 2000. When Result is false the offset
					// is reset to 0, so later verify codes use the local clock alone.
					long serverTime = result ? getServerTimeByString(jo.getString("Data")) - System.currentTimeMillis(): 0;
					// Reads api.context as it is when the response arrives, not as it was when the
					// request was sent.
					DBApi.getInstance().setServerTime(api.context, serverTime);
				} catch (JSONException e) {
					// Only JSONException is caught here. A NumberFormatException or
					// StringIndexOutOfBoundsException from getServerTimeByString propagates out of
					// onResponse.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 解析服务器返回的时间字段，生成时间值
	 * @param str
	 * @return
	 */
	private static long getServerTimeByString(String str) {
		// Strips the first six and the last two characters and parses the rest as a long:
		// abcdef1500xy gives 1500. Input shorter than eight characters throws
		// StringIndexOutOfBoundsException, and non-digit content in the middle throws
		// NumberFormatException.
		String time = str.substring(6, str.length() -2);
		return Long.valueOf(time);
	}


	/**
	 *
	 * @param USER_CODE  用户唯一标识
	 * @param CITY    所在城市
	 * @param ADDRESS_BOOK_TYPE     地址类型
	 * @param volleyCallBack     回调函数
	 */
	public void getAddressesByUserCode(String USER_CODE, String CITY, boolean ADDRESS_BOOK_TYPE, VolleyCallBack<AddressBean> volleyCallBack)
	{
		jsonMap.clear();
		jsonMap.put("USER_CODE", USER_CODE);
		jsonMap.put("CITY", CITY);
		// The boolean goes out as the string 1 when true and 2 when false. createAddress and
		// editAddress use the same mapping.
		jsonMap.put("ADDRESS_BOOK_TYPE", ADDRESS_BOOK_TYPE ? "1" : "2");

		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/address/getaddresses", map, volleyCallBack);
	}

	/**
	 *
	 * @param NAME    联系人姓名
	 * @param MOBILEPHONE   联系人电话号码
	 * @param CITY     所在城市
	 * @param ADDRESS      详细地址
	 * @param LONGITUDE   地址经度
	 * @param LATITUDE     地址纬度
	 * @param AREA     所在区域
	 * @param PROVINCE     所在行政省
	 * @param ADDRESS_BOOK_TYPE  地址簿类型
	 * @param volleyCallBack  回调接口
	 */
	public void createAddress(String NAME, String MOBILEPHONE
			, String CITY, String ADDRESS, double LONGITUDE, double LATITUDE
			, String AREA, String PROVINCE, boolean ADDRESS_BOOK_TYPE, VolleyCallBack<AddressBean> volleyCallBack)
	{
		jsonMap.clear();
		// Sends no address number. editAddress sends these same nine fields plus ADDRESS_BOOK_NO
		// and REC.
		jsonMap.put("ADDRESS_BOOK_TYPE", ADDRESS_BOOK_TYPE ? "1" : "2");
		jsonMap.put("NAME", NAME);
		jsonMap.put("MOBILEPHONE", MOBILEPHONE);
		jsonMap.put("CITY", CITY);
		jsonMap.put("ADDRESS", ADDRESS);
		jsonMap.put("LONGITUDE", LONGITUDE);
		jsonMap.put("LATITUDE", LATITUDE);
		jsonMap.put("AREA", AREA);
		jsonMap.put("PROVINCE", PROVINCE);

		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/address/createaddress", map, volleyCallBack);

	}

	/**
	 *
	 * @param ADDRESS_BOOK_NO
	 * @param NAME
	 * @param MOBILEPHONE
	 * @param CITY
	 * @param AREA
	 * @param PROVINCE
	 * @param ADDRESS
	 * @param LONGITUDE
	 * @param LATITUDE
	 * @param ADDRESS_BOOK_TYPE
	 * @param REC
	 * @param volleyCallBack
	 */
	public void editAddress(String ADDRESS_BOOK_NO, String NAME, String MOBILEPHONE
			, String CITY, String AREA, String PROVINCE, String ADDRESS, double LONGITUDE
			, double LATITUDE, boolean ADDRESS_BOOK_TYPE, int REC, VolleyCallBack<AddressBean> volleyCallBack)
	{
		jsonMap.clear();
		// The parameter order differs from createAddress: AREA and PROVINCE come before ADDRESS
		// here. A positional argument list cannot be copied between the two methods unchanged.
		jsonMap.put("ADDRESS_BOOK_NO", ADDRESS_BOOK_NO);
		jsonMap.put("ADDRESS_BOOK_TYPE", ADDRESS_BOOK_TYPE ? "1" : "2");
		jsonMap.put("NAME", NAME);
		jsonMap.put("MOBILEPHONE", MOBILEPHONE);
		jsonMap.put("CITY", CITY);
		jsonMap.put("ADDRESS", ADDRESS);
		jsonMap.put("LONGITUDE", LONGITUDE);
		jsonMap.put("LATITUDE", LATITUDE);
		jsonMap.put("AREA", AREA);
		jsonMap.put("PROVINCE", PROVINCE);
		// REC goes in as an Integer here and in deleteAddress, while most order methods take REC
		// as a String.
		jsonMap.put("REC", REC);


		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/address/updateaddress", map, volleyCallBack);
	}

	/**
	 * 删除地址
	 * @param ADDRESS_BOOK_NO
	 * @param REC
	 * @param volleyCallBack
	 */
	public void deleteAddress(String ADDRESS_BOOK_NO, int REC, VolleyCallBack<Void> volleyCallBack)
	{
		jsonMap.clear();
		// Only the address number and REC are sent; the callback is typed Void.
		jsonMap.put("ADDRESS_BOOK_NO", ADDRESS_BOOK_NO);
		jsonMap.put("REC", REC);

		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/address/deladdress", map, volleyCallBack);
	}

	/**
	 * 更改密码
	 * @param USER_CODE
	 * @param OLDPASSWORD
	 * @param NEWPASSWORD
	 * @param vCallBack
	 */
	public void changePassword(String USER_CODE, String OLDPASSWORD, String NEWPASSWORD, VolleyCallBack<Void> vCallBack)
	{
		jsonMap.clear();
		jsonMap.put("USER_CODE", USER_CODE);
		jsonMap.put("NEWPASSWORD", NEWPASSWORD);
		jsonMap.put("OLDPASSWORD", OLDPASSWORD);

		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/changepassword", map, vCallBack);
	}

	/**
	 * 找回密码
	 * @param USER_CODE
	 * @param USER_PASSWORD
	 * @param KEY
	 * @param vCallBack
	 */
	public void findPassword(String USER_CODE, String USER_PASSWORD, String KEY, VolleyCallBack<Void> vCallBack)
	{
		jsonMap.clear();
		// KEY carries the verification value under the same field name that registeNewUser uses
		// for its verifyKey argument.
		jsonMap.put("USER_CODE", USER_CODE);
		jsonMap.put("USER_PASSWORD", USER_PASSWORD);
		jsonMap.put("KEY", KEY);

		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/findpassword", map, vCallBack);
	}

	/**
	 * 创建新订单并且联系司机
	 * @param initDate 发货时间
	 * @param goodsWeight 货物重量
	 * @param startAddress 开始地址
	 * @param stopAddress 结束地址
	 * @param orderDriver 司机
	 * @param costUnit 计价方式
	 * @param measureType 货物类型
	 * @param officeCode 公司编码
	 * @param goodsName 货物名称
	 * @param price 价格
	 * @param isAll 是否全部
	 * @param callback
	 */
	public void createOrderAndSendMessageToDriver(String initDate, String goodsWeight, AddressBean startAddress, AddressBean stopAddress,
								 String orderDriver, String costUnit, String measureType,
								 String officeCode, String goodsName, String price, boolean isAll, VolleyCallBack<OrderBean> callback) {
		// Reads address, city, latitude and longitude from both AddressBean arguments, and also
		// peopleName and mobile from stopAddress. A null bean throws NullPointerException before
		// any request is sent.
		jsonMap.clear();
		jsonMap.put("DELIVERY_TIME", initDate);//发货时间
		jsonMap.put("GOODS_TYPE", measureType);//货物类型
		jsonMap.put("WEIGHT", goodsWeight);//订单总重量
		jsonMap.put("CONSIGNOR_ADDRESS", startAddress.address);//发货地址
		jsonMap.put("CONSIGNOR_CITY", startAddress.city);//发货人城市
		jsonMap.put("CONSIGNOR_LATITUDE", startAddress.latitude);//发货人纬度
		jsonMap.put("CONSIGNOR_LONGITUDE", startAddress.longitude);//发货人经度
		jsonMap.put("CONSIGNEE_NAME", stopAddress.peopleName);//收货人
		jsonMap.put("CONSIGNEE_PHONE", stopAddress.mobile);//收货人电话
		jsonMap.put("CONSIGNEE_ADDRESS", stopAddress.address);//收货人地址
		jsonMap.put("CONSIGNEE_CITY", stopAddress.city);//收货人所在城市
		jsonMap.put("CONSIGNEE_LATITUDE", stopAddress.latitude);//收货人纬度
		jsonMap.put("CONSIGNEE_LONGITUDE", stopAddress.longitude);//收货人经度
		jsonMap.put("PRICE_UNIT", costUnit);//价格单位
		jsonMap.put("DRIVER_CODE", orderDriver);
		jsonMap.put("OFFICE_CODE", officeCode);
		jsonMap.put("GOODS_NAME", goodsName);
		jsonMap.put("PRICE_FULL", price);
		// isAll chooses the measuring method: true sends ALL and false sends NUMBER.
		// reChooseDriver uses the same mapping.
		jsonMap.put("MEASURE_METHOD", isAll ? "ALL" : "NUMBER");
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/createorder", map, callback);
	}

	/**
	 * 重新选择司机
	 * @param oldOrderCode
	 * @param initDate
	 * @param startAddress
	 * @param stopAddress
	 * @param orderDriver
	 * @param costUnit
	 * @param rec
	 * @param officeCode
	 * @param goodsName
	 * @param price
	 * @param isAll
	 * @param callback
	 */
	public void reChooseDriver(String oldOrderCode, String initDate, AddressBean startAddress, AddressBean stopAddress,
											String orderDriver, String costUnit, String rec,
											String officeCode, String goodsName, String price, boolean isAll, VolleyCallBack<OrderBean> callback) {
		// Sends the existing ORDER_CODE and REC with the same consignor, consignee, price and
		// driver fields as createOrderAndSendMessageToDriver. It omits GOODS_TYPE and WEIGHT and
		// posts to a different endpoint.
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", oldOrderCode);
		jsonMap.put("REC", rec);
		jsonMap.put("DELIVERY_TIME", initDate);
		jsonMap.put("CONSIGNOR_ADDRESS", startAddress.address);
		jsonMap.put("CONSIGNOR_CITY", startAddress.city);
		jsonMap.put("CONSIGNOR_LATITUDE", startAddress.latitude);
		jsonMap.put("CONSIGNOR_LONGITUDE", startAddress.longitude);
		jsonMap.put("CONSIGNEE_NAME", stopAddress.peopleName);
		jsonMap.put("CONSIGNEE_PHONE", stopAddress.mobile);
		jsonMap.put("CONSIGNEE_ADDRESS", stopAddress.address);
		jsonMap.put("CONSIGNEE_CITY", stopAddress.city);
		jsonMap.put("CONSIGNEE_LATITUDE", stopAddress.latitude);
		jsonMap.put("CONSIGNEE_LONGITUDE", stopAddress.longitude);
		jsonMap.put("PRICE_UNIT", costUnit);
		jsonMap.put("DRIVER_CODE", orderDriver);
		jsonMap.put("OFFICE_CODE", officeCode);
		jsonMap.put("GOODS_NAME", goodsName);
		jsonMap.put("PRICE_FULL", price);
		jsonMap.put("MEASURE_METHOD", isAll ? "ALL" : "NUMBER");
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/contactdriver", map, callback);
	}

	/**
	 * 给另一个司机发送配送信息
	 * @param oldOrderCode 订单号
	 * @param driverCode 司机code
	 * @param oldOrderREC 原订单的REC
	 * @param callback
	 */
	public void sendMessageToDriver(String oldOrderCode, String driverCode, String oldOrderREC, VolleyCallBack<OrderBean> callback) {
		// Posts to the same create-order endpoint as createOrderAndSendMessageToDriver, but with
		// only the order code, the driver code and REC.
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", oldOrderCode);
		jsonMap.put("DRIVER_CODE", driverCode);
		jsonMap.put("REC", oldOrderREC);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/createorder", map, callback);
	}

	/**
	 *
	 * @param initDate 出车日期
	 * @param startCity  出车地
	 * @param stopCity 目的地
	 * @param goodsWeight 货物重量
	 * @param start 起始位置
	 * @param stop 结束位置
	 * @param driverType 司机车辆类型
	 * @param driverLength 司机车辆长度
	 * @param driverWeight 司机承重
	 * @param isWeight 是否重货
	 * @param callback  回调接口
	 */
	public void searchDrivers(String initDate, String startCity, String stopCity, String goodsWeight, int start, int stop, String driverType
										  , String driverLength, String driverWeight, boolean isWeight, VolleyCallBack<DriverCompatBean> callback) {
		// START_INDEX and STOP_INDEX pass through unchanged, as in the other list calls.
		jsonMap.clear();
		jsonMap.put("OUTSET", startCity);
		jsonMap.put("DESTINATION", stopCity);
		jsonMap.put("WEIGHT", goodsWeight);
		// GOODS_TYPE is WEIGHT when isWeight is true and VOLUME otherwise.
		jsonMap.put("GOODS_TYPE", isWeight ? "WEIGHT" : "VOLUME");
		jsonMap.put("START_INDEX", start);
		jsonMap.put("STOP_INDEX", stop);
		jsonMap.put("START_TIME", initDate);
		// A fixed sentinel string means no car-type filter and is replaced by an empty string.
		// driverType must not be null, or equals throws NullPointerException.
		if (driverType.equals("\u4e0d\u9650")) {
			jsonMap.put("CAR_TYPE", "");
		} else {
			jsonMap.put("CAR_TYPE", driverType);
		}
		String a;
		String b;
		int index;
		// For the sentinel, the length range becomes the integers 0 and 100. Otherwise the text is
		// split at the first tilde, so 4.2~6.8 gives the strings 4.2 and 6.8. The bounds therefore
		// go out as numbers in one branch and as strings in the other.
		if (driverLength.equals("\u4e0d\u9650")) {
			jsonMap.put("CAR_LENGTH_A", 0);
			jsonMap.put("CAR_LENGTH_B", 100);
		} else {
			// A value with no tilde makes indexOf return -1, and substring(0, -1) then throws
			// StringIndexOutOfBoundsException.
			index = driverLength.indexOf("~");
			a = driverLength.substring(0, index);
			b = driverLength.substring(index + 1, driverLength.length());
			jsonMap.put("CAR_LENGTH_A", a);
			jsonMap.put("CAR_LENGTH_B", b);

		}
		// The weight range uses the same sentinel check, the same 0 to 100 default and the same
		// tilde split.
		if (driverWeight.equals("\u4e0d\u9650")) {
			jsonMap.put("CAR_WEIGHT_A", 0);
			jsonMap.put("CAR_WEIGHT_B", 100);
		} else {
			index = driverWeight.indexOf("~");
			a = driverWeight.substring(0, index);
			b = driverWeight.substring(index + 1, driverWeight.length());
			jsonMap.put("CAR_WEIGHT_A", a);
			jsonMap.put("CAR_WEIGHT_B", b);
		}
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/getmatchdriver", map, callback);
	}



	/**
	 * 更新用户昵称
	 * @param USER_NAME
	 * @param callback
	 */
	public void updateUserInfo(String USER_NAME, VolleyCallBack<User> callback)
	{
		jsonMap.clear();
		// USER_NAME is the only field in the data.
		jsonMap.put("USER_NAME", USER_NAME);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/updateusername", map, callback);
	}

	/**
	 * 上传用户头像，需要一些用户信息
	 * @param USER_NAME 用户昵称
	 * @param urlUpdateUserNameAndImg
	 * @param imageFilePath 图片文件路径
	 * @param field 图片名称
	 * @return
	 */
	public String updateUserImageUrl(String USER_NAME, String urlUpdateUserNameAndImg, String imageFilePath, String field)
	{
		// Repeats the envelope steps of createHttpRequestMap into a Map<String, Object>, the type
		// UpLoadImage takes. The upload runs through communication02, whose String result is
		// returned to the caller rather than passed to a callback.
		Map<String, Object> params = new HashMap<String, Object>();
		jsonMap.clear();
		jsonMap.put("USER_NAME", USER_NAME);
		String json = ApiHelper.createJson(jsonMap);
		params.put(KEY, getGenerateGUID(json));
		params.put(DATA, json);
		params.put(VERIFYKEY, getVerifykey());
		params.put(VERIFYCODE, getMd5DateString());
		return UpLoadImage.getInstance().communication02(urlUpdateUserNameAndImg, params, imageFilePath, field);
	}


	/**
	 * 下载字典表信息
	 * @param volleyCallBack
	 */
	public void getDicData(VolleyCallBack<DicDataBean> volleyCallBack) {
		// The cleared map is sent with no fields, so Data carries whatever ApiHelper.createJson
		// produces for an empty map.
		jsonMap.clear();
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/getdicdatas", map, volleyCallBack);
	}


	/**
	 * 根据订单号获取订单信息
	 * @param code 订单号
	 * @param callBcak  回调接口
	 */
	public void getOrderByCode(String code, VolleyCallBack<OrderBean> callBcak) {
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", code);
		// USER_TYPE is fixed to USER here and in every other order call in this class that sends
		// it.
		jsonMap.put("USER_TYPE", "USER");
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/getorder", map, callBcak);
	}


	/**
	 * 通过订单号获取配货订单信息
	 * @param code
	 * @param callBcak
	 */
	public void getMarketOrderByCode(String code, VolleyCallBack<OrderBean> callBcak) {
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", code);
		// Sends the same two fields as getOrderByCode, to a different endpoint, with the same
		// OrderBean callback type.
		jsonMap.put("USER_TYPE", "USER");
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/expand/getonegoodssource", map, callBcak);
	}

	/**
	 * 订单列表加载数据
	 * @param start
	 * @param stop
	 * @param searchText
	 * @param type
	 * @param callback
	 */
	public void getOrdersByUserCode(int start, int stop,
									String searchText, String type, VolleyCallBack<OrderBean> callback) {
		jsonMap.clear();
		// No USER_CODE is sent despite the method name. The data holds only the indexes, type,
		// search text and USER_TYPE.
		jsonMap.put("START_INDEX", start);
		jsonMap.put("STOP_INDEX", stop);
		jsonMap.put("ORDER_TYPE", type);
		jsonMap.put("SEARCH_TEXT", searchText);
		jsonMap.put("USER_TYPE", "USER");
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/getorders", map, callback);
	}


	/**
	 *
	 * @param order_code
	 * @param volleyCallBack
	 */
	public void getLogisticsByOrder(String order_code, VolleyCallBack<LogisticBean> volleyCallBack)
	{
		jsonMap.clear();
		// The order code is the only field.
		jsonMap.put("ORDER_CODE", order_code);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/getorderstatus", map, volleyCallBack);
	}


	/**
	 * 放弃订单
	 * @param order_code
	 * @param REC
	 * @param volleyCallBack
	 */
	public void giveUpOrder(String order_code, String REC, VolleyCallBack<OrderBean> volleyCallBack) {
		jsonMap.clear();
		// Unlike applyCancelOrder, this sends no USER_TYPE or REASON, only the order code and REC.
		jsonMap.put("ORDER_CODE", order_code);
		jsonMap.put("REC", REC);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/cancelorder", map, volleyCallBack);
	}

	/**
	 * 取消订单时提交取消申请
	 * @param order_code
	 * @param reason
	 * @param REC
	 * @param volleyCallBack
	 */
	public void applyCancelOrder(String order_code, String reason, String REC, VolleyCallBack<OrderBean> volleyCallBack)
	{
		jsonMap.clear();
		// refuseDriverApply and donotAcceptDriverWeight send these same four fields, each to its
		// own endpoint.
		jsonMap.put("ORDER_CODE", order_code);
		jsonMap.put("USER_TYPE", "USER");
		jsonMap.put("REASON", reason);
		jsonMap.put("REC", REC);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/applycancelorder", map, volleyCallBack);
	}

	/**
	 * 删除订单
	 * @param order_code
	 * @param rec
	 * @param volleyCallBack
	 */
	public void deleteOrder(String order_code, String rec, VolleyCallBack<Void> volleyCallBack) {
		jsonMap.clear();
		// REC goes in as the String passed, while deleteAddress takes an int.
		jsonMap.put("ORDER_CODE", order_code);
		jsonMap.put("USER_TYPE", "USER");
		jsonMap.put("REC", rec);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/delorder", map, volleyCallBack);
	}

	/**
	 *
	 * @param ORDER_CODE
	 * @param REC
	 * @param REASON
	 * @param volleyCallBack
	 */
	public void donotAcceptDriverWeight(String ORDER_CODE, String REC, String REASON, VolleyCallBack<OrderBean> volleyCallBack)
	{
		jsonMap.clear();
		// The matching accept call, acceptDriverWeight, sends only ORDER_CODE and REC.
		jsonMap.put("ORDER_CODE", ORDER_CODE);
		jsonMap.put("REASON", REASON);
		jsonMap.put("USER_TYPE", "USER");
		jsonMap.put("REC", REC);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/userrejectadjust", map, volleyCallBack);
	}

	/**
	 * 同意司机在配送过程中对重量的调整
	 * @param ORDER_CODE
	 * @param rec
	 * @param volleyCallBack
	 */
	public void acceptDriverWeight(String ORDER_CODE, String rec, VolleyCallBack<OrderBean> volleyCallBack) {
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", ORDER_CODE);
		jsonMap.put("REC", rec);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/userconfirmorder", map, volleyCallBack);
	}


	/**
	 * 司机提交了取消申请，用户拒绝
	 */

	public void refuseDriverApply(String ORDER_CODE, String REASON, String REC, VolleyCallBack<OrderBean> volleyCallBack)
	{
		jsonMap.clear();
		// agreeDriverApply sends the same fields except REASON.
		jsonMap.put("ORDER_CODE", ORDER_CODE);
		jsonMap.put("USER_TYPE", "USER");
		jsonMap.put("REASON", REASON);
		jsonMap.put("REC", REC);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/rejectcancelorder", map, volleyCallBack);
	}

	/**
	 * 司机提交了取消申请，用户接受
	 * @param order_code
	 * @param REC
	 * @param volleyCallBack
	 */
	public void agreeDriverApply(String order_code, String REC, VolleyCallBack<OrderBean> volleyCallBack) {
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", order_code);
		jsonMap.put("USER_TYPE", "USER");
		jsonMap.put("REC", REC);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/agreecancelorder", map, volleyCallBack);
	}

	/**
	 * 同意最终的订单
	 * @param order_code
	 * @param REC
	 * @param payType
	 * @param volleyCallBack
	 */
	public void acceptAmount(String order_code, String REC, String payType, VolleyCallBack<OrderBean> volleyCallBack) {
		jsonMap.clear();
		// PAY_TYPE passes through as given. rejectAmount sends REASON in its place alongside the
		// same order code and REC.
		jsonMap.put("ORDER_CODE", order_code);
		jsonMap.put("PAY_TYPE", payType);
		jsonMap.put("REC", REC);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/userreceivedgoods", map, volleyCallBack);
	}

	public void rejectAmount(String order_code, String rec, String rej_reason, VolleyCallBack<OrderBean> volleyCallBack) {
		// The rej_reason argument goes out under REASON.
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", order_code);
		jsonMap.put("REASON", rej_reason);
		jsonMap.put("REC", rec);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/userrejectfinalprice", map, volleyCallBack);
	}

	/**
	 * 提交订单评价
	 * @param order_code
	 * @param comment
	 * @param price_score
	 * @param attitude_score
	 * @param speed_score
	 */
	public void addOrderComment(String order_code, String comment, double price_score, double attitude_score, double speed_score, VolleyCallBack<OrderBean> volleyCallBack) {

		jsonMap.clear();
		// The three scores go in as Double values and COMMENT as text. No REC is sent here, unlike
		// most order actions.
		jsonMap.put("ORDER_CODE", order_code);
		jsonMap.put("PRICE_SCORE", price_score);
		jsonMap.put("ATTITUDE_SCORE", attitude_score);
		jsonMap.put("SPEED_SCORE", speed_score);
		jsonMap.put("COMMENT", comment);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/comment/createcomment", map, volleyCallBack);
	}



	/**
	 * 载入司机中心信息
	 * @param USER_CODE
	 * @param volleyCallBack
	 */
	public void loadDriverOfficeInfo(String USER_CODE, VolleyCallBack<DriverOfficeInfoBean> volleyCallBack) {
		jsonMap.clear();
		// USER_CODE is the only field, and the reply is typed DriverOfficeInfoBean.
		jsonMap.put("USER_CODE", USER_CODE);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/home/geteventindex", map, volleyCallBack);
	}


	/**
	 * 司机常跑线路型号 载入
	 * @param user_code
	 * @param callback
	 */
	public void loadDriverLinePrices(String user_code, VolleyCallBack<OfferJson> callback) {
		jsonMap.clear();
		// USER_CODE is the only field, and the reply is typed OfferJson.
		jsonMap.put("USER_CODE", user_code);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/route/getroute", map, callback);
	}

	/**
	 * 检查订单状态，查看是否有需要处理的订单（异常处理）
	 * @param USER_CODE
	 * @param callback
	 */
	public void checkOrdersStatus(String USER_CODE, VolleyCallBack<OrderStatusCheckBean> callback) {
		jsonMap.clear();
		jsonMap.put("USER_CODE", USER_CODE);
		// Uses the key TYPE rather than USER_TYPE for the same USER value that the other order
		// calls send.
		jsonMap.put("TYPE", "USER");
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/hasorderevent", map, callback);
	}

	/**
	 * 添加/取消收藏司机
	 * @param DRIVER_CODE
	 * @param IS_OFFICE
	 * @param TYPE
	 * @param volleyCallBack
	 */
	public void collectionDriver(String DRIVER_CODE, String IS_OFFICE, String TYPE, VolleyCallBack<User> volleyCallBack) {
		jsonMap.clear();
		jsonMap.put("DRIVER_CODE", DRIVER_CODE);
		// IS_OFFICE becomes a Boolean: true for any non-null, non-empty string and false for null
		// or an empty string. The string's content is otherwise ignored.
		jsonMap.put("IS_OFFICE", IS_OFFICE != null && !IS_OFFICE.equals(""));
		jsonMap.put("TYPE", TYPE);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/altercollection", map, volleyCallBack);
	}

	/**
	 * 获取收藏的司机信息、公司信息
	 * @param start
	 * @param stop
	 * @param volleyCallBack
	 */
	public void getCollectionsByUserCode(int start, int stop, VolleyCallBack<DriverCompatBean> volleyCallBack) {
		jsonMap.clear();
		// Only the two indexes are sent; no user code appears in the data.
		jsonMap.put("START_INDEX", start);
		jsonMap.put("STOP_INDEX", stop);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/getcollections", map, volleyCallBack);
	}

	/**
	 * 获取用户或者公司的所有评论信息
	 * @param from
	 * @param rowCount
	 * @param userCode
	 * @param type
	 * @param volleyCallBack
	 */
	public void getComments(int from, int rowCount, String userCode, String type, VolleyCallBack<CommentBean> volleyCallBack) {
		jsonMap.clear();
		// from and rowCount go out as START_INDEX and STOP_INDEX, the same keys the other list
		// calls use for start and stop.
		jsonMap.put("START_INDEX", from);
		jsonMap.put("STOP_INDEX", rowCount);
		jsonMap.put("USER_CODE", userCode);
		jsonMap.put("TYPE", type);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/comment/getcomments", map, volleyCallBack);
	}

	/**
	 * 上传用户当前位置信息
	 * @param LATITUDE
	 * @param LONGITUDE
	 * @param volleyCallBack
	 */
	public void uploadLocationInfo(double LATITUDE, double LONGITUDE, VolleyCallBack<Void> volleyCallBack) {
		jsonMap.clear();
		// Coordinates go in as Double values, and the callback is typed Void.
		jsonMap.put("LATITUDE", LATITUDE);
		jsonMap.put("LONGITUDE", LONGITUDE);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/addusergeoinfo", map, volleyCallBack);
	}

	/**
	 * 载入用户首页信息
	 * @param USER_CODE
	 * @param volleyCallBack
	 */
	public void getUserSubInfos(String USER_CODE, VolleyCallBack<UserSubInfoBean> volleyCallBack) {
		jsonMap.clear();
		// USER_CODE is the only field, and the reply is typed UserSubInfoBean.
		jsonMap.put("USER_CODE", USER_CODE);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/home/getuserindex", map, volleyCallBack);
	}

	/**
	 * 检查更新
	 * @param versionCode
	 * @param listener
	 */
	public void updateAppVersion(int versionCode, ResponseListener listener) {
		jsonMap.clear();
		// APP_TYPE is fixed at 1. Unlike the other methods, this one takes a plain
		// ResponseListener, so the caller receives the response as a String in onResponse.
		jsonMap.put("APP_TYPE", 1);
		jsonMap.put("VERSION_CODE", versionCode);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/home/getversions", map, listener);
	}

	/**
	 * 查看附近司机
	 * @param start
	 * @param stop
	 * @param latitude
	 * @param longitude
	 * @param range
	 * @param listener
	 */
	public void getNearByDrivers(int start, int stop, double latitude, double longitude, int range, VolleyCallBack<DriverCompatBean> listener) {
		jsonMap.clear();
		// range passes through as an int next to the coordinates, which go in as Double values.
		jsonMap.put("START_INDEX", start);
		jsonMap.put("STOP_INDEX", stop);
		jsonMap.put("LATITUDE", latitude);
		jsonMap.put("LONGITUDE", longitude);
		jsonMap.put("RANGE", range);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/home/getnearbytransporter", map, listener);
	}

	/**
	 *载入的司机之后，可以根据用户的code，以及现在的公司还是司机来准确获取用户信息
	 * @param usercode
	 * @param type
	 * @param volleyCallBack
	 */
	public void getDriverByCode(String usercode, String type, VolleyCallBack<DriverCompatBean> volleyCallBack) {
		jsonMap.clear();
		// type goes out under TYPE together with the user code.
		jsonMap.put("USER_CODE", usercode);
		jsonMap.put("TYPE", type);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/users/gettransporter", map, volleyCallBack);
	}


	/**
	 * 发布尝试下单务
	 * @param GOODS_NAME
	 * @param GOODS_TYPE
	 * @param QUANTITY
	 * @param TOTAL_QUANTITY
	 * @param DELIVERY_TIME
	 * @param CONSIGNOR_ADDRESS_BOOK_NO
	 * @param CONSIGNEE_ADDRESS_BOOK_NO
	 * @param volleyCallBack
	 */
	public void createAttempterOrder(String GOODS_NAME, String GOODS_TYPE, String QUANTITY, String TOTAL_QUANTITY, String DELIVERY_TIME, String CONSIGNOR_ADDRESS_BOOK_NO, String CONSIGNEE_ADDRESS_BOOK_NO, VolleyCallBack<AttempterBean> volleyCallBack) {
		jsonMap.clear();
		// Both addresses are given as address book numbers, not the coordinates and names that
		// createOrderAndSendMessageToDriver sends.
		jsonMap.put("GOODS_NAME", GOODS_NAME);
		jsonMap.put("GOODS_TYPE", GOODS_TYPE);
		jsonMap.put("QUANTITY", QUANTITY);
		jsonMap.put("TOTAL_QUANTITY", TOTAL_QUANTITY);
		jsonMap.put("DELIVERY_TIME", DELIVERY_TIME);
		jsonMap.put("CONSIGNOR_ADDRESS_BOOK_NO", CONSIGNOR_ADDRESS_BOOK_NO);
		jsonMap.put("CONSIGNEE_ADDRESS_BOOK_NO", CONSIGNEE_ADDRESS_BOOK_NO);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/createattemper", map, volleyCallBack);
	}


	/**
	 * 根据市场方式下单的条件搜索符合的订单
	 * @param start
	 * @param stop
	 * @param OUTSET
	 * @param DESTINATION
	 * @param GOODS_TYPE
	 * @param QUANTITY
	 * @param volleyCallBack
	 */
	public void getAttempers(int start, int stop, String OUTSET, String DESTINATION, String GOODS_TYPE, String QUANTITY, VolleyCallBack<AttempterBean> volleyCallBack) {
		jsonMap.clear();
		// The two indexes and the four filter values pass through unchanged.
		jsonMap.put("START_INDEX", start);
		jsonMap.put("STOP_INDEX", stop);
		jsonMap.put("OUTSET", OUTSET);
		jsonMap.put("DESTINATION", DESTINATION);
		jsonMap.put("GOODS_TYPE", GOODS_TYPE);
		jsonMap.put("QUANTITY", QUANTITY);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/findattempers", map, volleyCallBack);
	}


	/**
	 * 拼单详情:第一项为拼单本身,其后为发起人、申请人和已加入者各自的货物
	 * @param ATTEMPER_NO
	 * @param volleyCallBack
	 */
	public void getAttemper(String ATTEMPER_NO, VolleyCallBack<AttempterBean> volleyCallBack) {
		jsonMap.clear();
		// ATTEMPER_NO is the only field.
		jsonMap.put("ATTEMPER_NO", ATTEMPER_NO);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/getattemper", map, volleyCallBack);
	}


	/**
	 * 我发起的和参与的拼单
	 * @param start
	 * @param stop
	 * @param volleyCallBack
	 */
	public void getMyAttempers(int start, int stop, VolleyCallBack<AttempterBean> volleyCallBack) {
		jsonMap.clear();
		// Only the two indexes are sent; no user code appears in the data.
		jsonMap.put("START_INDEX", start);
		jsonMap.put("STOP_INDEX", stop);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/getmyattempers", map, volleyCallBack);
	}


	/**
	 * 申请加入拼单
	 * @param ATTEMPER_NO
	 * @param REC
	 * @param GOODS_NAME
	 * @param QUANTITY
	 * @param GOODS_TYPE
	 * @param REMARK
	 * @param CONSIGNOR_ADDRESS_BOOK_NO
	 * @param CONSIGNEE_ADDRESS_BOOK_NO
	 * @param volleyCallBack
	 */
	public void joinAttemper(String ATTEMPER_NO, int REC, String GOODS_NAME, String QUANTITY, String GOODS_TYPE, String REMARK, String CONSIGNOR_ADDRESS_BOOK_NO, String CONSIGNEE_ADDRESS_BOOK_NO, VolleyCallBack<AttempterBean> volleyCallBack) {
		jsonMap.clear();
		// REC is an int here and in the other attemper actions, so it goes into the JSON as an
		// Integer.
		jsonMap.put("ATTEMPER_NO", ATTEMPER_NO);
		jsonMap.put("REC", REC);
		jsonMap.put("GOODS_NAME", GOODS_NAME);
		jsonMap.put("QUANTITY", QUANTITY);
		jsonMap.put("GOODS_TYPE", GOODS_TYPE);
		jsonMap.put("REMARK", REMARK);
		jsonMap.put("CONSIGNOR_ADDRESS_BOOK_NO", CONSIGNOR_ADDRESS_BOOK_NO);
		jsonMap.put("CONSIGNEE_ADDRESS_BOOK_NO", CONSIGNEE_ADDRESS_BOOK_NO);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/joinattemper", map, volleyCallBack);
	}


	/**
	 * 发起人同意申请人加入拼单
	 * @param ATTEMPER_NO
	 * @param REC
	 * @param PARTNER_CODE
	 * @param volleyCallBack
	 */
	public void agreeAttemper(String ATTEMPER_NO, int REC, String PARTNER_CODE, VolleyCallBack<AttempterBean> volleyCallBack) {
		jsonMap.clear();
		// refuseAttemper sends these same three fields plus REASON.
		jsonMap.put("ATTEMPER_NO", ATTEMPER_NO);
		jsonMap.put("REC", REC);
		jsonMap.put("PARTNER_CODE", PARTNER_CODE);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/agreeattemper", map, volleyCallBack);
	}


	/**
	 * 发起人拒绝申请人加入拼单
	 * @param ATTEMPER_NO
	 * @param REC
	 * @param PARTNER_CODE
	 * @param REASON
	 * @param volleyCallBack
	 */
	public void refuseAttemper(String ATTEMPER_NO, int REC, String PARTNER_CODE, String REASON, VolleyCallBack<AttempterBean> volleyCallBack) {
		jsonMap.clear();
		jsonMap.put("ATTEMPER_NO", ATTEMPER_NO);
		jsonMap.put("REC", REC);
		jsonMap.put("PARTNER_CODE", PARTNER_CODE);
		jsonMap.put("REASON", REASON);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/refuseattemper", map, volleyCallBack);
	}


	/**
	 * 完成拼单
	 * @param ATTEMPER_NO
	 * @param REC
	 * @param volleyCallBack
	 */
	public void completeAttemper(String ATTEMPER_NO, int REC, VolleyCallBack<AttempterBean> volleyCallBack) {
		jsonMap.clear();
		// disbandAttemper sends the same two fields to a different endpoint.
		jsonMap.put("ATTEMPER_NO", ATTEMPER_NO);
		jsonMap.put("REC", REC);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/completeattemper", map, volleyCallBack);
	}


	/**
	 * 解散拼单
	 * @param ATTEMPER_NO
	 * @param REC
	 * @param volleyCallBack
	 */
	public void disbandAttemper(String ATTEMPER_NO, int REC, VolleyCallBack<AttempterBean> volleyCallBack) {
		jsonMap.clear();
		jsonMap.put("ATTEMPER_NO", ATTEMPER_NO);
		jsonMap.put("REC", REC);
		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/disbandattemper", map, volleyCallBack);
	}


	/**
	 * 创建配货订单
	 * @param GOODS_NAME
	 * @param GOODS_TYPE
	 * @param CONSIGNOR_ADDRESS_BOOK_NO
	 * @param CONSIGNEE_ADDRESS_BOOK_NO
	 * @param QUANTITY
	 * @param DELIVERY_TIME
	 * @param MEASURE_METHOD
	 * @param volleyCallBack
	 */
	public void createMarketOrder(String GOODS_NAME, String GOODS_TYPE, String CONSIGNOR_ADDRESS_BOOK_NO, String CONSIGNEE_ADDRESS_BOOK_NO, String QUANTITY, String DELIVERY_TIME, String MEASURE_METHOD, VolleyCallBack<Void> volleyCallBack) {
		jsonMap.clear();
		// MEASURE_METHOD passes through as a string, while the driver-order methods derive it from
		// a boolean as ALL or NUMBER.
		jsonMap.put("GOODS_NAME", GOODS_NAME);
		jsonMap.put("GOODS_TYPE", GOODS_TYPE);
		jsonMap.put("CONSIGNOR_ADDRESS_BOOK_NO", CONSIGNOR_ADDRESS_BOOK_NO);
		jsonMap.put("CONSIGNEE_ADDRESS_BOOK_NO", CONSIGNEE_ADDRESS_BOOK_NO);
		jsonMap.put("DELIVERY_TIME", DELIVERY_TIME);
		jsonMap.put("MEASURE_METHOD", MEASURE_METHOD);
		jsonMap.put("QUANTITY", QUANTITY);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/order/createmarketorder", map, volleyCallBack);
	}

	/**
	 * 载入配货订单
	 * @param USER_CODE
	 * @param START_INDEX
	 * @param STOP_INDEX
	 * @param TYPE
	 * @param volleyCallBack
	 */
	public void getMarketOrders(String USER_CODE, int START_INDEX, int STOP_INDEX, String TYPE, VolleyCallBack<OrderBean> volleyCallBack){
		jsonMap.clear();
		// USER_CODE is sent explicitly here, unlike getOrdersByUserCode.
		jsonMap.put("USER_CODE", USER_CODE);
		jsonMap.put("START_INDEX", START_INDEX);
		jsonMap.put("STOP_INDEX", STOP_INDEX);
		jsonMap.put("TYPE", TYPE);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/expand/getgoodssource", map, volleyCallBack);
	}

	/**
	 * 载入司机对于配货订单的报价信息
	 * @param ORDER_CODE
	 * @param volleyCallBack
	 */
	public void getMarketOrderDriverPrices(String ORDER_CODE, VolleyCallBack<QuotedBean> volleyCallBack){
		jsonMap.clear();
		// The order code is the only field, and the reply is typed QuotedBean.
		jsonMap.put("ORDER_CODE", ORDER_CODE);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/expand/getorderquoteds", map, volleyCallBack);
	}

	/**
	 * 确定报价
	 * @param ORDER_CODE
	 * @param QUOTED_CODE
	 * @param REC
	 * @param volleyCallBack
	 */
	public void acceptQupted(String ORDER_CODE, String QUOTED_CODE, String REC, VolleyCallBack<OrderBean> volleyCallBack){
		jsonMap.clear();
		// QUOTED_CODE goes out with the order code and REC, all as strings.
		jsonMap.put("ORDER_CODE", ORDER_CODE);
		jsonMap.put("QUOTED_CODE", QUOTED_CODE);
		jsonMap.put("REC", REC);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/expand/choosequoted", map, volleyCallBack);
	}

	/**
	 * Sends the order code and REC as strings, with a Void-typed callback like deleteOrder.
	 */
	public void deletemarketOrder(String ORDER_CODE, String REC, VolleyCallBack<Void> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", ORDER_CODE);
		jsonMap.put("REC", REC);

		Map<String,String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://api.example/apis/expand/delcompletegoodssource", map, volleyCallBack);
	}
}

/*
 * Lists the complete HTTP addresses of the freight server's API, one constant per call. Paths are
 * grouped under users, order, address, comment, route, home and expand. As interface fields they
 * are public static final string constants that callers read directly.
 */
package com.garvito.www.hx.utils;

public interface URLConstants {

	/**
	 * Each constant spells out the scheme and host in full, so moving to another server means
	 * editing every value here and recompiling the code that uses them.
	 */
	String LOGIN = "http://freight.example/apis/users/login";
	String ISIDCARD_EXIST = "http://freight.example/apis/users/isexistidcard";
	String REGISTER = "http://freight.example/apis/users/registeruser";
	String ISPHONENUM_EXIST = "http://freight.example/apis/users/isexistusercode";
	String URL_GET_MSG_VERFY = "http://freight.example/apis/users/getmsgkey";
	String URL_FINDPASSWORD = "http://freight.example/apis/users/findpassword";
	String URL_GET_DIC_DATA = "http://freight.example/apis/order/getdicdatas";
	/**
	 * Unlike its neighbours, this value stops at the host, with no path and no trailing slash.
	 */
	String URL_GET_MATERIALINFO_IMAGEURL = "http://freight.example";
	/**
	 * Lives under /apis/order although it sits among the user calls.
	 */
	String URL_CHECK_OFFLINE_ORDER_STATUS = "http://freight.example/apis/order/hasorderevent";
	String URL_GET_SERVER_DATE = "http://freight.example/apis/users/getsystime";

	/*---------------------------------------------------下订单---------------------------------------------------------------------------------------*/
	String URL_CREATE_ATTEMPTER_ORDER = "http://freight.example/apis/order/createattemper";
	String URL_CREATE_ORDER = "http://freight.example/apis/order/createorder";
	String URL_UPLOAD_LOCAT = "http://freight.example/apis/users/addusergeoinfo";
	String URL_GET_USET_SUBINFOS = "http://freight.example/apis/home/getuserindex";
	String URL_GET_DRIVER_LINE_PRICE = "http://freight.example/apis/route/getroute";
	String URL_GET_DRIVER_OFFICE_INFO = "http://freight.example/apis/home/geteventindex";
	/**
	 * Holds the host with a trailing slash and no API path, a different form from
	 * URL_GET_MATERIALINFO_IMAGEURL.
	 */
	String URL_SET_PAY_STYLE = "http://freight.example/";

	/*---------------------------------------------------地址管理---------------------------------------------------------------------------------------*/
	String URL_GET_ADDRESS_BY_USER_CODE = "http://freight.example/apis/address/getaddresses";
	String URL_CREATE_ADDRESS = "http://freight.example/apis/address/createaddress";
	String URL_EDIT_ADDRESS = "http://freight.example/apis/address/updateaddress";
	String URL_DELETE_ADDRESS = "http://freight.example/apis/address/deladdress";

	/*---------------------------------------------------我的信息---------------------------------------------------------------------------------------*/
	String URL_GET_USER_BY_CODE = "http://freight.example/apis/users/getuserinfo";
	// 修改用户名和上传头像
	String URL_UPDATE_USER_NAME_AND_IMG = "http://freight.example/apis/users/uploadportrait";
	/**
	 * Reaches updateusername only, separate from uploadportrait above.
	 */
	String URL_UPDATE_USER_NAME = "http://freight.example/apis/users/updateusername";
	String URL_CHANGE_PASSWORD = "http://freight.example/apis/users/changepassword";

	/*---------------------------------------------------收藏的司机--------------------------------------------------------------------------------------*/
	String URL_GET_COLLETION_DRIVERS = "http://freight.example/apis/users/getcollections";
	/**
	 * Reading the saved drivers uses getcollections above, while changes go through the single
	 * altercollection path here.
	 */
	String URL_COLLETION_DRIVER = "http://freight.example/apis/users/altercollection";

	/*---------------------------------------------------订单详情相关--------------------------------------------------------------------------------------*/
	String URL_CANCEL_ORDER = "http://freight.example/apis/order/cancelorder";
	String URL_DELETE_ORDER = "http://freight.example/apis/order/delorder";
	/**
	 * The path is userreceivedgoods under /apis/order, and the rejecting counterpart below is
	 * userrejectfinalprice.
	 */
	String URL_CUSTOMER_ACCEPT_AMOUNT = "http://freight.example/apis/order/userreceivedgoods";
	String URL_CUSTOMER_REJECT_AMOUNT = "http://freight.example/apis/order/userrejectfinalprice";
	String URL_RECHOOSE_DRIVER = "http://freight.example/apis/order/contactdriver";

	String URL_APPLY_CANCEL_ORDER = "http://freight.example/apis/order/applycancelorder";
	String URL_AGREE_DRIVER_APPLY_CANCLE_ORDER = "http://freight.example/apis/order/agreecancelorder";// 取消
	String URL_REFUSE_DRIVER_APPLY_CANCLE_ORDER = "http://freight.example/apis/order/rejectcancelorder";// 取消
	/**
	 * Maps to userconfirmorder, and its rejecting partner maps to userrejectadjust, so the paths
	 * do not repeat the word weight from the names.
	 */
	String URL_ACCECP_DRIVER_WEIGHT = "http://freight.example/apis/order/userconfirmorder";
	String URL_DONOT_ACCECP_DRIVER_WEIGHT = "http://freight.example/apis/order/userrejectadjust";
	String URL_COMMENT_ORDER = "http://freight.example/apis/comment/createcomment";
	/**
	 * Reading comments and creating them share the /apis/comment prefix.
	 */
	String URL_GET_COMMENT = "http://freight.example/apis/comment/getcomments";

	// 通过订单号查看物流
	String URL_GET_LOGISTICS_BY_ORDERCODE = "http://freight.example/apis/order/getorderstatus";
	/*---------------------------------------------------获取订单--------------------------------------------------------------------------------------*/
	String URL_GET_ATTEMPTER_ORDERS = "http://freight.example/apis/order/findattempers";

	/**
	 * Fetches one order by code, while the next constant uses the plural getorders path, keyed by
	 * type.
	 */
	String URL_GET_ORDER_BY_CODE = "http://freight.example/apis/order/getorder";
	String URL_GET_ORDER_BY_TYPE = "http://freight.example/apis/order/getorders";
	/**
	 * Singular lookup by one id; the next constant targets the plural getusersbyemid path.
	 */
	String URL_GET_USER_BY_EMUID = "http://freight.example/apis/easemob/getuserbyemid";
	String URL_GET_USERS_BY_EMUIDS = "http://freight.example/apis/easemob/getusersbyemid";
	String URL_GET_DRIVER = "http://freight.example/apis/users/gettransporter";

	/*---------------------------------------------------获取附近司机--------------------------------------------------------------------------------------*/
	String URL_GET_NEARBY_DRIVERS = "http://freight.example/apis/home/getnearbytransporter";/*---------------------------------------------------手动找车--------------------------------------------------------------------------------------*/
	/**
	 * Manual driver search lives under /apis/order, while nearby drivers come from /apis/home.
	 */
	String URL_SEARCH_DRIVERS = "http://freight.example/apis/order/getmatchdriver";

	/*---------------------------------------------------市场订单--------------------------------------------------------------------------------------*/
	String URL_GET_MARKET_ORDER_BY_CODE = "http://freight.example/apis/expand/getonegoodssource";
	/**
	 * Most market-order calls live under /apis/expand; creating a market order instead uses
	 * /apis/order.
	 */
	String URL_GET_MARKEK_ORDERS = "http://freight.example/apis/expand/getgoodssource";
	String URL_GET_MARKEK_ORDER_PRICES = "http://freight.example/apis/expand/getorderquoteds";
	String URL_DELETE_MARKET_ORDER = "http://freight.example/apis/expand/delcompletegoodssource";
	String URL_ACCEPT_QUOTED = "http://freight.example/apis/expand/choosequoted";
	/**
	 * Despite its GET prefix and market grouping, the path is createmarketorder under /apis/order.
	 */
	String URL_GET_CREATE_MARKET_ORDER = "http://freight.example/apis/order/createmarketorder";

	/**
	 * Targets getversions under /apis/home.
	 */
	String URL_UPLOAD_VERSION = "http://freight.example/apis/home/getversions";
}

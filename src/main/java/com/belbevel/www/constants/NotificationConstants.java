/*
 * String keys for notification-center events, held in an interface so each field is implicitly a
 * public static final compile-time constant. The key text, not the field name, is what identifies
 * an event, and every value here is distinct.
 */
package com.belbevel.www.constants;

/**
 * 通知中心 key 常量
 * 
 */
public interface NotificationConstants {
	
	public String NEW_CHAT_MESSAGE = "notification_new_chat_msg";
	
	public String ORDER_RECIEVE = "notification_order_recieve";
	
	public String REGISTER_SUCCESS = "notification_register_success";
	
	public String CREATE_ORDER_SUCCESS = "notification_create_order_success";
	
	public String MSG_HAS_READ = "notification_msg_has_read";
	
	public String CHAT_UI_RESUME = "notification_chat_resume";
	
	public String ORDER_CHANGED = "notification_order_change";

	public String REQUEST_LOCATION = "notification_request_location";

	/* 市场上显示的订单改变（接单，取消） */
	public String MARKET_ORDER_RECIEVE = "notification_market_order_recieve";
	public String MARKET_ORDER_CHANGED = "notification_market_order_change";

}

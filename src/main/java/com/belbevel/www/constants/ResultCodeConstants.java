/*
 * Two integer result codes, 1 and 2, plus seven string keys whose values are identical to the
 * same-named fields of NotificationConstants, so either interface's field yields the same key
 * text.
 */
package com.belbevel.www.constants;

public interface ResultCodeConstants {
	public int ALIPAY_RESULTCODE = 1;

	public int DETAIL_ALIPAY_RESULTCODE = 2;

	public String NEW_CHAT_MESSAGE = "notification_new_chat_msg";
	
	public String ORDER_RECIEVE = "notification_order_recieve";
	
	public String REGISTER_SUCCESS = "notification_register_success";
	
	public String CREATE_ORDER_SUCCESS = "notification_create_order_success";
	
	public String MSG_HAS_READ = "notification_msg_has_read";
	
	public String ORDER_CHANGED = "notification_order_change";

	public String REQUEST_LOCATION = "notification_request_location";
}

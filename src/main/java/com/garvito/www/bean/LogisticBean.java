package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One step of an order's status history, parsed by Gson.
 */
public class LogisticBean {
	@SerializedName("ORDER_STATUS")
	public String orderStatus;      //该步骤的订单状态
	@SerializedName("ORDER_STATUS_INFO")
	public String orderStatusInfo;  //状态标题
	@SerializedName("CREATE_TIME")
	public String time;             // "/Date(ms)/"
	@SerializedName("REMARK")
	public String remark;

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getOrderStatusInfo() {
		return orderStatusInfo;
	}

	public String getTime() {
		return time;
	}

	public String getRemark() {
		return remark;
	}
}

package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the offline order check: whether the user has orders with news. A missing key is false.
 */
public class OrderStatusCheckBean {
	@SerializedName("HAS_EVENT")
	public boolean hasEvent;

	public boolean isHasEvent() {
		return hasEvent;
	}
}

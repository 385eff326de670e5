package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the offline order check: whether the user has orders with news, and how many. A missing key is false (0).
 */
public class OrderStatusCheckBean {
	@SerializedName("HAS_EVENT")
	public boolean hasEvent;
	@SerializedName("EVENT_COUNT")
	public int eventCount;

	public boolean isHasEvent() {
		return hasEvent;
	}

	public int getEventCount() {
		return eventCount;
	}
}

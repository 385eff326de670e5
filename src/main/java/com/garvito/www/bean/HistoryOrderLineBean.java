/*
 * Per-user history of start and stop locations, stored as ActiveAndroid rows. Each row keeps every
 * place's name and index, how often the route was used and when it was last used. Callers build a
 * bean and call replace, which either updates a matching row or inserts this one. Repeated use of
 * one route through replace therefore raises a count instead of adding rows.
 */
package com.garvito.www.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.garvito.www.db.DBUtils;

// 起始地与目的地历史记录bean

@Table(name = "HistoryOrderLineBean")
public class HistoryOrderLineBean extends Model {
	/**
	 * The indexes are stored beside the names but play no part in the lookup in replace.
	 */
	@Column
	int startProvinceIndex;
	@Column
	int startCityIndex;
	@Column
	String startProvince;
	@Column
	String startCity;
	@Column
	int stopProvinceIndex;
	@Column
	int stopCityIndex;
	@Column
	String stopProvince;
	@Column
	String stopCity;
	/**
	 * Use count, and last-use time in milliseconds; replace sets the time from
	 * System.currentTimeMillis when it updates an existing row.
	 */
	@Column
	int historyCount;
	@Column
	long lastUserTime;
	@Column
	String userCode;

	public HistoryOrderLineBean() {
		super();
	}

	public HistoryOrderLineBean(int startProvinceIndex, int startCityIndex,
			String startProvince, String startCity, int stopProvinceIndex,
			int stopCityIndex, String stopProvince, String stopCity,
			int historyCount, long lastUserTime, String userCode) {
		super();
		this.startProvinceIndex = startProvinceIndex;
		this.startCityIndex = startCityIndex;
		this.startProvince = startProvince;
		this.startCity = startCity;
		this.stopProvinceIndex = stopProvinceIndex;
		this.stopCityIndex = stopCityIndex;
		this.stopProvince = stopProvince;
		this.stopCity = stopCity;
		this.historyCount = historyCount;
		this.lastUserTime = lastUserTime;
		this.userCode = userCode;
	}

	public int getStartProvinceIndex() {
		return startProvinceIndex;
	}

	public void setStartProvinceIndex(int startProvinceIndex) {
		this.startProvinceIndex = startProvinceIndex;
	}

	public int getStartCityIndex() {
		return startCityIndex;
	}

	public void setStartCityIndex(int startCityIndex) {
		this.startCityIndex = startCityIndex;
	}

	public String getStartProvince() {
		return startProvince;
	}

	public void setStartProvince(String startProvince) {
		this.startProvince = startProvince;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public int getStopProvinceIndex() {
		return stopProvinceIndex;
	}

	public void setStopProvinceIndex(int stopProvinceIndex) {
		this.stopProvinceIndex = stopProvinceIndex;
	}

	public int getStopCityIndex() {
		return stopCityIndex;
	}

	public void setStopCityIndex(int stopCityIndex) {
		this.stopCityIndex = stopCityIndex;
	}

	public String getStopProvince() {
		return stopProvince;
	}

	public void setStopProvince(String stopProvince) {
		this.stopProvince = stopProvince;
	}

	public String getStopCity() {
		return stopCity;
	}

	public void setStopCity(String stopCity) {
		this.stopCity = stopCity;
	}

	public int getHistoryCount() {
		return historyCount;
	}

	public void setHistoryCount(int historyCount) {
		this.historyCount = historyCount;
	}

	public long getLastUserTime() {
		return lastUserTime;
	}

	public void setLastUserTime(long lastUserTime) {
		this.lastUserTime = lastUserTime;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * Looks up a row with the same start province, start city, stop province, stop city and user
	 * code. On a hit, only that row changes: its count goes up by one and its time becomes now,
	 * while this bean's own indexes, count and time are dropped. Example: a stored row with count
	 * 3 and a new bean with count 1 give one row with count 4, and the new bean is not saved. On a
	 * miss, this bean is inserted with the count and time it was built with.
	 */
	public void replace() {
		HistoryOrderLineBean history=DBUtils.getInstance().getSingle(
				HistoryOrderLineBean.class, "startProvince=? and startCity=? and stopProvince=? and stopCity=? and userCode=?",
				startProvince,startCity,stopProvince,stopCity,userCode);
		if (history != null) {
			history.historyCount++;
			history.lastUserTime = System.currentTimeMillis();
			history.save();
		} else {
			save();
		}
	}
}

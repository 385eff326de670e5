/*
 * A comment record that Gson fills from the server's upper-case JSON keys and that ActiveAndroid
 * can save as a row of the CommentBean table, one column per annotated field. The getters only
 * read the public fields, so the fields and getters stay in step without any conversion.
 */
package com.garvito.www.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * One comment on an order's carrier, parsed by Gson; the comment screens also keep the rows they
 * loaded in this table.
 */
@Table(name = "CommentBean")
public class CommentBean extends Model {
	@Column
	@SerializedName("ORDER_NO")
	public String orderCode;
	@Column
	@SerializedName("FROM_USER_NAME")
	public String fromUserName;     //评价人
	@Column
	@SerializedName("FROM_USER_LOGO")
	public String fromUserUrl;
	@Column
	@SerializedName("TO_USER_NAME")
	public String toUserName;       //被评价方
	@Column
	@SerializedName("TO_USER_LOGO")
	public String toUserUrl;
	/**
	 * Kept as the raw server text; nothing here turns it into a date.
	 */
	@Column
	@SerializedName("CREATE_TIME")
	public String createTime;       // "/Date(ms)/"
	@Column
	@SerializedName("COMMENT")
	public String comment;
	/**
	 * A missing key leaves the primitive default, so an unrated comment reads as 0.0.
	 */
	@Column
	@SerializedName("AVERAGE_SCORE")
	public double averageScore;
	@Column
	@SerializedName("DESCRIPTION")
	public String description;      //订单描述

	/**
	 * Gson and ActiveAndroid both create instances through this no-argument constructor before
	 * setting fields.
	 */
	public CommentBean() {
		super();
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public String getFromUserUrl() {
		return fromUserUrl;
	}

	public String getToUserName() {
		return toUserName;
	}

	public String getToUserUrl() {
		return toUserUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getComment() {
		return comment;
	}

	public double getAverageScore() {
		return averageScore;
	}

	public String getDescription() {
		return description;
	}
}

/*
 * Holds Gson-parsed counts of a user's abnormal and completed orders plus their points; absent
 * keys leave 0.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

public class UserSubInfoBean {
    @SerializedName("BREAK_COUNT")
    public int breakOrderCount;   // 异常订单数
    @SerializedName("COMPLETED_COUNT")
    public int completedOrderCount; //已完成订单数
    @SerializedName("INTEGRAL")
    public int integral;          //个人积分

}

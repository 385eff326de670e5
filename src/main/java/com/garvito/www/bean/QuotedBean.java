/*
 * Holds one quote on an order, parsed by Gson, with the details of both a driver and a fleet
 * office. isTeam decides which side is the quoting party, and the name, logo, EM UID and code
 * getters each route through it to return that side's value. All other data is read through the
 * public fields.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

public class QuotedBean {
    @SerializedName("QUOTED_NO")
    public   String quotedCode;  //报价单号
    @SerializedName("ORDER_NO")
    public  String orderCode;  //订单号

    public String getQuotedName() {//报价名，根据报价方属性自动选择报价方名称
        return isTeam()?officeName:driverName;
    }

    public String getQuotedLogo() {//报价logo
        return isTeam()?officeLogo:driverLogo;
    }

    /**
     * Treats officeCode as absent when it is null, empty or the literal text "null". For example,
     * an officeCode of "null" makes every routed getter return the driver's values.
     */
    public boolean isTeam()//报价方是否车队
    {
        return officeCode!=null && !officeCode.equals("") && !officeCode.equals("null");
    }

    public String getEmUid() {
        return isTeam()?officeEmuid:driverEmuid;
    }

    /**
     * This returns the office code or the driver code, not the quotedCode field read from
     * QUOTED_NO.
     */
    public String getQuotedCode() {//根据报价方是车队或个人选择相应编号
        return isTeam()?officeCode:driverCode;
    }

    @SerializedName("DRIVER_CODE")      //所属司机
    public  String driverCode;
    @SerializedName("DRIVER_NAME")
    public  String driverName;
    @SerializedName("DRIVER_PHONE")
    public  String driverPhone;
    @SerializedName("DRIVER_LOGO")
    public  String driverLogo;
    @SerializedName("DRIVER_EM_UID")
    public String  driverEmuid;



    @SerializedName("OFFICE_CODE")       //所属车队
    public  String officeCode;
    @SerializedName("OFFICE_NAME")
    public  String officeName;
    @SerializedName("OFFICE_PHONE")
    public  String officePhone;
    @SerializedName("OFFICE_LOGO")
    public  String officeLogo;
    @SerializedName("OFFICE_EM_UID")
    public String  officeEmuid;

    @SerializedName("QUOTED")
    public double quoted;   //报价金额

    @SerializedName("STATUS")
    public  String status;

    @SerializedName("REASON")
    public  String reason;   //原因

    @SerializedName("STAR_COUNT")
    public  double rating;  //星级

    @SerializedName("COMMENT_COUNT")
    public int commentCount;

    @SerializedName("REC")
    public  int rec;

}

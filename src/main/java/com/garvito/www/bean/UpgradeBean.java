/*
 * Holds version upgrade data parsed by Gson from upper-case JSON keys; the fields are public,
 * there is no logic, and a missing key leaves 0 or null.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

/**
 * description: 版本升级信息
 */

public class UpgradeBean {
    @SerializedName("VERSION_CODE")
    public int versionCode;          //版本号

    @SerializedName("VERSION_NAME")
    public String versionName;         //版本名

    @SerializedName("URL")
    public String apkUrl;           //新版本地址

    @SerializedName("LENGTH")
    public int apkLength;           //apk大小

    @SerializedName("REMARK")
    public String versionInfo;         //新版本说明

    @SerializedName("UPDATE_MODE")
    public int mode ;         //更新方式

}

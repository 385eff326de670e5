/*
 * Translates server message codes into the Chinese prompt text shown to users through one static
 * lookup, and JsonUtils passes each response's MSG_CODE through it to fill a result's error
 * message.
 */
package com.cylelio.utils;

/**
 * 错误码返回工具类
 *
 */
public class ErrorCodeUtils {

    /**
     * Checks the code against each known constant in turn with exact, case-sensitive string
     * equality, reusing the parameter to hold the chosen text; a code that matches no branch is
     * returned unchanged, so unknown codes reach the user as-is.
     */
    public static String judge(String msg_code) {

        // This first comparison calls equals on the argument itself, so a null code throws
        // NullPointerException here, before the null-tolerant constant-first checks further down
        // are reached.
        if (msg_code.equals("SYSTEM_ERROR")) {
            msg_code = "系统异常,请稍后再试";
        } else if (msg_code.equals("U_CHECK_VERIFYCODE_FAIL")) {
            // U_CHECK_VERIFYCODE_FAIL and TIME_OUT map to nearly the same timeout text, differing
            // only in the trailing exclamation mark, so callers cannot tell them apart from the
            // message alone.
            msg_code = "请求超时,请重试！";
        } else if (msg_code.equals("U_CHECK_MSG_REPETITION")) {
            msg_code = "重复消息";
        } else if (msg_code.equals("U_CHECK_VERIFY_FAIL")) {
            msg_code = "用户名或密码错误";
        } else if ("U_INCOMPLETE_DATA".equals(msg_code)) {
            msg_code = "用户信息不完全";
        } else if ("OK".equals(msg_code)) {
            msg_code = "操作成功";
        } else if ("U_USER_CODE_REPEAT".equals(msg_code)) {
            msg_code = "已经存在该用户";
        } else if ("REC_INVALID".equals(msg_code)) {
            msg_code = "请求失败,数据已过时,请先同步数据";
        } else if ("U_NOT_LOGIN".equals(msg_code)) {
            msg_code = "登录超时,请重新登录";
        } else if ("HAVE_NO_RIGHT".equals(msg_code)) {
            msg_code = "权限不足";
        } else if ("REPETITIVE_ATTACH".equals(msg_code)) {
            msg_code = "该微信号已经绑定其他用户,请先解绑后再绑定";
        } else if ("U_PHONE_REPEAT".equals(msg_code)) {
            msg_code = "该手机号已经注册";
        } else if ("INVALID".equals(msg_code)) {
            msg_code = "非法操作";
        } else if ("O_STATUS_ERROR".equals(msg_code)) {
            msg_code = "订单状态异常";
        } else if ("NO_DATA".equals(msg_code)) {
            msg_code = "服务器找不到相关数据";
        } else if ("U_EDIT_ROLES_ERROR".equals(msg_code)) {
            msg_code = "编辑用户组失败";
        } else if ("OPERATION_PROHIBITED".equals(msg_code)) {
            msg_code = "禁止操作";
        } else if ("UPLOAD_FAIL".equals(msg_code)) {
            msg_code = "文件上传失败";
        } else if ("REPETITIVE_OPERATION".equals(msg_code)) {
            msg_code = "您已经存在同样的信息了，请勿重复操作";
        } else if ("TIME_OUT".equals(msg_code)) {
            msg_code = "请求超时,请重试";
        } else if ("MAX_MSG_QTY".equals(msg_code)) {
            msg_code = "超过单日最大短信数";
        } else if ("U_NOT_EXIST".equals(msg_code)) {
            msg_code = "用户不存在";
        } else if ("CHAT_GROUP_NOT_EXIST".equals(msg_code)) {
            msg_code = "讨论组不存在";
        } else if ("U_IDCARD_REPEAT".equals(msg_code)) {
            msg_code = "身份证重复";
        } else if ("DRIVER_NO_PERMISSIONS".equals(msg_code)) {
            msg_code = "司机尚未通过审核或未处于空闲状态";
        } else if ("MERGER_ORDER_EXIST".equals(msg_code)) {
            msg_code = "已存在相同路线的拼单,请勿重复操作";
        }
        return msg_code;
    }
}

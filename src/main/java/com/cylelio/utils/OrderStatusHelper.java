/*
 * Maps an order's status code to the Chinese status line shown to the user by comparing it with
 * OrderBean's status constants in order. Only the customer-confirm-weight status also reads weight
 * data, building its message from the revised total weight and a unit chosen by goods type.
 */
package com.cylelio.utils;

import com.garvito.www.bean.OrderBean;

/**
 * 根据订单状态返回对应提示信息
 *
 */
public final class OrderStatusHelper {

    /**
     * 根据订单状态返回对应信息
     *
     * @param order
     * @return
     */
    public static String getOrderStatusString(OrderBean order) {
        // A null order or null status throws NullPointerException, since equals is called on the
        // status itself; a status that matches no branch leaves remain null, and null is returned.
        String type = order.getOrderStatus();
        String remain = null;
        if (type.equals(OrderBean.STATUS_EDITING)) {
            remain = "编辑中";
        } else if (type.equals(OrderBean.STATUS_WAITING_ACCEPT)) {
            remain = "等待司机接单";
        } else if (type.equals(OrderBean.STATUS_REFUSED)) {
            remain = "司机已拒绝";
        } else if (type.equals(OrderBean.STATUS_DRIVER_COMFIRM_WEIGHT)) {
            remain = "司机已接受,等待司机称重货物";
        } else if (type.equals(OrderBean.STATUS_CUSTOMER_COMFIRM_WEIGHT)) {
            if (order.isWeightChange()) {
                // The unit is 吨 for heavy goods and 立方 otherwise; the weight text comes from
                // CurstomUtils.forNumber with 1 as its second argument.
                remain = "装车完成，重量修改为"
                        + CurstomUtils.getInstance().forNumber(order.getTotalWeight(), 1)
                        + (order.isHeavyGoodsType() ? "吨" : "立方") + "司机请求确认货物信息";
            } else {
                remain = "装车完成，确认后发车运输";
            }
        } else if (type.equals(OrderBean.STATUS_CUSTOMER_REFUSE_COMFIRM_WEIGHT)) {
            // Shows the same text as STATUS_DRIVER_COMFIRM_WEIGHT, so after the customer refuses,
            // the order displays as waiting for the driver to weigh the goods.
            remain = "司机已接受,等待司机称重货物";
        } else if (type.equals(OrderBean.STATUS_TRANSPORTING)) {
            remain = "运输中";
        } else if (type.equals(OrderBean.STATUS_WAITING_GOODES_RECIEVE)) {
            remain = "待付款";
        } else if (type.equals(OrderBean.STATUS_WAITING_MONEY_PAY)) {
            remain = "等待司机收款";
        } else if (type.equals(OrderBean.STATUS_DRIVER_APPLY_CANCEL_ORDER)) {
            remain = "司机申请取消订单";
        } else if (type.equals(OrderBean.STATUS_CUSTOMER_APPLY_CANCEL_ORDER)) {
            remain = "已申请取消订单,正等待司机回复";
        } else if (type.equals(OrderBean.STATUS_DRIVER_REFUCE_CANCEL_ORDER)) {
            remain = "申请取消订单失败,司机已拒绝";
        } else if (type.equals(OrderBean.STATUS_CUSTOMER_REFUCE_CANCEL_ORDER)) {
            remain = "已拒绝取消申请订单";
        } else if (type.equals(OrderBean.STATUS_CANCEL)) {
            remain = "已取消";
        } else if (type.equals(OrderBean.STATUS_COMPLETED)) {
            remain = "已完成";
        } else if (type.equals(OrderBean.STATUS_REJECT_AMOUNT)) {
            // Shares 待付款 with STATUS_WAITING_GOODES_RECIEVE, so the two statuses cannot be told
            // apart by this text.
            remain = "待付款";
        } else if (type.equals(OrderBean.STATUS_OFFICE_APPLY_CANCEL_ORDER)) {
            remain = "物流公司申请取消订单";
        } else if (type.equals(OrderBean.STATUS_OFFICE_REFUCE_CANCEL_ORDER)) {
            remain = "申请取消订单失败,物流公司已拒绝";
        }
        return remain;
    }

}

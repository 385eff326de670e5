/*
 * Checks the text that OrderBean and OrderStatusHelper build for amounts and weights, under
 * Robolectric with a plain Application. Each test makes a weight-type order through order and
 * compares the formatted strings.
 */
package com.cylelio.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garvito.www.bean.OrderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Amounts and weights as the order list and status texts show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderNumberFormatTest {

    /**
     * Fills both the booked values (weight, amount) and the settled ones (totalWeight,
     * totalAmount), so each case decides by its status which pair the display uses.
     */
    private static OrderBean order(String status, double weight, double settleWeight, double amount, double settleAmount) {
        OrderBean order = new OrderBean();
        order.setOrderStatus(status);
        order.setWeight(weight);
        order.setTotalWeight(settleWeight);
        order.setAmount(amount);
        order.setTotalAmount(settleAmount);
        order.setGoodsType("WEIGHT");
        return order;
    }

    @Test
    public void amountsAreRoundedHalfUpToWholeYuan() {
        // 1234.5 becomes 1235 while 1234.49 stays 1234: whole units behind the yuan sign, with a
        // half rounded up.
        assertEquals("\u00a51235", order("1", 10, 0, 1234.5, 0).getOrderAmount());
        assertEquals("\u00a51234", order("1", 10, 0, 1234.49, 0).getOrderAmount());
        // once the amount is confirmed the settled amount is shown
        assertEquals("\u00a52001", order("8", 10, 10, 1234.5, 2000.5).getOrderAmount());
    }

    @Test
    public void changedWeightIsShownWithOneDecimal() {
        // In status 4 the settled weight is shown with one decimal: 12.35 is shown as 12.4 and 12
        // as 12.0.
        assertEquals("装车完成，重量修改为12.4吨司机请求确认货物信息",
                OrderStatusHelper.getOrderStatusString(order("4", 10, 12.35, 0, 0)));
        assertEquals("装车完成，重量修改为12.0吨司机请求确认货物信息",
                OrderStatusHelper.getOrderStatusString(order("4", 10, 12, 0, 0)));
    }
}

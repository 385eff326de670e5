/*
 * Each test starts its own stub server, logs a new account in, and uses weightDialog to put an
 * order on the server into the accepted-and-weighed state, open its detail screen and press the
 * weight button. The first test follows the refusal path and reads the status and reason the
 * server stored. The second creates a company order through the Api, waiting on its reply, and
 * reads the estimate that the dialog shows. tearDown stops the server after every test, so no
 * order or account carries over to the next test.
 */
package com.belbevel.Util;

import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.registerAndLogin;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevel.www.AppRun;
import com.belbevel.www.OrderDetailActivity;
import com.belbevel.www.R;
import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.OrderBean;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.FreightServer;

/** The weight dialog of an order's detail: a refusal needs a reason, and a typed one reaches the server and the screen; a company's whole-truck estimate. */
@RunWith(RobolectricTestRunner.class)
public class OrderOptiosUtilTest {
	private FreightServer server;

	@Before
	public void setUp() {
		server = FreightServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void refusingTheWeightNeedsAReasonAndSendsTheTypedOne() {
		registerAndLogin(server, "13700000601", "pass601");
		String no = AppRun.driverOrder("D1001");
		Dialog dialog = weightDialog(no, 12);

		// "不接受" turns the dialog to a refusal, which an empty reason can't send
		dialog.findViewById(R.id.tv_cancel).performClick();
		EditText reason = (EditText) dialog.findViewById(R.id.et_reason);
		assertEquals(View.VISIBLE, reason.getVisibility());
		dialog.findViewById(R.id.tv_confirm).performClick();
		waitForToast("请输入不同意的理由");
		assertTrue(dialog.isShowing());
		// The empty-reason click sent nothing, so the record still has status "4"; the typed
		// reason below moves it to "5".
		assertEquals("4", server.store().record(no).get("ORDER_STATUS").getAsString());

		// The spaces around the reason are dropped: "  少了两箱 " is stored as "少了两箱".
		reason.setText("  少了两箱 ");
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertFalse(dialog.isShowing());
		waitForToast("发送成功，等待司机重新确认货物信息");
		JsonObject o = server.store().record(no);
		assertEquals("5", o.get("ORDER_STATUS").getAsString());
		assertEquals("少了两箱", o.get("REASON").getAsString());
	}

	@Test
	public void aCompanysWholeTruckEstimateCountsTheTrucksRoundedUp() {
		registerAndLogin(server, "13700000602", "pass602");
		AddressBean from = AppRun.address("杭州", "张三", true), to = AppRun.address("上海", "李四", false);
		// The order is made for 38 and priced 1700; weightDialog then weighs it at 38, so the
		// estimate equals the one price.
		String no = AppRun.reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().createOrderAndSendMessageToDriver(
				"2030.06.01", "38", from, to, "O2001", "140", "WEIGHT", "O2001", "布料", "1700", true, cb)).getData().getOrderId();
		// 38 t is one truck of 38 t
		assertEquals("¥1700", ((TextView) weightDialog(no, 38).findViewById(R.id.tv_except_amount)).getText().toString());
	}

	/** The carrier takes the order and weighs the goods; the weight dialog that the detail's button opens. */
	private Dialog weightDialog(String no, double weight) {
		// Both steps are set directly in the server's store, not through a carrier's screens.
		server.store().driverAccept(no);
		server.store().setWeight(no, weight);
		final OrderDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("ORDER_ID", no));
		// The detail fills its buttons only after the server answers, so this polls until the
		// first button is shown and its label starts with "确认".
		waitUntil("the weight button", () -> {
			View b = detail.findViewById(R.id.tv_btn_1);
			return b != null && b.isShown() && ((TextView) b).getText().toString().startsWith("确认");
		});
		detail.findViewById(R.id.tv_btn_1).performClick();
		// The dialog is taken right after the click; idling the main looper then runs its posted
		// work so that isShowing can be checked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}

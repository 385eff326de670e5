/*
 * Walks the customer's actions on a freight order through MyOrderListActivity rows and
 * OrderDetailActivity, checking the buttons shown, the toasts and the FreightServer store.
 * at(status) makes an order and walks it to the given status; the carrier's side is moved straight
 * in the store (answerCancel, deliver). tap, inDialog and dialog press buttons and drive the
 * latest dialog, resetting toasts first so waitForToast sees only the new one. alipay runs the
 * started payment activity and hands its result back. tearDown resets the static
 * PayDemoActivity.answerPaid so it cannot leak into another test.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.address;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.reply;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static com.belbevel.www.OrderFollowJobsTest.list;
import static com.belbevel.www.OrderFollowJobsTest.order;
import static com.belbevel.www.OrderFollowJobsTest.row;
import static com.belbevel.www.OrderFollowJobsTest.shown;
import static com.belbevel.www.OrderFollowJobsTest.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.OrderBean;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.FreightServer;

/** Jobs 22-30: acting on an order from the list and the detail, as the carrier's steps (the store) move it. */
@RunWith(RobolectricTestRunner.class)
public class OrderActionJobsTest {
	FreightServer server;
	/**
	 * Saved in setUp and used by at for every order a test makes.
	 */
	AddressBean from, to;

	@Before
	public void setUp() {
		server = FreightServer.start();
		// The customer whose orders the list shows and whose records the store checks read.
		AppRun.registerAndLogin(server, "13700000022", "abc123");
		from = address("杭州", "张发货", true);
		to = address("上海", "李收货", false);
	}

	@After
	public void tearDown() {
		PayDemoActivity.answerPaid = false;
		server.stop();
	}

	String at(int status) {
		// The flag passed to order is set only for statuses 15 and 16; the status-15 order in
		// job25 is answered by a company rather than a driver.
		return walk(server, order(from, to, status == 15 || status == 16), status);
	}

	JsonObject kept(String no) {
		return server.store().record(no);
	}

	String status(String no) {
		return kept(no).get("ORDER_STATUS").getAsString();
	}

	/** The order's detail, opened as a row of the list opens it. */
	OrderDetailActivity detail(String no) {
		// Fetched through Api so the extra carries the same bean a list row would pass.
		OrderBean o = reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().getOrderByCode(no, cb)).getData();
		return open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order", o).putExtra("index", 0));
	}

	/** The list with its first page shown. */
	MyOrderListActivity orders() {
		MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		// Waits for at least one row and for the latest dialog to close, so a later dialog() call
		// cannot pick up the one shown while loading.
		waitUntil("the orders", () -> OrderFollowJobsTest.rows(list(a)) > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Taps the visible button with that label in a row or the detail. */
	static void tap(View v, String label) {
		// The three button slots shared by rows and the detail; a label may sit in any of them.
		for (int id : new int[] {R.id.tv_btn_0, R.id.tv_btn_1, R.id.tv_btn_2}) {
			TextView b = v.findViewById(id);
			if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(label)) {
				// Reset before the click so waitForToast matches only a toast this click raises.
				ShadowToast.reset();
				b.performClick();
				// Lets work posted by the click run before the caller checks anything.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + shown(v));
	}

	static View shownIn(Activity detail) {
		// The container holding the detail's status line and buttons, read and tapped like a row.
		return detail.findViewById(R.id.fl_container);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/** Types into (or, given null, taps) a view of the dialog shown. */
	static void inDialog(int id, String typed) {
		Dialog d = dialog();
		ShadowToast.reset();
		// A null text means press the view instead of typing into it.
		if (typed != null) ((TextView) d.findViewById(id)).setText(typed);
		else d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void job22_giveUpAWaitingOrderInTheDetailAndARefusedOneInTheList() {
		String waiting = at(1);
		OrderDetailActivity d = detail(waiting);
		tap(shownIn(d), "我不叫了");
		waitForToast("订单已取消");
		assertTrue(d.isFinishing());
		// Giving up sets ORDER_STATUS 13.
		assertEquals("13", status(waiting));

		String refused = at(2);
		MyOrderListActivity a = orders();
		ListView l = list(a);
		tap(row(l, 0), "我不叫了");
		waitForToast("订单已取消");
		assertEquals("已取消 删除订单", shown(row(l, 0)));
		assertEquals("13", status(refused));
	}

	@Test
	public void job23_anotherCarrierAfterARefusal() {
		String no = at(2);
		MyOrderListActivity a = orders();
		tap(row(list(a), 0), "重新找车");
		// 重新找车 reopens carrier choice for the same goods, read back as 12.0吨重货[ 服装 ].
		Intent choose = nextStarted(a, ChooseDriverActivity.class);
		ChooseDriverActivity c = open(choose);
		waitUntil("the carriers", () -> AppRun.text(c, R.id.tv_system_hint).startsWith("已为你匹配到"));
		assertEquals("12.0吨重货[ 服装 ]", AppRun.text(c, R.id.tv_match_info));
		ListView carriers = ((com.handmark.pulltorefresh.library.PullToRefreshListView) c.findViewById(R.id.list_driver)).getRefreshableView();
		// Built straight from the adapter at the first data position, so no layout is needed.
		View company = carriers.getAdapter().getView(carriers.getHeaderViewsCount(), null, carriers);
		assertEquals("杭州顺达物流有限公司", ((TextView) company.findViewById(R.id.tv_driver_name)).getText().toString());
		company.findViewById(R.id.tv_choose).performClick();
		CompletedOrderActivity confirm = open(nextStarted(c, CompletedOrderActivity.class));
		waitUntil("the addresses", () -> AppRun.text(confirm, R.id.tv_sender).equals("张发货") && AppRun.text(confirm, R.id.tv_arriver).equals("李收货"));
		AppRun.click(confirm, R.id.tv_sure);
		waitForToast("订单已发送，请等待司机回信");
		OrderBean sent = nextStarted(confirm, OrderDetailActivity.class).getParcelableExtra("order");
		assertEquals(no, sent.getOrderId());
		JsonObject o = kept(no);
		assertEquals("1 O2001 杭州顺达物流有限公司", status(no) + " " + o.get("OFFICE_CODE").getAsString() + " " + o.get("OFFICE_NAME").getAsString());
		// Sending to the new carrier reuses the order number; the customer still has a single
		// order.
		assertEquals(1, server.store().orderNos("13700000022").size());
	}

	@Test
	public void job24_applyToCancelNeedsAReasonAndDisablesTheButton() {
		String no = at(3);
		OrderDetailActivity d = detail(no);
		tap(shownIn(d), "申请取消");
		// An empty reason is refused with a toast and the dialog stays open.
		inDialog(R.id.tv_confirm, null);
		waitForToast("请输入申请理由");
		assertTrue(dialog().isShowing());
		// Leading and trailing spaces are trimmed: the store keeps 货不发了.
		inDialog(R.id.et_reason, "  货不发了 ");
		inDialog(R.id.tv_confirm, null);
		waitForToast("请求已发送,等待司机确认");
		assertEquals("已申请取消订单,正等待司机回复 已申请取消× 联系司机", shown(shownIn(d)));
		assertEquals("9 货不发了", status(no) + " " + kept(no).get("REASON").getAsString());
		// the carrier refuses; from the list the customer asks again
		server.store().answerCancel(no, false, "已装车");
		ListView l = list(orders());
		assertEquals("申请取消订单失败,司机已拒绝 申请取消 联系司机", shown(row(l, 0)));
		tap(row(l, 0), "申请取消");
		inDialog(R.id.et_reason, "真的不发了");
		inDialog(R.id.tv_confirm, null);
		waitForToast("请求已发送,等待司机确认");
		assertEquals("已申请取消订单,正等待司机回复 已申请取消× 联系司机", shown(row(l, 0)));
		assertEquals("9 真的不发了", status(no) + " " + kept(no).get("REASON").getAsString());
	}

	@Test
	public void job25_agreeToADriversCancelRequestAndRefuseACompanysWithAReason() {
		// Status 11 is a driver's cancel request and 15 a company's.
		String driver = at(11), office = at(15);
		OrderDetailActivity d = detail(driver);
		tap(shownIn(d), "收到申请");
		assertEquals("王建国请求取消订单 申请理由:车坏了", dialogText(R.id.tv_title) + " " + dialogText(R.id.tv_content));
		inDialog(R.id.tv_confirm, null);
		waitForToast("已同意取消订单的请求");
		assertEquals("已取消 删除订单", shown(shownIn(d)));
		assertEquals("13", status(driver));

		ListView l = list(orders());
		tap(row(l, 0), "收到申请");
		assertEquals("杭州顺达物流有限公司请求取消订单", dialogText(R.id.tv_title));
		// In this dialog cancel reveals the reason field instead of closing it.
		inDialog(R.id.tv_cancel, null);
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.et_reason).getVisibility());
		inDialog(R.id.tv_confirm, null);
		waitForToast("请输入拒绝理由");
		inDialog(R.id.et_reason, "请按时发车");
		inDialog(R.id.tv_confirm, null);
		waitForToast("已拒绝取消订单的请求");
		assertEquals("已拒绝取消申请订单 申请取消 联系司机", shown(row(l, 0)));
		// A refused cancel request sets status 10 and keeps the reason.
		assertEquals("10 请按时发车", status(office) + " " + kept(office).get("REASON").getAsString());
	}

	@Test
	public void job26_confirmTheWeighedLoadInTheDetailAndRefuseItInTheList() {
		String confirmed = at(4), refused = at(4);
		OrderDetailActivity d = detail(confirmed);
		tap(shownIn(d), "确认重量");
		// declared 12 t at ¥160 (struck through) against the weighed 15 t
		assertEquals("服装 重货 12.0吨 15.0吨 每吨报价 ¥160.0 ¥1920 ¥2400", dialogText(R.id.tv_goods_name) + " " + dialogText(R.id.tv_goods_type) + " "
				+ dialogText(R.id.tv_weight) + " " + dialogText(R.id.tv_real_weight) + " " + dialogText(R.id.tv_unit_label) + " "
				+ dialogText(R.id.tv_lineprice) + " " + dialogText(R.id.tv_except_amount) + " " + dialogText(R.id.tv_amount));
		assertTrue((((TextView) dialog().findViewById(R.id.tv_weight)).getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		inDialog(R.id.tv_confirm, null);
		waitForToast("确认成功");
		assertEquals("运输中 确认送达× 联系司机", shown(shownIn(d)));
		assertEquals("6", status(confirmed));

		ListView l = list(orders());
		tap(row(l, 0), "确认重量");
		// As with the cancel request, cancel reveals the reason field and an empty reason is
		// refused.
		inDialog(R.id.tv_cancel, null);
		inDialog(R.id.tv_confirm, null);
		waitForToast("请输入不同意的理由");
		inDialog(R.id.et_reason, "只有12吨");
		inDialog(R.id.tv_confirm, null);
		waitForToast("发送成功，等待司机重新确认重量");
		assertEquals("司机已接受,等待司机称重货物 申请取消 联系司机", shown(row(l, 0)));
		// Refusing the weight puts the order back at status 5 with the reason.
		assertEquals("5 只有12吨", status(refused) + " " + kept(refused).get("REASON").getAsString());
	}

	/** Accepts the freight of the detail's order and picks a way to pay. */
	static void pay(OrderDetailActivity d, int way) {
		// The first confirm accepts the price; the second dialog then offers ways to pay with
		// offline selected, and the last confirm pays.
		tap(shownIn(d), "确认价格");
		inDialog(R.id.tv_confirm, null);
		assertTrue(dialog().findViewById(R.id.rl_isoffline).isSelected());
		inDialog(way, null);
		inDialog(R.id.tv_confirm, null);
	}

	@Test
	public void job27and28_refuseTheFreightThenPayItOfflineOrByAlipayWhileWeChatAndAnUnpaidAlipayLeaveItUnpaid() {
		String no = at(7);
		OrderDetailActivity d = detail(no);
		tap(shownIn(d), "确认价格");
		assertEquals("15.0吨 ¥2000.0 ¥2400", dialogText(R.id.tv_real_weight) + " " + dialogText(R.id.tv_driver_amount_real) + " "
				+ dialogText(R.id.tv_amount_real));
		inDialog(R.id.tv_cancel, null);
		inDialog(R.id.tv_confirm, null);
		waitForToast("请输入不同意的理由");
		inDialog(R.id.et_reason, "说好2400");
		inDialog(R.id.tv_confirm, null);
		waitForToast("发送成功，等待司机重新确认运费信息");
		assertEquals("待付款 确认送达× 联系司机", shown(shownIn(d)));
		// Refusing the freight sets status 17 with the reason.
		assertEquals("17 说好2400", status(no) + " " + kept(no).get("REASON").getAsString());

		// the carrier quotes again; Alipay (unpaid) and WeChat leave the order unpaid
		server.store().deliver(no, 2300);
		d = detail(no);
		pay(d, R.id.rl_isonline);
		alipay(d);
		// With answerPaid false the payment activity answers unpaid, shown by this toast.
		assertEquals("支付宝支付暂不可用", ShadowToast.getTextOfLatestToast());
		pay(d, R.id.rl_isWeixin);
		// The WeChat request carries the order number as its prepayId.
		assertEquals(no, ((PayReq) WXAPIFactory.lastReq).prepayId);
		// Neither the unpaid Alipay attempt nor the WeChat request moved the order off 7.
		assertEquals("7", status(no));
		// offline: the goods are signed for, the driver still collects
		pay(d, R.id.rl_isoffline);
		waitForToast("货物签收成功");
		assertEquals("等待司机收款 联系司机", shown(shownIn(d)));
		// Offline payment sets status 8 and PAY_TYPE 1.
		assertEquals("8 1", status(no) + " " + kept(no).get("PAY_TYPE").getAsString());

		// Alipay set to paid (test code only), in the detail and from the list
		PayDemoActivity.answerPaid = true;
		String paid = at(7), byList = at(7);
		OrderDetailActivity d2 = detail(paid);
		pay(d2, R.id.rl_isonline);
		alipay(d2);
		waitForToast("货物签收成功");
		assertEquals("已完成 删除订单 添加评价", shown(shownIn(d2)));
		MyOrderListActivity a = orders();
		ListView l = list(a);
		// The list takes the same steps under the 确认送达 label, without the pay helper.
		tap(row(l, 0), "确认送达");
		inDialog(R.id.tv_confirm, null);
		inDialog(R.id.rl_isonline, null);
		inDialog(R.id.tv_confirm, null);
		alipay(a);
		waitForToast("确认成功");
		assertEquals("已完成 添加评价 删除订单", shown(row(l, 0)));
		for (String no2 : new String[] {paid, byList}) {
			// Both paid orders end at status 14 with PAY_TYPE 2 and PAY_STATUS 2.
			assertEquals("14 2 2", status(no2) + " " + kept(no2).get("PAY_TYPE").getAsString() + " " + kept(no2).get("PAY_STATUS").getAsString());
		}
	}

	/** Runs the Alipay stand-in the screen started and hands its answer back. */
	static void alipay(Activity payer) {
		// The screen starts payment for a result; the assertion checks it targets PayDemoActivity.
		Intent intent = Shadows.shadowOf(payer).getNextStartedActivityForResult().intent;
		assertEquals(PayDemoActivity.class.getName(), intent.getComponent().getClassName());
		ShadowToast.reset();
		Activity stand = open(intent);
		waitUntil("the payment", stand::isFinishing);
		// Robolectric does not deliver results by itself, so the payment's result is handed back
		// by hand.
		Shadows.shadowOf(payer).receiveResult(intent, Shadows.shadowOf(stand).getResultCode(), Shadows.shadowOf(stand).getResultIntent());
	}

	@Test
	public void job29_deleteAClosedOrderAfterAskingInTheListAndTheDetail() {
		String done = at(14), cancelled = at(13);
		ListView l = list(orders());
		tap(row(l, 0), "删除订单");
		// The row stays until the question is answered.
		assertEquals(2, OrderFollowJobsTest.rows(l));
		View ok = dialog().getWindow().getDecorView().findViewWithTag("positive");
		assertEquals("确定", ((TextView) ok).getText().toString());
		ok.performClick();
		waitForToast("订单已删除");
		// Gives the list a second to drop the deleted row.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, OrderFollowJobsTest.rows(l));
		// The store no longer finds the deleted order.
		assertEquals("服务器找不到相关数据", reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().getOrderByCode(cancelled, cb)).errorMsg);

		OrderDetailActivity d = detail(done);
		tap(shownIn(d), "删除订单");
		dialog().getWindow().getDecorView().findViewWithTag("positive").performClick();
		waitForToast("订单已删除");
		// Deleting from the detail closes it.
		assertTrue(d.isFinishing());
		assertEquals("服务器找不到相关数据", reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().getOrderByCode(done, cb)).errorMsg);
	}

	@Test
	public void job30_rateTheCarrierFromTheListAndTheDetail() {
		String waiting = at(8), done = at(14);
		MyOrderListActivity a = orders();
		ListView l = list(a);
		// Row 1 is the status-8 order whose record is read below.
		tap(row(l, 1), "添加评价");
		CommentDriverActivity c = open(nextStarted(a, CommentDriverActivity.class));
		JsonObject o = kept(waiting);
		// Whole hours between DELIVERY_TIME and SIGN_TIME, shown as days and hours: 50 hours reads
		// 2天2小时.
		long hours = (millis(o, "SIGN_TIME") - millis(o, "DELIVERY_TIME")) / 3600000;
		assertEquals("王建国 杭州 上海 ¥2000 " + hours / 24 + "天" + hours % 24 + "小时", AppRun.text(c, R.id.tv_driver_name) + " "
				+ AppRun.text(c, R.id.tv_start_city) + " " + AppRun.text(c, R.id.tv_stop_city) + " " + AppRun.text(c, R.id.tv_fee) + " "
				+ AppRun.text(c, R.id.tv_time));
		AppRun.click(c, R.id.tv_submit);
		// Submitting without text is refused.
		waitForToast("请输入评价内容");
		((android.view.ViewGroup) c.findViewById(R.id.rb_service)).getChildAt(2).performClick();
		((android.view.ViewGroup) c.findViewById(R.id.rb_price)).getChildAt(3).performClick();
		AppRun.type(c, R.id.et_comment, "准时送达");
		AppRun.click(c, R.id.tv_submit);
		waitForToast("评价成功");
		assertTrue(c.isFinishing());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the list takes the changed order
		assertEquals("等待司机收款 已评价× 查看物流 联系司机", shown(row(l, 1)));
		com.garvito.www.bean.CommentBean m = reply(com.garvito.www.bean.CommentBean.class, VolleyCallBack.ARR,
				cb -> Api.getInstance().getComments(1, 10, "13700000022", "USER", cb)).getDataList().get(0);
		// The saved comment is found under the customer's code, and the order's IS_COMMENT turns
		// true.
		assertEquals(waiting + " 准时送达 4.0 true", m.getOrderCode() + " " + m.getComment() + " " + m.getAverageScore() + " "
				+ kept(waiting).get("IS_COMMENT").getAsBoolean());

		OrderDetailActivity d = detail(done);
		tap(shownIn(d), "添加评价");
		// The detail starts rating for a result, which is handed back below by hand.
		Intent rate = Shadows.shadowOf(d).getNextStartedActivityForResult().intent;
		CommentDriverActivity c2 = open(rate);
		AppRun.type(c2, R.id.et_comment, "很好");
		AppRun.click(c2, R.id.tv_submit);
		waitForToast("评价成功");
		Shadows.shadowOf(d).receiveResult(rate, Shadows.shadowOf(c2).getResultCode(), Shadows.shadowOf(c2).getResultIntent());
		assertEquals("已完成 删除订单 已评价×", shown(shownIn(d)));
	}

	static long millis(JsonObject o, String key) {
		String s = o.get(key).getAsString();
		// Strips the "/Date(" prefix (6 characters) and the ")/" suffix, so "/Date(1234)/" gives
		// 1234.
		return Long.parseLong(s.substring(6, s.length() - 2));
	}
}

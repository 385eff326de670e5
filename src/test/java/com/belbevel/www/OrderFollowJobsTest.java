/*
 * Robolectric tests that run the customer's order list, order detail, logistics timeline and
 * comments screens against a stub freight server started fresh for each test. Orders are created
 * through the app's Api as the confirm screen would create them. `walk` then moves each order to a
 * numbered status by mixing carrier-side changes made directly in the server's store with customer
 * calls made through the Api. `shown` reduces a row or the detail panel to one string of status
 * text and buttons, so each status can be checked against the `ROWS` and `DETAILS` tables. `pull`
 * sends synthetic touch drags to trigger refresh and load-more.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.address;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.reply;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelio.utils.JsonUtils;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.OrderBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubs.server.FreightServer;
import stubs.server.Store;

/** Jobs 19 (my orders), 20 (order detail), 21 (logistics tracking) and 44 (my comments). */
@RunWith(RobolectricTestRunner.class)
public class OrderFollowJobsTest {
	/**
	 * The account registered in setUp; the comments test expects this number shown as the
	 * commenter's name.
	 */
	static final String PHONE = "13700000019";
	FreightServer server;
	/**
	 * Sender address in 杭州 and receiver address in 上海, saved for the logged-in account before each
	 * test.
	 */
	AddressBean from, to;

	@Before
	public void setUp() {
		// The server must be running before registerAndLogin, which talks to it.
		server = FreightServer.start();
		AppRun.registerAndLogin(server, PHONE, "abc123");
		from = address("杭州", "张发货", true);
		to = address("上海", "李收货", false);
	}

	@After
	public void tearDown() {
		// Stopped after every test so orders and queued failures never carry into the next one.
		server.stop();
	}

	// ---- shared with OrderActionJobsTest ----

	/** An order of 12 t, 杭州 to 上海, leaving two days ago, for carrier D1001 (or company O2001), as CompletedOrderActivity sends it; its number. */
	static String order(AddressBean from, AddressBean to, boolean team) {
		// Formatted without zero padding on month and day, with the day counted back as 2 ×
		// 86400000 ms from now.
		String day = new java.text.SimpleDateFormat("yyyy.M.d").format(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L));
		// With team set, the company code O2001 is both the carrier and the office; otherwise
		// driver D1001 is used with an empty office. reply blocks until the callback delivers its
		// result, and only the new order's number is kept.
		return reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().createOrderAndSendMessageToDriver(day, "12",
				from, to, team ? "O2001" : "D1001", "160", "WEIGHT", team ? "O2001" : "", "服装", "1800", false, cb)).getData().getOrderId();
	}

	/** A customer's step made through Api (to reach a status); it must succeed. */
	static void step(Consumer<VolleyCallBack<OrderBean>> call) {
		// The server's error message is the assertion message, so a refused step reports why.
		JsonUtils.Result<OrderBean> r = reply(OrderBean.class, VolleyCallBack.OBJ, call);
		assertEquals(r.errorMsg, JsonUtils.Result.OK, r.errorCode);
	}

	/**
	 * Reads the order's REC field from the store's record; every customer step passes it back to
	 * the server, so it is read afresh each time.
	 */
	static String rec(FreightServer server, String no) {
		return server.store().record(no).get("REC").getAsString();
	}

	/** Moves an order to a status by the carrier's steps (the store) and the customer's (Api). */
	static String walk(FreightServer server, String no, int status) {
		Store st = server.store();
		Api api = Api.getInstance();
		switch (status) {
			case 2: st.driverRefuse(no, "车已满"); break;
			case 3: st.driverAccept(no); break;
			case 4: walk(server, no, 3); st.setWeight(no, 15); break;
			case 5: walk(server, no, 4); step(c -> api.donotAcceptDriverWeight(no, rec(server, no), "不对", c)); break;
			case 6: walk(server, no, 4); step(c -> api.acceptDriverWeight(no, rec(server, no), c)); break;
			case 7: walk(server, no, 6); st.deliver(no, 2000); break;
			case 8: walk(server, no, 7); step(c -> api.acceptAmount(no, rec(server, no), "1", c)); break;
			case 9: walk(server, no, 3); step(c -> api.applyCancelOrder(no, "不运了", rec(server, no), c)); break;
			case 10: walk(server, no, 11); step(c -> api.refuseDriverApply(no, "要运", rec(server, no), c)); break;
			case 11: case 15: walk(server, no, 3); st.requestCancel(no, "车坏了"); break;
			case 12: case 16: walk(server, no, 9); st.answerCancel(no, false, "已装车"); break;
			case 13: step(c -> api.giveUpOrder(no, rec(server, no), c)); break;
			case 14: walk(server, no, 8); st.collectMoney(no); break;
			case 17: walk(server, no, 7); step(c -> api.rejectAmount(no, rec(server, no), "太贵", c)); break;
			default: break;
		}
		return no;
	}

	static ListView list(Activity a) {
		// The adapter and rows live in the inner ListView, not in the pull-to-refresh wrapper.
		return ((PullToRefreshListView) a.findViewById(R.id.list_orders)).getRefreshableView();
	}

	static int rows(ListView l) {
		// The adapter's count includes header and footer views, so they are subtracted to leave
		// only order rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Row i of the list as shown (scrolled to). */
	static View row(ListView l, int i) {
		// Scrolling to the row and idling the looper lays it out. getChildAt then needs an index
		// relative to the first visible position: with 1 header and i = 9, p is 10, and if
		// position 8 is first visible, child 2 is returned.
		int p = l.getHeaderViewsCount() + i;
		l.setSelection(p);
		ShadowLooper.idleMainLooper();
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	/** A row's (or the detail's) status text and its visible buttons, a disabled one marked ×. */
	static String shown(View v) {
		// Produces strings such as "运输中 确认送达× 查看物流 联系司机", with buttons in the order btn_0, btn_1,
		// btn_2 and hidden ones left out.
		StringBuilder sb = new StringBuilder(((TextView) v.findViewById(R.id.tv_order_status)).getText());
		for (int id : new int[] {R.id.tv_btn_0, R.id.tv_btn_1, R.id.tv_btn_2}) {
			TextView b = v.findViewById(id);
			if (b.getVisibility() == View.VISIBLE) sb.append(' ').append(b.getText()).append(b.isEnabled() ? "" : "×");
		}
		return sb.toString();
	}

	/** Drags the list down at its top (dy > 0) or up at its end (dy < 0) and lets go. */
	static void pull(Activity a, int dy) {
		pull(a, R.id.list_orders, dy);
	}

	static void pull(Activity a, int id, int dy) {
		PullToRefreshListView v = a.findViewById(id);
		// Pulling up needs the list scrolled to its last row, and pulling down needs it at
		// position 0; otherwise the gesture only scrolls.
		if (dy < 0) row(v.getRefreshableView(), rows(v.getRefreshableView()) - 1);
		else v.getRefreshableView().setSelection(0);
		// dy is in dp and is scaled by density. The drag starts 10 px inside the edge it pulls
		// from: with dy = -300 at density 1.5, the moves reach -225 px and then -450 px below the
		// starting y.
		float d = v.getResources().getDisplayMetrics().density, y = dy > 0 ? 10 : v.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy},
				{MotionEvent.ACTION_UP, dy}}) {
			// Every event shares one down time and event time t, so the drag reads as one gesture.
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], v.getWidth() / 2f, y + e[1] * d, 0);
			v.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// Lets the refresh or load-more listeners posted by the gesture run.
		ShadowLooper.idleMainLooper();
	}

	static void waitForRows(final ListView l, final int n) {
		// Waiting for the progress dialog to close as well keeps a later step from running while a
		// request is still showing.
		waitUntil(n + " rows", () -> rows(l) == n && !ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- job 19 and the rules of each status ----

	static final String W4 = "装车完成，重量修改为15.0吨司机请求确认货物信息 申请取消 确认重量 联系司机";
	/**
	 * Each table below is indexed by status − 1. Status 5 reads like status 3, and status 17 is
	 * 待付款 with 确认送达 disabled.
	 */
	static final int[] STATUSES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
	static final String[] ROWS = {"我不叫了", "司机已拒绝 我不叫了 重新找车", "司机已接受,等待司机称重货物 申请取消 联系司机",
			W4, "司机已接受,等待司机称重货物 申请取消 联系司机",
			"运输中 确认送达× 查看物流 联系司机", "待付款 确认送达 查看物流 联系司机", "等待司机收款 添加评价 查看物流 联系司机",
			"已申请取消订单,正等待司机回复 已申请取消× 联系司机", "已拒绝取消申请订单 申请取消 联系司机", "司机申请取消订单 收到申请 联系司机",
			"申请取消订单失败,司机已拒绝 申请取消 联系司机", "已取消 删除订单", "已完成 添加评价 删除订单", "物流公司申请取消订单 收到申请 联系物流",
			"申请取消订单失败,物流公司已拒绝 申请取消 联系司机", "待付款 确认送达× 查看物流 联系司机"};
	/**
	 * Unlike the rows, the detail has no 查看物流 button. Status 7 offers 确认价格, and status 14 lists
	 * its two buttons in reverse order.
	 */
	static final String[] DETAILS = {"等待司机接单 我不叫了", "司机已拒绝 我不叫了 重新找车", "司机已接受,等待司机称重货物 申请取消 联系司机",
			W4, "司机已接受,等待司机称重货物 申请取消 联系司机",
			"运输中 确认送达× 联系司机", "待付款 确认价格 联系司机", "等待司机收款 联系司机", "已申请取消订单,正等待司机回复 已申请取消× 联系司机",
			"已拒绝取消申请订单 申请取消 联系司机", "司机申请取消订单 收到申请 联系司机", "申请取消订单失败,司机已拒绝 申请取消 联系司机",
			"已取消 删除订单", "已完成 删除订单 添加评价", "物流公司申请取消订单 收到申请 联系物流", "申请取消订单失败,物流公司已拒绝 申请取消 联系司机",
			"待付款 确认送达× 联系司机"};

	@Test
	public void myOrdersPageTheTabsAndShowEachStatusWithItsButtonsAsTheDetailDoes() {
		List<String> nos = new ArrayList<String>();
		// Inserting at 0 puts the newest order first, as the list shows it, so row i holds status
		// STATUSES[16 − i]. Statuses 15 and 16 are company orders.
		for (int s : STATUSES) nos.add(0, walk(server, order(from, to, s == 15 || s == 16), s));
		MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		ListView l = list(a);
		// The first page holds 10 of the 17 orders.
		waitForRows(l, 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, ((PullToRefreshListView) a.findViewById(R.id.list_orders)).getMode());
		server.failNext("order/getorders"); // the second page fails once: the next pull-up asks for it again
		pull(a, -300);
		waitForToast("系统异常,请稍后再试");
		pull(a, -300);
		// The retry after the failed pull loads the remaining 7 rows.
		waitForRows(l, 17);
		pull(a, -300);
		waitForToast("没有更多了");
		// Once the server reports no more pages, only pull-down refresh is left.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshListView) a.findViewById(R.id.list_orders)).getMode());
		for (int i = 0; i < 17; i++) {
			int s = STATUSES[16 - i];
			String row = shown(row(l, i));
			// A waiting order shows a running minutes:seconds counter before its button, so it is
			// matched by pattern; it starts at 0 minutes.
			if (s == 1) assertEquals(row, true, row.matches("0:\\d+ 我不叫了"));
			else assertEquals(ROWS[s - 1], row);
			// the row opens the order's detail with the same buttons
			l.performItemClick(row(l, i), l.getHeaderViewsCount() + i, 0);
			Activity d = open(nextStarted(a, OrderDetailActivity.class));
			assertEquals(nos.get(i), ((TextView) d.findViewById(R.id.tv_order_id)).getText().toString());
			assertEquals(DETAILS[s - 1], shown(d.findViewById(R.id.fl_container)));
		}
		// tabs: 待运输 / 运输中 / 待收货 / 已完成 (closed) / 全部
		int[][] tabs = {{R.id.tv_waiting_transport, 10, 16}, {R.id.tv_transporting, 1, 6}, {R.id.tv_waiting_recieve, 3, 17},
				{R.id.tv_has_closes, 2, 14}, {R.id.tv_all, 10, 17}};
		// Each tab entry is {view id, expected row count, status of the top row}; for example, 待运输
		// shows 10 rows with a status-16 order first.
		for (int[] tab : tabs) {
			AppRun.click(a, tab[0]);
			waitForRows(l, tab[1]);
			assertEquals(true, a.findViewById(tab[0]).isSelected());
			assertEquals(ROWS[tab[2] - 1], shown(row(l, 0)));
		}
		server.store().deliver(nos.get(0), 2100); // the carrier quotes the refused freight again: 17 → 7
		pull(a, 300);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list asks again 800 ms after the pull
		waitForToast("刷新成功");
		waitForRows(l, 10);
		// ROWS[6] is status 7, the order refreshed to 待付款.
		assertEquals(ROWS[6], shown(row(l, 0)));
	}

	@Test
	public void aWaitingRowAndItsDetailCountTheWaitAndShowItRefusedAfterThirtyMinutes() {
		String no = order(from, to, false);
		// Placed 29 minutes in the past, one minute short of the 30-minute limit in the test's
		// name.
		server.store().backdate(no, 29 * 60 * 1000L);
		// The nine newer orders push it to the last row of the first page.
		for (int i = 0; i < 9; i++) order(from, to, false); // newer waiting orders above it
		MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		ListView l = list(a);
		waitForRows(l, 10);
		for (int i = 0; i < 9; i++) row(l, i); // scrolled down row by row: the rows are reused
		// Row 9 is counted from the backdated time, so it shows 29 minutes.
		assertEquals(true, shown(row(l, 9)).matches("29:\\d+ 我不叫了"));
		l.performItemClick(row(l, 9), l.getHeaderViewsCount() + 9, 0);
		Activity d = open(nextStarted(a, OrderDetailActivity.class));
		TextView wait = d.findViewById(R.id.tv_duration);
		assertEquals(true, wait.getText().toString().matches("29:\\d+"));
		// Sixty-five simulated seconds carry the counter past 30 minutes, so row 9 and the open
		// detail both switch to the refused text.
		ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
		assertEquals(ROWS[1], shown(row(l, 9)));
		for (int i = 0; i < 9; i++) assertEquals(true, shown(row(l, i)).matches("\\d+:\\d+ 我不叫了"));
		assertEquals(DETAILS[1], shown(d.findViewById(R.id.fl_container)));
		assertEquals(View.GONE, wait.getVisibility());
		// the flipped row's REC is one ahead of the server's, which takes it
		OrderActionJobsTest.tap(row(l, 9), "我不叫了");
		waitForToast("订单已取消");
		// 13 is the status walk reaches through giveUpOrder.
		assertEquals("13", server.store().record(no).get("ORDER_STATUS").getAsString());
	}

	/** Plays the chat service's order message, as the server sends it when an order changes. */
	static void command(String orderCode) {
		// A command message from "admin" with action "order" and ORDER_CODE set; delivering it
		// runs the app's chat listeners as a pushed message would.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		m.setFrom("admin");
		m.addBody(new CmdMessageBody("order"));
		m.setAttribute("ORDER_CODE", orderCode);
		EMChatManager.getInstance().deliverMessage(m);
	}

	/** The timeline's rows: title (bold when 14sp), remark. */
	static String timeline(Activity d) {
		ListView l = d.findViewById(R.id.list_logistics);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row fresh rather than reuse one.
			View v = l.getAdapter().getView(i, null, l);
			TextView title = v.findViewById(R.id.tv_msg_title);
			// Converts the text size from px back to sp so the bold 14sp titles can be marked with
			// "*".
			float sp = title.getTextSize() / title.getResources().getDisplayMetrics().scaledDensity;
			sb.append(i == 0 ? "" : " / ").append(sp == 14 ? "*" : "").append(title.getText()).append(": ")
					.append(((TextView) v.findViewById(R.id.tv_msg_content)).getText());
		}
		return sb.toString();
	}

	@Test
	public void theDetailFromANotificationOrANumberAloneAndItsLogisticsTabAndTheRowsLogisticsButton() {
		// Status 6 is in transit with the weight of 15 t accepted.
		String no = walk(server, order(from, to, false), 6);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager bar = Shadows.shadowOf(nm);
		command(no);
		waitUntil("the notification", () -> bar.size() == 1);
		// The intent saved in the notification's PendingIntent is what a tap on the notification
		// would start.
		Intent tapped = Shadows.shadowOf(bar.getAllNotifications().get(0).contentIntent).getSavedIntent();
		org.robolectric.android.controller.ActivityController<OrderDetailActivity> shown = Robolectric.buildActivity(OrderDetailActivity.class, tapped).setup();
		Activity d = shown.get();
		// ¥2400 is the accepted 15 t times the ¥160 per-ton line price.
		assertEquals(no + " 运输中 张发货 13912345678 杭州 杭州中山路1号 李收货 上海 王建国 12.0吨 15.0吨 ¥2400 ¥160.0/吨",
				AppRun.text(d, R.id.tv_order_id) + " " + AppRun.text(d, R.id.tv_order_status) + " " + AppRun.text(d, R.id.tv_sender) + " "
				+ AppRun.text(d, R.id.tv_sender_mobile) + " " + AppRun.text(d, R.id.tv_start_city) + " " + AppRun.text(d, R.id.tv_sender_address)
				+ " " + AppRun.text(d, R.id.tv_arriver) + " " + AppRun.text(d, R.id.tv_stop_city) + " " + AppRun.text(d, R.id.tv_driver_name) + " "
				+ AppRun.text(d, R.id.tv_weight) + " " + AppRun.text(d, R.id.tv_read_weight) + " " + AppRun.text(d, R.id.tv_how_to_pay) + " "
				+ AppRun.text(d, R.id.tv_line_price));
		// The detail tab is selected when the screen opens.
		assertEquals(true, d.findViewById(R.id.rl_order_detail).isSelected());
		// the 物流 tab: the timeline, newest first, key steps bold
		AppRun.click(d, R.id.rl_order_sl);
		// Four steps: sent, accepted, weighed at 15 t and transporting.
		waitUntil("the timeline", () -> d.findViewById(R.id.list_logistics) != null && ((ListView) d.findViewById(R.id.list_logistics)).getAdapter().getCount() == 4);
		assertEquals("*运输中: 已确认装车,开始运输 / 装车完成，重量修改为15吨司机请求确认货物信息: 装车完成,实际15吨 / *司机已接受,等待司机称重货物: 司机已接单 / "
				+ "*等待司机接单: 订单已发送给王建国", timeline(d));
		// the notification tapped again over the detail (singleTop): the timeline loads again, each step once
		String steps = timeline(d);
		shown.newIntent(tapped);
		waitUntil("the timeline again", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(steps, timeline(d));
		// the goods arrive while the 物流 tab shows: the details tab then shows the change
		nm.cancelAll();
		server.store().deliver(no, 2000);
		command(no);
		waitUntil("the notification", () -> bar.size() == 1);
		AppRun.click(d, R.id.rl_order_detail);
		assertEquals(no + " 待付款", AppRun.text(d, R.id.tv_order_id) + " " + AppRun.text(d, R.id.tv_order_status));

		// the order number alone (as from My comments), and one the server doesn't know
		Intent byNo = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("ORDER_ID", no);
		Activity d2 = Robolectric.buildActivity(OrderDetailActivity.class, byNo).setup().get();
		waitUntil("the order", () -> d2.findViewById(R.id.tv_order_id) != null && no.equals(AppRun.text(d2, R.id.tv_order_id)));
		org.robolectric.android.controller.ActivityController<OrderDetailActivity> none = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(byNo).putExtra("ORDER_ID", "DD0")).setup();
		Activity d3 = none.get();
		// The unknown number DD0 shows the server's not-found toast and the error image.
		waitForToast("服务器找不到相关数据");
		assertEquals(View.VISIBLE, d3.findViewById(R.id.iv_error).getVisibility());
		// with no order shown, an order's change passes it by, and the order brought by a notification's tap shows
		nm.cancelAll();
		command(no);
		waitUntil("the notification", () -> bar.size() == 1);
		none.newIntent(tapped);
		waitUntil("the tapped order", () -> d3.findViewById(R.id.tv_order_id) != null && no.equals(AppRun.text(d3, R.id.tv_order_id)));

		// "查看物流" on the row opens the detail on its 物流 tab
		MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		ListView l = list(a);
		waitForRows(l, 1);
		OrderActionJobsTest.tap(row(l, 0), "查看物流");
		Activity d4 = open(nextStarted(a, OrderDetailActivity.class));
		assertEquals(true, d4.findViewById(R.id.rl_order_sl).isSelected());
		// Five steps now, since delivery added one after the timeline above was read.
		waitUntil("the timeline", () -> d4.findViewById(R.id.list_logistics) != null && ((ListView) d4.findViewById(R.id.list_logistics)).getAdapter().getCount() == 5);
	}

	@Test
	public void myCommentsPageAndOpenTheirOrder() {
		// Status 8 is where a comment can be added.
		String no = walk(server, order(from, to, false), 8);
		step(c -> Api.getInstance().addOrderComment(no, "准时送达", 4, 4, 5, c));
		MyCommentsActivity m = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
		ListView l = ((PullToRefreshListView) m.findViewById(R.id.list_comments)).getRefreshableView();
		waitUntil("the comment", () -> rows(l) == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("我的评论", AppRun.text(m, R.id.tv_title));
		View v = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		// The 4.3 score is the mean of 4, 4 and 5, which is 4.33, shown to one decimal.
		assertEquals("13700000019 准时送达 评分:4.3分 王建国 杭州→上海 服装 12吨", ((TextView) v.findViewById(R.id.tv_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_comment)).getText() + " " + ((TextView) v.findViewById(R.id.tv_score)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_descriptions)).getText());
		pull(m, R.id.list_comments, -300);
		waitForToast("没有更多了");
		// One page holds everything, so after "没有更多了" pulling is turned off altogether.
		assertEquals(PullToRefreshBase.Mode.DISABLED, ((PullToRefreshListView) m.findViewById(R.id.list_comments)).getMode());
		v.findViewById(R.id.rl_order_description).performClick();
		// The comment's order opens the detail with its number alone in ORDER_ID.
		Intent open = nextStarted(m, OrderDetailActivity.class);
		assertEquals(no, open.getStringExtra("ORDER_ID"));
		Activity d = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		waitUntil("the order", () -> d.findViewById(R.id.tv_order_id) != null && no.equals(AppRun.text(d, R.id.tv_order_id)));
	}

	@Test
	public void myCommentsAFailedPageLoadsOnTheNextPull() {
		// Eleven comments fill one page of 10 and leave 1 for the second page.
		for (int i = 1; i <= 11; i++) {
			String no = walk(server, order(from, to, false), 8), text = "评价" + i;
			step(c -> Api.getInstance().addOrderComment(no, text, 5, 5, 5, c));
		}
		MyCommentsActivity m = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
		PullToRefreshListView v = m.findViewById(R.id.list_comments);
		waitUntil("the first page", () -> rows(v.getRefreshableView()) == 10);
		server.failNext("comment/getcomments");
		CarrierJobsTest.pullUp(v);
		waitForToast("系统异常,请稍后再试");
		CarrierJobsTest.pullUp(v);
		waitUntil("the second page", () -> rows(v.getRefreshableView()) == 11);
	}
}

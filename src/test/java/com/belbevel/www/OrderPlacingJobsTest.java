/*
 * Robolectric tests for placing orders: choosing a matched carrier and confirming the order, and
 * ordering straight from a carrier's route card. Each test logs a new account into a fresh stub
 * server. Screens are opened from intents captured with nextStarted, and then reopened with extras
 * changed or removed so each validation toast can be reached in turn. After an order is sent, its
 * stored record is read back from the server to check the status, carrier, measuring method and
 * amount. The expected prices trace the whole-truck and per-ton pricing rules.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.registerAndLogin;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.type;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static com.belbevel.www.CarrierJobsTest.address;
import static com.belbevel.www.CarrierJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevel.Util.PCDUtils;
import com.garvito.www.bean.CityBean;
import com.garvito.www.db.DBUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;
import java.util.List;

import stubs.server.FreightServer;

/** Jobs 16 and 17: confirming an order with a chosen carrier, and ordering from a carrier's route. */
@RunWith(RobolectricTestRunner.class)
public class OrderPlacingJobsTest {
	private FreightServer server;

	@Before
	public void setUp() {
		server = FreightServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the screen, waits for the sender's name (if any), taps its confirm button; the toast must say the message. */
	private static void checkFails(Intent intent, int button, String message, int senderId) {
		android.app.Activity a = open(intent);
		if (senderId != 0) waitUntil("the sender", () -> text(a, senderId).equals("李发"));
		a.findViewById(button).performClick();
		waitForToast(message);
	}

	/**
	 * Fails unless the phone has exactly one order, which also shows that re-choosing a carrier
	 * keeps the same order.
	 */
	private JsonObject order(String phone) {
		List<String> nos = server.store().orderNos(phone);
		assertEquals(1, nos.size());
		return server.store().record(nos.get(0));
	}

	@Test
	public void job16_confirmAnOrderWithAChosenCarrier() {
		registerAndLogin(server, "13700000016", "pass16");
		// Only a 杭州 sender exists at first; the receiver is added after the checks that need it
		// missing.
		address("杭州", "李发", true);
		ChooseDriverActivity choose = open(new Intent(RuntimeEnvironment.getApplication(), ChooseDriverActivity.class)
				.putExtra("start_city", "杭州").putExtra("stop_city", "上海").putExtra("start_province", "浙江").putExtra("stop_province", "上海")
				.putExtra("goods_weight_info", "12").putExtra("start_date", "2025.06.01").putExtra("goods_name", "布料"));
		// One company and one driver match the route, and row 0 on the default list is the
		// company, as the checks below show.
		waitUntil("the match", () -> text(choose, R.id.tv_system_hint).equals("已为你匹配到1家物流公司和1位司机"));
		ListView list = CarrierJobsTest.list(choose, R.id.list_driver);
		row(list, 0).findViewById(R.id.tv_choose).performClick();
		Intent confirm = nextStarted(choose, CompletedOrderActivity.class);

		// the checks: date, sender (none in 宁波), receiver (none in 上海 yet)
		checkFails(new Intent(confirm).putExtra("start_date", ""), R.id.tv_sure, "请选择发货日期", 0);
		checkFails(new Intent(confirm).putExtra("start_city", "宁波"), R.id.tv_sure, "请选择发货地址", 0);
		checkFails(confirm, R.id.tv_sure, "请选择收货地址", R.id.tv_sender);
		address("上海", "王收", false);

		// 整车 for a company: ⌈12/38⌉ = 1 truck at its whole-truck price; 零担: 12 t × ¥130
		CompletedOrderActivity a = open(confirm);
		waitUntil("the addresses", () -> text(a, R.id.tv_arriver).equals("王收") && text(a, R.id.tv_sender).equals("李发"));
		assertEquals("杭州顺达物流有限公司", text(a, R.id.tv_driver_name));
		assertEquals("1", text(a, R.id.tv_car_number));
		assertEquals("¥1700.0", text(a, R.id.tv_how_to_pay));
		click(a, R.id.rl_number);
		// Switching to 零担 charges per ton: 12 t × ¥130 = ¥1560.
		assertEquals("¥1560.0", text(a, R.id.tv_how_to_pay));
		assertEquals("¥130.0/吨", text(a, R.id.tv_line_price));
		click(a, R.id.tv_sure);
		waitForToast("订单已发送，请等待司机回信");
		// Sending the order also finishes the carrier list behind it.
		assertTrue(choose.isFinishing());
		Intent detail = nextStarted(a, OrderDetailActivity.class);
		JsonObject o = order("13700000016");
		assertEquals("1 O2001 NUMBER 1560.0 王收 上海路1号 布料", o.get("ORDER_STATUS").getAsString() + " " + o.get("OFFICE_CODE").getAsString() + " "
				+ o.get("MEASURE_METHOD").getAsString() + " " + o.get("AMOUNT").getAsString() + " " + o.get("CONSIGNEE_NAME").getAsString()
				+ " " + o.get("CONSIGNEE_ADDRESS").getAsString() + " " + o.get("GOODS_NAME").getAsString());

		// the truck count: 40 t is 2 trucks of 38 t, 38 t is 1
		CompletedOrderActivity heavy = open(new Intent(confirm).putExtra("goods_weight_info", "40"));
		// 40 / 38 rounds up to 2 trucks, and 2 × ¥1700 = ¥3400.
		assertEquals("2 ¥3400.0", text(heavy, R.id.tv_car_number) + " " + text(heavy, R.id.tv_how_to_pay));
		CompletedOrderActivity full = open(new Intent(confirm).putExtra("goods_weight_info", "38"));
		assertEquals("1 ¥1700.0", text(full, R.id.tv_car_number) + " " + text(full, R.id.tv_how_to_pay));

		// the carrier refuses; "重新找车" on the order, a driver this time: contactdriver, same order
		server.store().driverRefuse(o.get("ORDER_NO").getAsString(), "车已满");
		// The Parcelable cast picks one putExtra overload for the null. With no order extra, the
		// detail has to load the order by ORDER_ID.
		OrderDetailActivity d = open(new Intent(detail).putExtra("ORDER_ID", o.get("ORDER_NO").getAsString()).putExtra("order", (Parcelable) null));
		waitUntil("the refused order", () -> d.findViewById(R.id.tv_btn_2) != null && text(d, R.id.tv_btn_2).equals("重新找车"));
		click(d, R.id.tv_btn_2);
		ChooseDriverActivity again = open(nextStarted(d, ChooseDriverActivity.class));
		waitUntil("the match", () -> text(again, R.id.tv_system_hint).equals("已为你匹配到1家物流公司和1位司机"));
		// Switches the list from companies to drivers before choosing row 0.
		click(again, R.id.tv_driver);
		row(CarrierJobsTest.list(again, R.id.list_driver), 0).findViewById(R.id.tv_choose).performClick();
		CompletedOrderActivity re = open(nextStarted(again, CompletedOrderActivity.class));
		waitUntil("the addresses", () -> text(re, R.id.tv_arriver).equals("王收") && text(re, R.id.tv_sender).equals("李发"));
		// The driver's whole-truck price is shown without a decimal, unlike the company's.
		assertEquals("王建国 ¥1800", text(re, R.id.tv_driver_name) + " " + text(re, R.id.tv_how_to_pay));
		click(re, R.id.tv_sure);
		waitUntil("the order sent again", () -> Shadows.shadowOf(re).peekNextStartedActivity() != null);
		nextStarted(re, OrderDetailActivity.class);
		o = order("13700000016");
		assertEquals("1 D1001 ALL 1800.0", o.get("ORDER_STATUS").getAsString() + " " + o.get("MATCH_DRIVER_CODE").getAsString() + " "
				+ o.get("MEASURE_METHOD").getAsString() + " " + o.get("AMOUNT").getAsString());

		// light goods, 整车: 75 m³ is 1 truck of 75 m³ at the company's light whole-truck price, shown and sent
		CompletedOrderActivity light = open(new Intent(confirm).putExtra("goods_weight_info", "75").putExtra("is_heavy_goods", false));
		waitUntil("the addresses", () -> text(light, R.id.tv_arriver).equals("王收") && text(light, R.id.tv_sender).equals("李发"));
		assertEquals("1 ¥1400.0 75m³", text(light, R.id.tv_car_number) + " " + text(light, R.id.tv_how_to_pay) + " " + text(light, R.id.tv_weight));
		click(light, R.id.tv_sure);
		waitUntil("the light order sent", () -> Shadows.shadowOf(light).peekNextStartedActivity() != null);
		assertEquals("1", text(open(nextStarted(light, OrderDetailActivity.class)), R.id.tv_car_number));
		// Reads the newest order number directly, with no single-order check as in order().
		o = server.store().record(server.store().orderNos("13700000016").get(0));
		assertEquals("VOLUME ALL 1400.0", o.get("GOODS_TYPE").getAsString() + " " + o.get("MEASURE_METHOD").getAsString() + " " + o.get("AMOUNT").getAsString());
	}

	/** Taps today in the date picker the screen shows. */
	private static void pickToday(CompletedOrderByRoutActivity a) {
		click(a, R.id.ll_departuretime);
		// The date picker is the fragment the screen adds under the tag "datepicker".
		View picker = a.getSupportFragmentManager().findFragmentByTag("datepicker").getView();
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		find(picker, today).performClick();
	}

	private static View find(View v, String day) {
		// Depth-first search for the first TextView that has a Calendar tag and shows the day
		// number; returns null if none matches.
		if (v instanceof TextView && v.getTag() instanceof Calendar && ((TextView) v).getText().toString().equals(day)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), day);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Opens the carrier's profile and taps "开始交易" on its route card i. */
	private static DriverInfoActivity route(String code, boolean driver, int i, Intent extras) {
		// The given extras are copied, and the carrier code and kind are added. The wait for more
		// than 3 cards lets index 3 be tapped.
		DriverInfoActivity info = open(new Intent(extras).setClass(RuntimeEnvironment.getApplication(), DriverInfoActivity.class)
				.putExtra("DRIVER_CODE", code).putExtra("IS_DRIVER", driver));
		ListView cards = info.findViewById(R.id.list_content);
		waitUntil("the routes", () -> cards.getAdapter() != null && cards.getAdapter().getCount() > 3);
		row(cards, i).findViewById(R.id.tv_begin_busyness).performClick();
		return info;
	}

	@Test
	public void job17_orderFromACarriersRoute() {
		registerAndLogin(server, "13700000017", "pass17");
		// The city table must be loaded before the route form can resolve cities.
		PCDUtils.init(RuntimeEnvironment.getApplication());
		waitUntil("the cities", () -> !DBUtils.getInstance().getList(CityBean.class, "", "").isEmpty());
		Intent goods = new Intent().putExtra("goods_weight_info", "12").putExtra("goods_name", "布料");

		// a route without any price is refused
		route("D1002", true, 3, goods);
		waitForToast("该路线没有任何报价，请联系该司机给出报价");

		// the checks: sender, receiver, date, goods name, quantity
		DriverInfoActivity info = route("D1001", true, 0, goods);
		Intent form = nextStarted(info, CompletedOrderByRoutActivity.class);
		// The checks fire in this order: sender, receiver, date, goods name, quantity. Each one is
		// reached by supplying what the previous check wanted.
		checkFails(form, R.id.tv_save, "请选择发货地址", 0);
		address("杭州", "李发", true);
		checkFails(form, R.id.tv_save, "请选择收货地址", R.id.tv_start_name);
		address("上海", "王收", false);
		Intent noName = new Intent(form);
		// Removing the goods name lets the name check be reached after the date is picked.
		noName.removeExtra("goods_name");
		CompletedOrderByRoutActivity a = open(noName);
		waitUntil("the addresses", () -> text(a, R.id.tv_stop_name).equals("王收") && text(a, R.id.tv_start_name).equals("李发"));
		click(a, R.id.tv_save);
		waitForToast("请选择发货日期");
		pickToday(a);
		click(a, R.id.tv_save);
		waitForToast("请填写货物名称");
		type(a, R.id.tv_goods_name, "丝绸");
		// 整车: the whole-truck price, up to 38 t for a driver
		assertEquals("1800 1800", text(a, R.id.tv_price) + " " + text(a, R.id.tv_previewprice));
		type(a, R.id.tv_goods_number, "40");
		assertEquals("已超过该司机的最大载重", text(a, R.id.tv_price));
		click(a, R.id.tv_save);
		waitForToast("已超过该司机的最大载重");
		click(a, R.id.rl_light);
		type(a, R.id.tv_goods_number, "80");
		assertEquals("已超过该司机的最大载运量", text(a, R.id.tv_price));
		// 零担: the tier holding the quantity (ends included, the first one wins)
		click(a, R.id.rl_heavy);
		click(a, R.id.rl_number);
		// The hint gives the range covered by the driver's per-ton tiers.
		assertEquals("请输入0.0~40.0的重量", ((TextView) a.findViewById(R.id.tv_goods_number)).getHint().toString());
		type(a, R.id.tv_goods_number, "50");
		assertEquals("找不到匹配该数量的路线价格", text(a, R.id.tv_price));
		click(a, R.id.tv_save);
		waitForToast("找不到匹配该数量的路线价格");
		type(a, R.id.tv_goods_number, "10");
		// 10 t at ¥160 is ¥1600, and 12 t at ¥140 is ¥1680, so the two quantities fall in
		// different tiers.
		assertEquals("160 1600", text(a, R.id.tv_price) + " " + text(a, R.id.tv_previewprice));
		type(a, R.id.tv_goods_number, "");
		click(a, R.id.tv_save);
		waitForToast("请填写货物数量");
		type(a, R.id.tv_goods_number, "12");
		assertEquals("140 1680", text(a, R.id.tv_price) + " " + text(a, R.id.tv_previewprice));
		click(a, R.id.tv_save);
		waitForToast("订单已发送，请等待司机回信");
		nextStarted(a, OrderDetailActivity.class);
		assertTrue(info.isFinishing());
		JsonObject o = order("13700000017");
		assertEquals("D1001 NUMBER WEIGHT 12.0 140.0 1680.0 丝绸", o.get("MATCH_DRIVER_CODE").getAsString() + " " + o.get("MEASURE_METHOD").getAsString()
				+ " " + o.get("GOODS_TYPE").getAsString() + " " + o.get("WEIGHT").getAsString() + " " + o.get("PRICE_UNIT").getAsString()
				+ " " + o.get("AMOUNT").getAsString() + " " + o.get("GOODS_NAME").getAsString());

		// a company has no load limit for 整车: 76 t is 2 trucks
		CompletedOrderByRoutActivity team = open(nextStarted(route("O2001", false, 0, goods), CompletedOrderByRoutActivity.class));
		type(team, R.id.tv_goods_number, "76");
		// 76 t is 2 trucks of 38 t for the company: 2 × 1700 = 3400. The hint shows no range.
		assertEquals("1700 3400", text(team, R.id.tv_price) + " " + text(team, R.id.tv_previewprice));
		assertEquals("请输入货物重量", ((TextView) team.findViewById(R.id.tv_goods_number)).getHint().toString());
	}
}

/*
 * Tests the screens for finding carriers on a route or nearby, a carrier's profile and route
 * prices, its comments, and favouriting carriers, all against the FreightServer stub. Static
 * helpers build server state by calling Api directly and waiting for each reply (await, address,
 * commentedOrder). Other helpers read and drive pull-to-refresh lists through their adapters, as
 * the screen draws them. Several tests stop the server to force a failed load, then start a new
 * one in the same field so that tearDown stops the live instance. Tests that need a user log in
 * through registerAndLogin first.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.registerAndLogin;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.DriverCompatBean;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.hx.User;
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

import stubs.server.FreightServer;

/** Jobs 14, 15, 18, 45, 46, 47: finding carriers, their profiles, comments and favourites. */
@RunWith(RobolectricTestRunner.class)
public class CarrierJobsTest {
	/**
	 * Reassigned by tests that restart the server mid-test. tearDown stops whichever instance is
	 * current.
	 */
	private FreightServer server;

	@Before
	public void setUp() {
		server = FreightServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// ---- helpers, also used by OrderPlacingJobsTest ----

	interface Call<T> {
		/**
		 * Receives the callback to hand to one Api method, so a lambda can wrap any of them.
		 */
		void run(VolleyCallBack<T> callBack);
	}

	/** Runs one of Api's calls and returns its data; fails on an error reply. */
	@SuppressWarnings("unchecked")
	static <T> T await(Class<T> c, int type, Call<T> call) {
		// A one-slot array so the anonymous callback can store the reply. It stays null until the
		// reply arrives, which is what the wait tests.
		final JsonUtils.Result<?>[] box = new JsonUtils.Result<?>[1];
		call.run(new VolleyCallBack<T>(c, type) {
			@Override
			public void onCallBack(JsonUtils.Result<T> result) {
				box[0] = result;
			}
		});
		waitUntil("the reply", () -> box[0] != null);
		// An error reply fails with the server's errorMsg as the message. Callers therefore always
		// get data from a successful reply.
		assertEquals(box[0].errorMsg, JsonUtils.Result.OK, box[0].errorCode);
		// The unchecked cast is needed because the slot holds a wildcard Result. The data's type
		// comes from the Class passed to the callback.
		return (T) box[0].data;
	}

	/** A sender (or receiver) address of the logged-in user, through Api.createAddress. */
	static AddressBean address(String city, String name, boolean sender) {
		// The phone is "1380000" plus "1111" for a sender and "2222" for a receiver, giving
		// 13800001111 or 13800002222. The coordinates are 120.1 and 30.2 whatever the city.
		return await(AddressBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().createAddress(name, "1380000" + (sender ? "1111" : "2222"),
				city, city + "路1号", 120.1, 30.2, "", "", sender, cb));
	}

	/** An order from 杭州 to 上海 with the carrier, carried, paid and commented with the score. */
	static void commentedOrder(FreightServer server, String carrier, String office, int score, String comment) {
		// Walks one order through every step up to the comment, each on the state the step before
		// left. The order is created, accepted and weighed at 12, and the weight is accepted. It
		// is then delivered at 1560, the amount is accepted, the money is collected, and finally
		// the comment is added.
		AddressBean from = address("杭州", "李发", true), to = address("上海", "王收", false);
		String no = await(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().createOrderAndSendMessageToDriver("2025.6.1", "12",
				from, to, carrier, "130", "WEIGHT", office, "布料", "1700", false, cb)).getOrderId();
		server.store().driverAccept(no);
		server.store().setWeight(no, 12);
		// rec runs inside the lambda when await calls it, so REC is read from the store after the
		// step just before.
		await(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().acceptDriverWeight(no, rec(server, no), cb));
		server.store().deliver(no, 1560);
		await(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().acceptAmount(no, rec(server, no), "1", cb));
		server.store().collectMoney(no);
		// The one score is passed for all three ratings. A carrier's average therefore equals the
		// mean of these scores; for example, 4 and 5 give 4.5 in job45.
		await(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().addOrderComment(no, comment, score, score, score, cb));
	}

	static String rec(FreightServer server, String no) {
		// The store's record for this order number, with its REC field read as a string.
		return server.store().record(no).get("REC").getAsString();
	}

	static ListView list(Activity a, int id) {
		// Returns the ListView inside the pull-to-refresh wrapper, which holds the adapter and the
		// header and footer views.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The row view of the list's data row i (headers not counted), as the adapter makes it. */
	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row. With one header, for example,
		// data row 0 is adapter position 1.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The texts of the TextView with that id in each data row. */
	static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		// Counts data rows only. For example, an adapter count of 4 with one header and one footer
		// leaves 2 rows.
		int n = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			// Rows are joined with commas and nothing before the first, giving forms such as
			// "王建国,张伟".
			sb.append(i == 0 ? "" : ",").append(((TextView) row(list, i).findViewById(id)).getText());
		}
		return sb.toString();
	}

	static void clickRow(ListView list, int i) {
		// The click uses the adapter position including headers and a freshly built row view. The
		// idle afterwards lets any activity the click starts be recorded.
		int p = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls to the end of the list, drags it up past its end and lets go, as a user asks for the next page. */
	static void pullUp(PullToRefreshListView v) {
		ListView lv = v.getRefreshableView();
		// Scrolls by one list height at a time, at most 20 times, until the last item is visible.
		// The bound ends the loop if the list never reaches its end.
		for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) lv.scrollListBy(lv.getHeight());
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// The gesture starts 10 px above the bottom edge and moves up 150 and then 300 dp, scaled
		// by density. At density 2, for example, y goes from h-10 to h-310 to h-610, and the
		// finger lifts there.
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 300},
				{MotionEvent.ACTION_UP, 300}}) {
			// Every event uses the same time stamp t. Only the positions change along the drag.
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], x, y - e[1] * v.getResources().getDisplayMetrics().density, 0);
			v.dispatchTouchEvent(ev);
			ev.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	// ---- job 14 ----

	/** Picks entry i of a filter button's drop-down. */
	private static void pick(ChooseDriverActivity a, int button, int i) {
		a.findViewById(button).performClick();
		// The drop-down is read as the application's latest PopupWindow. Its list is found by id
		// in the popup's content view.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = pop.getContentView().findViewById(R.id.filterlist);
		// The view argument is null, so only the position reaches the list's item click handling.
		choices.performItemClick(null, i, 0);
		ShadowLooper.idleMainLooper();
	}

	private static void waitForMatch(ChooseDriverActivity a, String expected) {
		// Each match ends in a new text in tv_system_hint, so waiting for the exact expected text
		// is waiting for that search.
		waitUntil(expected, () -> expected.equals(text(a, R.id.tv_system_hint)));
	}

	@Test
	public void job14_matchCarriersForARoute() {
		server.stop(); // the first search fails: "点击重新查找" retries
		// Route 上海 to 杭州, 12 of goods named 布料, departing 2025.06.01, all as extras the screen
		// reads when created.
		Intent intent = new Intent().putExtra("start_city", "上海").putExtra("stop_city", "杭州")
				.putExtra("goods_weight_info", "12").putExtra("start_date", "2025.06.01").putExtra("goods_name", "布料");
		ChooseDriverActivity a = Robolectric.buildActivity(ChooseDriverActivity.class, intent).setup().get();
		waitUntil("the failure", () -> text(a, R.id.tv_system_hint).equals("点击重新查找"));
		// The summary joins the weight and the goods name as passed in the extras.
		assertEquals("12吨重货[ 布料 ]", text(a, R.id.tv_match_info));
		// The new server goes into the field so tearDown stops it. Tapping the hint then runs the
		// search again.
		server = FreightServer.start();
		AppRun.click(a, R.id.tv_system_hint);
		waitForMatch(a, "已为你匹配到1家物流公司和2位司机");
		ListView list = list(a, R.id.list_driver);
		// The company list is shown first, with one row, as the hint counts.
		assertEquals("上海通运物流有限公司", rows(list, R.id.tv_driver_name));
		assertEquals("¥130", rows(list, R.id.tv_price));
		assertEquals("¥1650", rows(list, R.id.tv_fullprice));
		// The first page already holds every match, so pulling for more only brings the "没有更多了"
		// toast.
		pullUp((PullToRefreshListView) a.findViewById(R.id.list_driver));
		waitForToast("没有更多了");
		AppRun.click(a, R.id.tv_driver);
		// The driver tab shows the two drivers the hint counted. Their plate numbers show only the
		// first and last characters, with *** in between.
		assertEquals("王建国,张伟", rows(list, R.id.tv_driver_name));
		assertEquals("浙A1***5,沪C3***7", rows(list, R.id.tv_carid));
		// a row opens the carrier's profile; "选择" sends a guest to log in
		clickRow(list, 1);
		// Row 1 is 张伟, whose profile is opened with the DriverCompatBean in the "Data" extra.
		assertEquals("D1003", ((DriverCompatBean) nextStarted(a, DriverInfoActivity.class).getParcelableExtra("Data")).getUserCode());
		row(list, 0).findViewById(R.id.tv_choose).performClick();
		// No one has logged in during this test, so choosing a carrier leads to LoginActivity.
		nextStarted(a, LoginActivity.class);
		// the filters ask again: trucks of 0~5.9 t, then 栏板 trucks of any weight
		pick(a, R.id.tv_car_weight, 1);
		waitForMatch(a, "已为你匹配到0家物流公司和1位司机");
		assertEquals("张伟", rows(list, R.id.tv_driver_name));
		AppRun.click(a, R.id.tv_company);
		// The company tab is now empty. The empty view's hint opens CreateMarketOrder, offering to
		// post a goods source.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty).getVisibility());
		assertEquals("匹配不到物流信息\n发布货源,让司机来找您", text(a, R.id.empty_hint));
		AppRun.click(a, R.id.empty_hint);
		nextStarted(a, CreateMarketOrder.class);
		// Each pick combines with the filters already set. So the truck type alone matches no one,
		// and the weight filter's entry 0 then brings the company back.
		pick(a, R.id.tv_car_type, 3);
		waitForMatch(a, "没有匹配到您要的司机");
		pick(a, R.id.tv_car_weight, 0);
		waitForMatch(a, "已为你匹配到1家物流公司和0位司机");
		assertEquals("上海通运物流有限公司", rows(list, R.id.tv_driver_name));
		pick(a, R.id.tv_car_length, 1);
		waitForMatch(a, "没有匹配到您要的司机");
	}

	/** A next page that fails is asked for again on the next pull. */
	@Test
	public void job14_aFailedPageLoadsOnTheNextPull() {
		// Nine extra carriers, D1901 to D1909, are added. With the two drivers already there the
		// total is 11: the hint shows 9 after the first page and 11 after the second.
		for (int i = 1; i <= 9; i++) server.store().addCarrier("D190" + i, "司机" + i, "D1001");
		Intent intent = new Intent().putExtra("start_city", "上海").putExtra("stop_city", "杭州")
				.putExtra("goods_weight_info", "12").putExtra("start_date", "2025.06.01").putExtra("goods_name", "布料");
		ChooseDriverActivity a = Robolectric.buildActivity(ChooseDriverActivity.class, intent).setup().get();
		waitForMatch(a, "已为你匹配到1家物流公司和9位司机");
		// The next request to order/getmatchdriver is made to fail. The first pull's page load
		// therefore ends in the system-error toast.
		server.failNext("order/getmatchdriver");
		pullUp((PullToRefreshListView) a.findViewById(R.id.list_driver));
		waitForToast("系统异常,请稍后再试");
		// The second pull must ask for the same page again and succeed, bringing the driver count
		// to 11.
		pullUp((PullToRefreshListView) a.findViewById(R.id.list_driver));
		waitForMatch(a, "已为你匹配到1家物流公司和11位司机");
	}

	@Test
	public void job14_sortsReorderTheLoadedRows() {
		// A user is logged in and gives D1001 one comment scoring 5. A device location near 杭州 is
		// stored so that distances can be worked out.
		registerAndLogin(server, "13700000014", "pass14");
		commentedOrder(server, "D1001", null, 5, "很好");
		DBApi.getInstance().setLocation(RuntimeEnvironment.getApplication(), new LatLng(30.27, 120.15));
		Intent intent = new Intent().putExtra("start_city", "上海").putExtra("stop_city", "杭州")
				.putExtra("goods_weight_info", "12").putExtra("start_date", "2025.06.01").putExtra("goods_name", "布料");
		ChooseDriverActivity a = Robolectric.buildActivity(ChooseDriverActivity.class, intent).setup().get();
		waitForMatch(a, "已为你匹配到1家物流公司和2位司机");
		AppRun.click(a, R.id.tv_driver);
		ListView list = list(a, R.id.list_driver);
		// 2 price, 3 rating, 4 comments, 1 distance; 0 keeps the order
		String[] expected = {"张伟,王建国", "王建国,张伟", "张伟,王建国", "王建国,张伟", "王建国,张伟", "张伟,王建国", "王建国,张伟"};
		// Each pick is checked against the expected order at the same index. Price (2) puts 张伟
		// first, while rating (3), comments (4) and distance (1) put 王建国 first. Sort 0 after sort
		// 4 leaves 王建国,张伟 as it was.
		int[] sorts = {2, 3, 2, 4, 0, 2, 1};
		for (int k = 0; k < sorts.length; k++) {
			pick(a, R.id.tv_sort, sorts[k]);
			assertEquals("sort " + sorts[k], expected[k], rows(list, R.id.tv_driver_name));
		}
		// After the last sort, by distance, 王建国 (D1001) comes first with the one comment made
		// above, and 张伟 has none.
		assertEquals("(1),(0)", rows(list, R.id.tv_access));
		// The near driver's distance is shown in metres, and the far one in kilometres with one
		// decimal between 100 and 199.9.
		assertTrue(rows(list, R.id.tv_distance), rows(list, R.id.tv_distance).matches("\\d+m,1\\d\\d\\.\\dkm"));
	}

	// ---- job 15 ----

	@Test
	public void job15_carrierProfileAndRoutes() {
		// a company known only by its code: gettransporter, geteventindex ("暂无" when empty), getroute
		DriverInfoActivity c = open(new Intent(RuntimeEnvironment.getApplication(), DriverInfoActivity.class).putExtra("DRIVER_CODE", "O2003"));
		// A company opened only by its code must load its own profile. The wait is for more than 2
		// adapter entries, meaning its route cards have arrived.
		ListView cards = c.findViewById(R.id.list_content);
		waitUntil("the routes", () -> cards.getAdapter() != null && cards.getAdapter().getCount() > 2);
		// "暂无" shows once the event index comes back empty, which also means the profile request
		// has completed.
		waitUntil("the company", () -> text(c, R.id.tv_active).equals("暂无"));
		assertEquals("广州南粤快运有限公司", text(c, R.id.tv_driver_name));
		assertEquals("地址: 广州市白云区机场路1500号", text(c, R.id.tv_driver_address));
		assertEquals("电话: 020-83002468", text(c, R.id.tv_driver_mobile));
		assertEquals("春节停运:腊月廿五至正月初八", text(c, R.id.tv_publish));
		assertEquals("0人评论", text(c, R.id.tv_comment_number));
		assertEquals("广州,广州,深圳", rows(cards, R.id.tv_start));
		assertEquals("重货:¥80/吨 | 轻货:¥36/m³起", ((TextView) row(cards, 0).findViewById(R.id.tv_minprice)).getText().toString());
		assertEquals("重货:¥1000/车 | 轻货:¥880/车", ((TextView) row(cards, 0).findViewById(R.id.tv_fullprice)).getText().toString());

		// a driver, whose routes fail to load first: "加载失败,点我重新加载" retries
		DriverCompatBean d = await(DriverCompatBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().getDriverByCode("D1002", "DRIVER", cb));
		server.stop();
		DriverInfoActivity a = open(new Intent(RuntimeEnvironment.getApplication(), DriverInfoActivity.class).putExtra("Data", d));
		waitUntil("the failure", () -> text(a, R.id.tv_loading).equals("加载失败,点我重新加载"));
		assertEquals("陈立峰", text(a, R.id.tv_driver_name));
		// A fresh server is assigned to the field, and tapping the failure text loads the routes
		// again.
		server = FreightServer.start();
		AppRun.click(a, R.id.tv_loading);
		ListView list = a.findViewById(R.id.list_content);
		waitUntil("the routes", () -> list.getAdapter().getCount() > 1);
		assertEquals("杭州,上海,南京,北京", rows(list, R.id.tv_stop));
		assertEquals("重货:¥100/吨 | 轻货:¥45/m³起", ((TextView) row(list, 0).findViewById(R.id.tv_minprice)).getText().toString());
		// A route priced only from a tier shows "起". A price of 0 shows "价格面议" instead of a
		// number.
		assertEquals("重货:¥130/吨起 | 轻货:价格面议", ((TextView) row(list, 2).findViewById(R.id.tv_minprice)).getText().toString());
		assertEquals("重货:¥2600/车 | 轻货:价格面议", ((TextView) row(list, 2).findViewById(R.id.tv_fullprice)).getText().toString());
		assertEquals("重货:价格面议 | 轻货:价格面议", ((TextView) row(list, 3).findViewById(R.id.tv_fullprice)).getText().toString());
		// a card lists its tiers, "面议" at 0
		clickRow(list, 2);
		// Card row 2 opens LineDetailActivity with a title naming that route.
		Intent tiers = nextStarted(a, LineDetailActivity.class);
		assertEquals("宁波前往南京的路线报价", tiers.getStringExtra("TITLE"));
		LineDetailActivity l = open(tiers);
		ListView prices = l.findViewById(R.id.list_content);
		// The tiers run from rang_a to rang_b. The third tier, 0m³ to 80m³, has price 0 and so
		// shows 面议.
		assertEquals("0吨,10吨,0m³", rows(prices, R.id.tv_rang_a));
		assertEquals("10吨,40吨,80m³", rows(prices, R.id.tv_rang_b));
		assertEquals("¥150,¥130,面议", rows(prices, R.id.tv_price_unit));
		// "评论" opens its comments; "开始交易" wants a login first
		AppRun.click(a, R.id.rl_comments);
		// The comments screen gets the driver as a DriverCompatBean in the "DATA" extra.
		assertEquals("D1002", ((DriverCompatBean) nextStarted(a, DriverCommentsActivity.class).getParcelableExtra("DATA")).getUserCode());
		row(list, 0).findViewById(R.id.tv_begin_busyness).performClick();
		nextStarted(a, LoginActivity.class);
	}

	// ---- job 18 ----

	/** The nearby screen, then a network fix in 杭州 (the drivers' area) once it asks for one. */
	private static NearByDriversActivity nearbyWithAFix() {
		// The network provider is enabled before the screen is built. The fix is only simulated
		// after setup, once the screen is waiting with its "定位中..." progress dialog.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.2641);
		fix.setLongitude(120.1131);
		fix.setTime(System.currentTimeMillis());
		NearByDriversActivity a = Robolectric.buildActivity(NearByDriversActivity.class).setup().get();
		assertEquals("定位中...", Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		// simulateLocation delivers the fix to the location listeners registered while the screen
		// was set up.
		Shadows.shadowOf(lm).simulateLocation(fix);
		return a;
	}

	@Test
	public void job18_nearbyCarriers() {
		NearByDriversActivity a = nearbyWithAFix();
		ListView list = list(a, R.id.list_collections);
		// The adapter count includes more than the data rows, so more than 2 entries is the sign
		// the first page has arrived.
		waitUntil("the carriers", () -> list.getAdapter().getCount() > 2);
		assertTrue(text(a, R.id.tv_location), text(a, R.id.tv_location).startsWith("浙江"));
		assertEquals("王建国,杭州顺达物流有限公司", rows(list, R.id.tv_driver_name));
		// the map: a tap on a carrier's marker shows its window, a tap on the window opens its profile
		MapView map = a.findViewById(R.id.map);
		// 王建国 (D1001) is 0.03° east of the fix, which the map centres at zoom 12 (256-pixel tiles)
		float[] at = {map.getWidth() / 2f + (float) (0.03 / 360 * 256 * Math.pow(2, 12)), map.getHeight() / 2f - 2};
		// A down event followed by an up event at the same point, both timed 0, acts as one tap on
		// the map.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent ev = MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
			map.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// The info window is found by walking up from its name view to the child placed directly
		// in the map, which is the view whose click opens the profile.
		TextView window = map.findViewById(R.id.tv_driver_name);
		assertEquals("王建国", window.getText().toString());
		View w = window;
		while (w.getParent() != map) w = (View) w.getParent();
		w.performClick();
		assertEquals("D1001", ((DriverCompatBean) nextStarted(a, DriverInfoActivity.class).getParcelableExtra("Data")).getUserCode());
		// the list: a row opens the profile
		AppRun.click(a, R.id.tv_list);
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_list).getVisibility());
		clickRow(list, 1);
		assertEquals("O2001", ((DriverCompatBean) nextStarted(a, DriverInfoActivity.class).getParcelableExtra("Data")).getUserCode());
	}

	@Test
	public void job18_aFailedPageLoadsOnTheNextPull() {
		// The nine extra drivers make the first page fill the adapter to 12 entries.
		for (int i = 1; i <= 9; i++) server.store().addCarrier("D190" + i, "司机" + i, "D1001");
		NearByDriversActivity a = nearbyWithAFix();
		AppRun.click(a, R.id.tv_list);
		ListView list = list(a, R.id.list_collections);
		waitUntil("the first page", () -> list.getAdapter().getCount() == 12);
		// The failed page must not be lost: the second pull has to end with 司机9 and then the
		// company.
		server.failNext("home/getnearbytransporter");
		pullUp((PullToRefreshListView) a.findViewById(R.id.list_collections));
		waitForToast("系统异常,请稍后再试");
		pullUp((PullToRefreshListView) a.findViewById(R.id.list_collections));
		waitUntil("the second page", () -> rows(list, R.id.tv_driver_name).endsWith("司机9,杭州顺达物流有限公司"));
	}

	// ---- job 45 ----

	@Test
	public void job45_aCarriersComments() {
		// Two comments scoring 4 and 5 give an average of (4+5)/2 = 4.5 and an order count of 2.
		registerAndLogin(server, "13700000045", "pass45");
		commentedOrder(server, "D1001", null, 4, "准时送达");
		commentedOrder(server, "D1001", null, 5, "服务很好");
		DriverInfoActivity info = open(new Intent(RuntimeEnvironment.getApplication(), DriverInfoActivity.class)
				.putExtra("DRIVER_CODE", "D1001").putExtra("IS_DRIVER", true));
		// The wait is until the profile's views can be found, which is only once the profile has
		// loaded.
		waitUntil("the profile", () -> info.findViewById(R.id.tv_comment_number) != null);
		assertEquals("2人评论", text(info, R.id.tv_comment_number));
		assertEquals("4.5", text(info, R.id.tv_score));
		assertEquals("2", text(info, R.id.tv_order_numbers));
		AppRun.click(info, R.id.rl_comments);
		DriverCommentsActivity a = open(nextStarted(info, DriverCommentsActivity.class));
		assertEquals("王建国的评论", text(a, R.id.tv_title));
		ListView list = list(a, R.id.list_comments);
		waitUntil("the comments", () -> list.getAdapter().getCount() > 2);
		// Comments are listed newest first. Each shows its score with one decimal, and the
		// commenter's phone as the name.
		assertEquals("服务很好,准时送达", rows(list, R.id.tv_comment));
		assertEquals("评分:5.0分,评分:4.0分", rows(list, R.id.tv_score));
		assertEquals("13700000045,13700000045", rows(list, R.id.tv_name));
		// Both comments fit on the first page, so pulling for more only shows the toast and leaves
		// the rows unchanged.
		pullUp((PullToRefreshListView) a.findViewById(R.id.list_comments));
		waitForToast("没有更多了");
		assertEquals("服务很好,准时送达", rows(list, R.id.tv_comment));
	}

	@Test
	public void job45_aFailedPageLoadsOnTheNextPull() {
		registerAndLogin(server, "13700000145", "pass45");
		// Eleven comments numbered 1 to 11. Listed newest first, the oldest, 评价1, can only come
		// with the second page.
		for (int i = 1; i <= 11; i++) commentedOrder(server, "D1001", null, 5, "评价" + i);
		DriverCompatBean d = await(DriverCompatBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().getDriverByCode("D1001", "DRIVER", cb));
		DriverCommentsActivity a = open(new Intent(RuntimeEnvironment.getApplication(), DriverCommentsActivity.class).putExtra("DATA", d));
		ListView list = list(a, R.id.list_comments);
		// An adapter count of 12 is the first page loaded.
		waitUntil("the first page", () -> list.getAdapter().getCount() == 12);
		// The next request to comment/getcomments fails, so the first pull toasts an error, and
		// the second pull must fetch that page again.
		server.failNext("comment/getcomments");
		pullUp((PullToRefreshListView) a.findViewById(R.id.list_comments));
		waitForToast("系统异常,请稍后再试");
		pullUp((PullToRefreshListView) a.findViewById(R.id.list_comments));
		waitUntil("the second page", () -> rows(list, R.id.tv_comment).endsWith(",评价1"));
	}

	// ---- jobs 46 and 47 ----

	@Test
	public void job46_favouriteACarrier() {
		// The profile intent is reused three times: as a guest, after logging in, and again after
		// the favourite is saved.
		Intent driver = new Intent(RuntimeEnvironment.getApplication(), DriverInfoActivity.class).putExtra("DRIVER_CODE", "D1001")
				.putExtra("IS_DRIVER", true);
		DriverInfoActivity guest = open(driver);
		waitUntil("the profile", () -> guest.findViewById(R.id.tv_driver_name) != null);
		AppRun.click(guest, R.id.iv_is_like);
		// As a guest, tapping the heart leads to LoginActivity, not to a favourite.
		nextStarted(guest, LoginActivity.class);

		registerAndLogin(server, "13700000046", "pass46");
		DriverInfoActivity a = open(driver);
		waitUntil("the profile", () -> a.findViewById(R.id.tv_driver_name) != null);
		// The logged-in user has no favourite yet, so the heart starts unselected.
		assertTrue(!a.findViewById(R.id.iv_is_like).isSelected());
		AppRun.click(a, R.id.iv_is_like);
		waitForToast("收藏成功");
		// Adding sets COLLECTION_DRIVER in the user's store record. Removing it further down
		// leaves an empty string there.
		assertEquals("D1001", server.store().record("13700000046").get("COLLECTION_DRIVER").getAsString());
		DriverInfoActivity again = open(driver);
		waitUntil("the profile", () -> again.findViewById(R.id.tv_driver_name) != null);
		assertTrue(again.findViewById(R.id.iv_is_like).isSelected());
		AppRun.click(again, R.id.iv_is_like);
		waitForToast("取消收藏");
		assertEquals("", server.store().record("13700000046").get("COLLECTION_DRIVER").getAsString());
		assertTrue(!again.findViewById(R.id.iv_is_like).isSelected());
		// The same profile shown for the office O2001 with IS_DRIVER false saves to
		// COLLECTION_OFFICE instead.
		DriverInfoActivity office = open(new Intent(driver).putExtra("DRIVER_CODE", "O2001").putExtra("IS_DRIVER", false));
		waitUntil("the profile", () -> office.findViewById(R.id.tv_driver_name) != null);
		AppRun.click(office, R.id.iv_is_like);
		waitForToast("收藏成功");
		assertEquals("O2001", server.store().record("13700000046").get("COLLECTION_OFFICE").getAsString());
		// favourited elsewhere meanwhile: the server refuses, the heart turns back
		await(User.class, VolleyCallBack.OBJ, cb -> Api.getInstance().collectionDriver("D1001", null, "ADD", cb));
		// The heart on `again` is still unselected, so this tap asks to add a favourite that
		// already exists. The refusal must leave it unselected.
		AppRun.click(again, R.id.iv_is_like);
		waitForToast("您已经存在同样的信息了，请勿重复操作");
		assertTrue(!again.findViewById(R.id.iv_is_like).isSelected());
	}

	@Test
	public void job47_myFavourites() {
		registerAndLogin(server, "13700000047", "pass47");
		// One office favourite, passing its code twice, and one driver favourite, passing null as
		// the second argument.
		await(User.class, VolleyCallBack.OBJ, cb -> Api.getInstance().collectionDriver("O2001", "O2001", "ADD", cb));
		await(User.class, VolleyCallBack.OBJ, cb -> Api.getInstance().collectionDriver("D1001", null, "ADD", cb));
		MyCollectionsActivity a = Robolectric.buildActivity(MyCollectionsActivity.class).setup().get();
		ListView list = list(a, R.id.list_collections);
		// The wait is on laid-out child views, not the adapter count, because the removal below
		// clicks a real child from getChildAt.
		waitUntil("the favourites", () -> list.getChildCount() > 3);
		assertEquals("杭州顺达物流有限公司,王建国", rows(list, R.id.tv_driver_name));
		clickRow(list, 0);
		assertEquals("O2001", ((DriverCompatBean) nextStarted(a, DriverInfoActivity.class).getParcelableExtra("Data")).getUserCode());
		row(list, 0).findViewById(R.id.tv_contact_by_chat).performClick();
		// The chat screen is opened with the office's code in lower case as its "userId".
		assertEquals("o2001", nextStarted(a, com.garvito.www.hx.activity.ChatActivity.class).getStringExtra("userId"));
		row(list, 1).findViewById(R.id.tv_number).performClick();
		// The phone button starts a dial intent directly, and this reads it from the activity's
		// shadow.
		Intent dial = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13900001001", dial.getAction() + " " + dial.getData());
		// removing asks first
		list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.iv_is_like).performClick();
		// Removing a favourite first shows a confirmation naming the carrier. Its confirm button
		// is found by the tag "positive".
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(Shadows.shadowOf(ask.getWindow().getDecorView()).innerText().contains("将“王建国”移出我的收藏？"));
		ask.getWindow().getDecorView().findViewWithTag("positive").performClick();
		waitForToast("移出成功");
		assertEquals("", server.store().record("13700000047").get("COLLECTION_DRIVER").getAsString());
		// The looper clock is run 500 ms forward before the list is read. After that only the
		// office remains.
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("杭州顺达物流有限公司", rows(list, R.id.tv_driver_name));
	}
}

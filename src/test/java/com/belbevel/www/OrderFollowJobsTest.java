package com.belbevel.www;

import static com.belbevel.www.AppRun.address;
import static com.belbevel.www.AppRun.reply;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.OrderBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.FreightServer;

/** Jobs 19 (my orders), 20 (order detail), 21 (logistics tracking) and 44 (my comments). */
@RunWith(RobolectricTestRunner.class)
public class OrderFollowJobsTest {
	static final String PHONE = "13700000019";
	FreightServer server;
	AddressBean from, to;

	@Before
	public void setUp() {
		server = FreightServer.start();
		AppRun.registerAndLogin(server, PHONE, "abc123");
		from = address("杭州", "张发货", true);
		to = address("上海", "李收货", false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** An order of 12 t from 杭州 to 上海 sent to carrier D1001, as CompletedOrderActivity sends it; its number. */
	String order() {
		return reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().createOrderAndSendMessageToDriver("2030.6.1",
				"12", from, to, "D1001", "160", "WEIGHT", "", "服装", "1800", false, cb)).getData().getOrderId();
	}

	static ListView list(MyOrderListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list_orders)).getRefreshableView();
	}

	@Test
	public void explore() {
		for (int i = 0; i < 3; i++) order();
		MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		final ListView l = list(a);
		waitUntil("rows", () -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 3);
		ShadowLooper.idleMainLooper();
		System.err.println("children " + l.getChildCount() + " headers " + l.getHeaderViewsCount() + " h " + l.getHeight());
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			TextView s = v.findViewById(R.id.tv_order_status);
			System.err.println(i + " " + (s == null ? null : s.getText()));
		}
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			TextView s = v.findViewById(R.id.tv_order_status);
			System.err.println(i + " " + (s == null ? null : s.getText()));
		}
	}
}

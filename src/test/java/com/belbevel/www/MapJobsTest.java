/*
 * Tests the place picker. MapActivity, opened from AddressActivity, locates the device through the
 * shadowed LocationManager, lists the places around the map centre and returns the chosen place to
 * the form. SearchLocationActivity, opened from the map with the current city, looks places up by
 * keyword and recentres the map on the pick. setUp enables the network provider and builds the one
 * fix both tests deliver; titles reads the rows a pull-to-refresh list shows, and listed wraps it
 * in a Callable that waitUntil polls.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.type;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Jobs 40 (picking a place on MapActivity) and 41 (SearchLocationActivity), against the AMap stand-in's places. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	private ShadowLocationManager lm;
	/** The device's network fix: 武林广场, Hangzhou. */
	private final Location fix = new Location(LocationManager.NETWORK_PROVIDER);

	@Before
	public void setUp() {
		lm = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fix.setLatitude(30.2741);
		fix.setLongitude(120.1637);
		fix.setTime(System.currentTimeMillis());
	}

	/** The place names a POI list shows. */
	static List<String> titles(Activity activity, int id) {
		// Header and footer rows are skipped, so only the data rows are read: with one header, no
		// footer and four places the adapter count is 5 and i runs from 1 to 4.
		ListView lv = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		ListAdapter a = lv.getAdapter();
		List<String> t = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++)
			t.add(((TextView) a.getView(i, null, lv).findViewById(R.id.tv_adtitle)).getText().toString());
		return t;
	}

	/**
	 * Compares the whole list in order, so a wait on it ends only when exactly these names are
	 * shown in this order.
	 */
	static Callable<Boolean> listed(final Activity activity, final int id, final String... names) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return titles(activity, id).equals(Arrays.asList(names));
			}
		};
	}

	/**
	 * Like MainFragmentTest.touch, but with x given as well, so the map can be dragged in both
	 * directions.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void mapLocatesListsNearbyPlacesAndReturnsThePickedOne() {
		AddressActivity form = Robolectric.buildActivity(AddressActivity.class, new Intent().putExtra("type", 1)).setup().get();
		click(form, R.id.ll_pick_place);
		Intent pick = nextStarted(form, MapActivity.class);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, pick).setup().get();
		// before the first fix nothing can be chosen or searched
		map.findViewById(R.id.tv_select).performClick();
		map.findViewById(R.id.ll_search).performClick();
		assertTrue(ShadowToast.showedToast("读取定位信息中,请稍等"));
		assertTrue(ShadowToast.showedToast("定位中..请稍等"));

		// Delivering the fix ends the waiting state checked above.
		lm.simulateLocation(fix);
		// located: the places around the fix, of the address categories, nearest first
		waitUntil("the places around the fix", listed(map, R.id.list_addresses, "武林广场", "浙江日报报业集团", "西湖文化广场", "嘉里中心"));

		// dragging the map ~650 m north-east lists the places around the new centre
		View mapView = map.findViewById(R.id.map);
		// The finger moves 652 px left and 1165 px down; moving the map content down-left brings
		// the area to the north-east into the centre.
		touch(mapView, MotionEvent.ACTION_DOWN, 700, 100);
		touch(mapView, MotionEvent.ACTION_MOVE, 400, 700);
		touch(mapView, MotionEvent.ACTION_MOVE, 48, 1265);
		touch(mapView, MotionEvent.ACTION_UP, 48, 1265);
		waitUntil("the places around the new centre", listed(map, R.id.list_addresses, "西湖文化广场", "武林广场", "浙江日报报业集团"));

		// a tap selects a place (the list stays), 确定 returns it to the form
		ListView lv = ((PullToRefreshListView) map.findViewById(R.id.list_addresses)).getRefreshableView();
		// Position 2 counts the list's header row, so the second place, 武林广场, is picked; its data
		// is what the form shows afterwards.
		lv.performItemClick(null, 2, 0);
		// 600 ms of looper time lets delayed work from the tap run before the list is read again.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList("西湖文化广场", "武林广场", "浙江日报报业集团"), titles(map, R.id.list_addresses));
		click(map, R.id.tv_select);
		AddressJobsTest.returnTo(form, pick, map);
		assertEquals("浙江 杭州 拱墅区", text(form, R.id.tv_area));
		assertEquals("武林广场-延安路与体育场路交叉口", text(form, R.id.tv_address));
		Intent place = Shadows.shadowOf(map).getResultIntent();
		// The returned coordinates equal those of the fix to within 1e-6 degrees.
		assertEquals(120.1637, place.getDoubleExtra("LONGITUDE", 0), 1e-6);
		assertEquals(30.2741, place.getDoubleExtra("LATITUDE", 0), 1e-6);
	}

	@Test
	public void searchFindsPlacesOfTheCityAndRecentresTheMap() {
		// Here the fix is already the last known location when the map opens, so no simulated
		// update is needed before the list fills.
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		MapActivity map = open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
		waitUntil("the places around the fix", listed(map, R.id.list_addresses, "武林广场", "浙江日报报业集团", "西湖文化广场", "嘉里中心"));
		click(map, R.id.ll_search);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Intent started = nextStarted(map, SearchLocationActivity.class);
		// The search is limited to the city of the current fix, which is passed as CITY.
		assertEquals("杭州", started.getStringExtra("CITY"));
		SearchLocationActivity search = open(started);

		type(search, R.id.et_search, "没有这个地方");
		waitForToast("无结果");
		// found only in another city: the city is suggested
		type(search, R.id.et_search, "新街口");
		waitForToast("本市无结果,推荐城市:南京市");
		// 宁波日报社 matches too, but lies in another city
		type(search, R.id.et_search, "日报");
		waitUntil("the search results", listed(search, R.id.pull_refresh_list, "浙江日报报业集团"));
		// a keyword with no places then: the earlier rows go
		type(search, R.id.et_search, "没有这个地方");
		waitForToast("无结果");
		assertEquals(0, titles(search, R.id.pull_refresh_list).size());
		type(search, R.id.et_search, "日报");
		waitUntil("the search results", listed(search, R.id.pull_refresh_list, "浙江日报报业集团"));

		((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView().performItemClick(null, 1, 0);
		AddressJobsTest.returnTo(map, started, search);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// Returning from the search recentres the map on the picked place, so the nearby list is
		// rebuilt with that place first.
		waitUntil("the places around the result", listed(map, R.id.list_addresses, "浙江日报报业集团", "武林广场", "西湖文化广场", "嘉里中心"));
	}
}

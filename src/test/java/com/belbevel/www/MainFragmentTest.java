/*
 * Drives the province-and-city picker of MainFragment under Robolectric: it imports the region
 * data into an ActiveAndroid database, waits until cities can be read, attaches the fragment to a
 * bare FragmentActivity and opens the picker dialog from the start-city field. Synthetic touches
 * then turn the province wheel and tap a city row, and the test checks that the city wheel follows
 * the province and that committing writes "province city" back into the field.
 */
package com.belbevel.www;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.belbevel.Util.PCDUtils;
import com.cylelio.www.widget.WheelView;
import com.garvito.www.bean.CityBean;
import com.garvito.www.db.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainFragmentTest {

	/**
	 * Sends one synthetic touch at the view's horizontal centre and the given height; the event is
	 * recycled after dispatch because MotionEvent.obtain takes it from a shared pool.
	 */
	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The text in the middle row of a wheel of five visible rows. */
	private static String middle(WheelView wheel) {
		return ((TextView) wheel.getChildAt(2)).getText().toString();
	}

	@Test
	public void provinceWheelChangesTheCitiesAndCommitShowsTheChoice() throws Exception {
		ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
		// the province data is imported before the form opens, as on any start after the first
		PCDUtils.init(RuntimeEnvironment.getApplication());
		// Polls every 50 ms, for at most 10 s, until the city table has rows so the dialog below
		// finds its data; on timeout the loop just ends and the assertions fail instead.
		long end = System.currentTimeMillis() + 10000;
		while (DBUtils.getInstance().getList(CityBean.class, "", "").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		MainFragment fragment = new MainFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.getView().findViewById(R.id.tv_start_city).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Runs the posted work so both wheels are laid out and filled before their child rows are
		// read.
		ShadowLooper.idleMainLooper();
		WheelView provinces = (WheelView) dialog.findViewById(R.id.id_province);
		WheelView cities = (WheelView) dialog.findViewById(R.id.id_city);
		assertEquals("浙江", middle(provinces));
		assertEquals("杭州", middle(cities));

		// dragging the province wheel up by four rows: 浙江 → 上海 → 北京 → 天津 → 广东
		int row = provinces.getChildAt(0).getHeight();
		// A press at the centre of row 4 followed by a move to the centre of row 0 is a drag of
		// exactly four row heights (with 40 px rows, from 180 to 20), which the wheel turns into
		// four steps.
		touch(provinces, MotionEvent.ACTION_DOWN, 4.5f * row);
		touch(provinces, MotionEvent.ACTION_MOVE, 0.5f * row);
		touch(provinces, MotionEvent.ACTION_UP, 0.5f * row);
		ShadowLooper.idleMainLooper();
		assertEquals("广东", middle(provinces));
		assertEquals("广州", middle(cities));
		assertEquals("深圳", ((TextView) cities.getChildAt(3)).getText().toString());

		// a tap on the row below the middle picks 深圳
		row = cities.getChildAt(0).getHeight();
		touch(cities, MotionEvent.ACTION_DOWN, 3.5f * row);
		touch(cities, MotionEvent.ACTION_UP, 3.5f * row);
		assertEquals("深圳", middle(cities));

		dialog.findViewById(R.id.tv_commit).performClick();
		TextView start = (TextView) fragment.getView().findViewById(R.id.tv_start_city);
		assertEquals("广东 深圳", start.getText().toString());
	}
}

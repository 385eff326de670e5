/*
 * The address list and its form are driven against a fresh stub server for each test, using four
 * helpers. returnTo hands a finished screen's result back to its caller, rows builds a wait
 * condition on the list, row joins a row's texts into one string, and save fills the form and
 * stands in for the map screen's reply. The first test adds, edits and deletes an address from the
 * personal centre. The second opens the list in pick mode from the order form and checks that only
 * the form's city is listed.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrolix.www.api.DBApi;
import com.google.gson.JsonObject;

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

import java.util.concurrent.Callable;

import stubs.server.FreightServer;

/** Jobs 39 (the address book, in view and pick mode) through the app's screens and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

	private FreightServer server;

	@Before
	public void setUp() {
		server = FreightServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Delivers the finished screen's result to the screen that started it. */
	static void returnTo(Activity caller, Intent started, Activity finished) {
		// A result exists only once the screen has finished, so a screen that stayed open fails
		// here rather than with an empty result.
		assertTrue(finished.isFinishing());
		Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
		// Idling runs the caller's handling of the result, such as the list's refresh.
		ShadowLooper.idleMainLooper();
	}

	static Callable<Boolean> rows(final Activity list, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count alone would match an empty list before its first load; the dialog
				// check waits for that load to end.
				return ((ListView) list.findViewById(R.id.list_content)).getAdapter().getCount() == count
						&& !ShadowDialog.getLatestDialog().isShowing();
			}
		};
	}

	/** The texts of a row of the address list: name, mobile, city, address. */
	static String row(Activity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.list_content);
		View v = lv.getAdapter().getView(position, null, lv);
		// The city and the address are joined with no space, so the space in "[杭州市] 武林广场…" comes
		// from the views' own texts.
		return ((TextView) v.findViewById(R.id.tv_address_owner)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_address_mobile)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_city)).getText()
				+ ((TextView) v.findViewById(R.id.tv_address)).getText();
	}

	/** Fills AddressActivity and saves it, the place coming back from the map screen as MapActivity returns it. */
	static String save(AddressActivity form, String name, String city, String address, String toast) {
		type(form, R.id.ed_name, name);
		type(form, R.id.ed_mobile, "13911112222");
		click(form, R.id.ll_pick_place);
		Intent map = nextStarted(form, MapActivity.class);
		// The map's reply is delivered straight to the form; the province, district and
		// coordinates are fixed, and only the city and address change.
		Shadows.shadowOf(form).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("CITY", city)
				.putExtra("PROVINCE", "浙江").putExtra("DISTRIBUTE", "拱墅区").putExtra("ADDRESS", address)
				.putExtra("LONGITUDE", 120.1637).putExtra("LATITUDE", 30.2741));
		assertEquals(address, text(form, R.id.tv_address));
		// Cleared so that the wait sees this save's toast, not an earlier one of the same text.
		ShadowToast.reset();
		click(form, R.id.tv_save);
		waitForToast(toast);
		// The form returns the saved address as "DATA"; its addressId is the key of the server's
		// record.
		return ((com.garvito.www.bean.AddressBean) Shadows.shadowOf(form).getResultIntent().getParcelableExtra("DATA")).addressId;
	}

	@Test
	public void addressBookAddsEditsAndDeletesFromThePersonalCentre() {
		registerAndLogin(server, "13900000039", "abc123");
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class, new Intent().putExtra("user_code",
				DBApi.getInstance().getLoginAccount(RuntimeEnvironment.getApplication()))).setup().get();
		click(person, R.id.rl_recieve_address);
		AddressListActivity list = open(nextStarted(person, AddressListActivity.class));
		assertEquals("收货人地址", text(list, R.id.tv_title));
		// A new account's list starts with no rows.
		waitUntil("the empty list", rows(list, 0));

		// 新增: the form checks the place before saving, then createaddress keeps it and the list shows it
		click(list, R.id.tv_add);
		Intent add = nextStarted(list, AddressActivity.class);
		AddressActivity form = open(add);
		assertEquals("新增收货人地址", text(form, R.id.tv_title));
		type(form, R.id.ed_name, "张三");
		type(form, R.id.ed_mobile, "13911112222");
		click(form, R.id.tv_save);
		// Without a place picked from the map, the save is refused before anything is sent.
		waitForToast("请在地图上选择地址");
		String no = save(form, "张三", "杭州", "武林广场-延安路与体育场路交叉口", "保存成功");
		returnTo(list, add, form);
		assertEquals("张三 13911112222 [杭州市] 武林广场-延安路与体育场路交叉口", row(list, 0));
		JsonObject kept = server.store().record(no);
		assertEquals("2", kept.get("ADDRESS_BOOK_TYPE").getAsString());
		assertEquals("杭州", kept.get("CITY").getAsString());
		assertEquals(30.2741, kept.get("LATITUDE").getAsDouble(), 1e-6);

		// a tap opens the address; updateaddress keeps the change and the row shows it
		((ListView) list.findViewById(R.id.list_content)).performItemClick(null, 0, 0);
		Intent look = nextStarted(list, AddressActivity.class);
		form = open(look);
		assertEquals("张三", text(form, R.id.ed_name));
		// The form holds the same address, so this save changes record no rather than adding one.
		save(form, "李四", "杭州", "杭州大厦-武林广场1号", "保存成功");
		returnTo(list, look, form);
		assertEquals("李四 13911112222 [杭州市] 杭州大厦-武林广场1号", row(list, 0));
		assertEquals("李四", server.store().record(no).get("NAME").getAsString());

		// 删除地址 after confirming: deladdress removes it and the row goes
		((ListView) list.findViewById(R.id.list_content)).performItemClick(null, 0, 0);
		look = nextStarted(list, AddressActivity.class);
		form = open(look);
		click(form, R.id.tv_delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog's positive button is found by its tag "positive".
		confirm.getWindow().getDecorView().findViewWithTag("positive").performClick();
		waitForToast("删除成功");
		returnTo(list, look, form);
		assertEquals(0, ((ListView) list.findViewById(R.id.list_content)).getAdapter().getCount());
		assertNull(server.store().record(no));
	}

	@Test
	public void pickModeListsTheFormCityAndReturnsTheAddress() {
		registerAndLogin(server, "13900000040", "abc123");
		// The order form reads its start and stop cities from "public_path"; the list opened from
		// tv_start shows only 杭州.
		RuntimeEnvironment.getApplication().getSharedPreferences("public_path", 0).edit()
				.putString("START_CITY", "杭州").putString("STOP_CITY", "宁波").commit();
		CreateMarketOrder order = Robolectric.buildActivity(CreateMarketOrder.class).setup().get();
		click(order, R.id.tv_start);
		Intent pick = nextStarted(order, AddressListActivity.class);
		AddressListActivity list = open(pick);
		waitUntil("the empty list", rows(list, 0));

		// added in pick mode: an address of the form's city joins the list, one of another city is kept but not listed
		Intent add;
		// 宁波 is added first and kept on the server, but only the 杭州 address joins the list, so one
		// row is left.
		for (String city : new String[]{"宁波", "杭州"}) {
			click(list, R.id.tv_add);
			add = nextStarted(list, AddressActivity.class);
			AddressActivity form = open(add);
			save(form, "王五" + city, city, city + "的地址", "保存成功");
			returnTo(list, add, form);
		}
		assertEquals(1, ((ListView) list.findViewById(R.id.list_content)).getAdapter().getCount());
		assertEquals("王五杭州 13911112222 [杭州市] 杭州的地址", row(list, 0));

		// opened again, getaddresses filters by the city too; a tap returns the address to the form
		list = open(pick);
		waitUntil("the Hangzhou address", rows(list, 1));
		// In pick mode the row's detail arrow is hidden.
		assertEquals(View.INVISIBLE, ((ListView) list.findViewById(R.id.list_content)).getAdapter()
				.getView(0, null, null).findViewById(R.id.iv_detail).getVisibility());
		((ListView) list.findViewById(R.id.list_content)).performItemClick(null, 0, 0);
		// The list's result goes back to the order form, which shows the picked name.
		returnTo(order, pick, list);
		assertEquals("王五杭州", text(order, R.id.tv_start_name));
	}
}

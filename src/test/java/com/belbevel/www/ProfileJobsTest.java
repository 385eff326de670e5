/*
 * Drives the profile screens end to end under Robolectric against a stub freight server that is
 * started fresh for each test, with one user registered and logged in beforehand. Each test
 * reaches its screen through drawerHeader, which builds the main screen, taps the drawer header
 * and opens whatever that tap started; the target depends on whether a nickname has been saved.
 * The nickname and pickHead helpers replay the name dialog and the gallery-then-crop flow. The
 * tests then check the screen, the server's stored record and the uploaded file bytes, so each
 * save must finish before the store is read.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubs.server.FreightServer;

/** Jobs 42 and 43: the personal centre and editing the profile (nickname, avatar). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Used both to register and as the key for server.store().record, so the two always name the
	 * same user.
	 */
	private static final String PHONE = "13712345678";
	private FreightServer server;

	@Before
	public void setUp() {
		// A new server per test keeps records and uploaded files from one test out of the next;
		// tearDown stops it.
		server = FreightServer.start();
		// Login has to happen before any activity is built, because drawerHeader's target depends
		// on the logged-in user.
		AppRun.registerAndLogin(server, PHONE, "abc123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The drawer header of the main screen, as the user taps it. */
	private static Activity drawerHeader(Class<? extends Activity> expected) {
		// Built through setup so its views and click listeners exist before the tap.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a saved nickname this tap leads to UserEditActivity; once one is saved it leads
		// to PersonActivity, and nextStarted fails on any other class.
		click(main, R.id.home);
		return AppRun.open(nextStarted(main, expected));
	}

	/** Types into the nickname dialog and taps its "确定". */
	private static void nickname(UserEditActivity edit, String name) {
		click(edit, R.id.rl_change_user_name);
		// The latest dialog is the one this tap just opened, so the text and commit clicks below
		// reach the nickname dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.edit)).setText(name);
		dialog.findViewById(R.id.tv_commit).performClick();
	}

	@Test
	public void nicknameDialogAndAName() {
		UserEditActivity edit = (UserEditActivity) drawerHeader(UserEditActivity.class);
		// Entering the edit screen without a nickname first raises the complete-your-profile
		// toast.
		assertEquals("请先完善资料", ShadowToast.getTextOfLatestToast());
		assertEquals("未设置", text(edit, R.id.tv_username));
		// A blank name gets a toast and leaves the dialog open, while the literal "null" below
		// gets another toast and closes the dialog without changing the shown name.
		nickname(edit, "  ");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		nickname(edit, "null");
		assertEquals("非法字符串,请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("未设置", text(edit, R.id.tv_username));
		nickname(edit, "张三");
		assertEquals("张三", text(edit, R.id.tv_username));

		// isFinishing turns true only after the save has been handled, so the server record is
		// read only once it has been written.
		click(edit, R.id.tv_save);
		waitUntil("the name saved", edit::isFinishing);
		assertEquals("张三", server.store().record(PHONE).get("USER_NAME").getAsString());
		// The cached login user is updated too, not only the server record.
		assertEquals("张三", edit.getLoginUser().getNick());
	}

	@Test
	public void personalCentreShowsTheUserAndItsCounters() {
		// Seeds a commented order before any screen opens; the counters below expect one completed
		// order and 15 points from it.
		CarrierJobsTest.commentedOrder(server, "D1001", null, 5, "很好");
		UserEditActivity edit = (UserEditActivity) drawerHeader(UserEditActivity.class);
		// Saving a nickname first makes the drawer header open PersonActivity instead of the edit
		// screen.
		nickname(edit, "张三");
		click(edit, R.id.tv_save);
		waitUntil("the name saved", edit::isFinishing);

		PersonActivity person = (PersonActivity) drawerHeader(PersonActivity.class);
		assertEquals("个人资料", text(person, R.id.te_title));
		assertEquals("张三", text(person, R.id.tv_user_name));
		assertEquals(PHONE, text(person, R.id.tv_mobile));
		// getuserindex is a login-only call: the counters come back only with the session key sent
		waitUntil("the counters", () -> "1".equals(text(person, R.id.tv_completed_orders)));
		assertEquals("0", text(person, R.id.tv_break_orders));
		assertEquals("15", text(person, R.id.tv_integral));

		click(person, R.id.rl_send_address);
		// Both address rows start the same list activity, told apart by this extra; the defaults
		// passed are the opposite of the expected values, so a missing extra fails each check.
		assertTrue(nextStarted(person, AddressListActivity.class).getBooleanExtra("address_type_sender", false));
		click(person, R.id.rl_recieve_address);
		assertFalse(nextStarted(person, AddressListActivity.class).getBooleanExtra("address_type_sender", true));
		click(person, R.id.rl_user_info);
		nextStarted(person, UserEditActivity.class);
		click(person, R.id.rl_my_comments);
		nextStarted(person, MyCommentsActivity.class);
		click(person, R.id.rl_completedorder);
		// The completed-orders row opens the order list with TYPE "Closed" rather than a separate
		// screen.
		assertEquals("Closed", nextStarted(person, MyOrderListActivity.class).getStringExtra("TYPE"));
		click(person, R.id.rl_contact_server);
		// The dial intent has no app component, so it is read straight from the shadow instead of
		// through nextStarted.
		Intent dial = Shadows.shadowOf(person).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0000-0000000", dial.getDataString());
	}

	/** Picks a picture from the gallery and crops it, as the user does; the cropped file. */
	private static File pickHead(UserEditActivity edit) throws Exception {
		click(edit, R.id.rl_change_user_head);
		// The photo options live in a PopupWindow rather than a Dialog, so they are fetched from
		// the application shadow.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_gallery).performClick();
		// Running the main looper for a second lets the work posted by the tap run, after which
		// the popup must be closed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(pop.isShowing());

		Intent pick = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns a gallery content uri; the app must then start a crop for that same uri.
		Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		// the crop screen writes the 400x400 picture where it was asked to
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", out);
		// The result intent is empty: the app has to read the picture from the output file it
		// named itself, not from the result data.
		Shadows.shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		return out;
	}

	@Test
	public void avatarFromThePickedImageIsUploaded() throws Exception {
		UserEditActivity edit = (UserEditActivity) drawerHeader(UserEditActivity.class);
		nickname(edit, "李四");
		File out = pickHead(edit);
		click(edit, R.id.tv_save);
		// Blocks until the success toast; by then the activity must already be finishing.
		waitForToast("保存成功！");
		assertTrue(edit.isFinishing());
		JsonObject user = server.store().record(PHONE);
		String logo = user.get("LOGO").getAsString();
		assertEquals("李四", user.get("USER_NAME").getAsString());
		// The file stored under the LOGO key must match the cropped file byte for byte.
		assertArrayEquals(Files.readAllBytes(out.toPath()), server.store().file(logo));
		assertEquals(logo, edit.getLoginUser().getAvatar());

		// "查看大图" shows it back from the server's photos host
		UserEditActivity again = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		click(again, R.id.rl_change_user_head);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_detail).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent detail = nextStarted(again, ImageDetailActivity.class);
		assertEquals(logo, detail.getStringExtra(ImageDetailActivity.IMAGE_URL));
		ImageDetailActivity image = AppRun.open(detail);
		// The thumbnail is hidden once the full picture is in; a width of 400 matches the picture
		// written in pickHead, so the uploaded file was fetched back and decoded.
		waitUntil("the picture loaded", () -> image.findViewById(R.id.iv_thumbnail).getVisibility() == View.GONE);
		assertEquals(400, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.iv_photo)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void avatarAloneIsUploadedWhenNoNicknameIsSet() throws Exception {
		UserEditActivity edit = (UserEditActivity) drawerHeader(UserEditActivity.class);
		File out = pickHead(edit);
		click(edit, R.id.tv_save);
		waitForToast("保存成功！");
		JsonObject user = server.store().record(PHONE);
		// With no nickname chosen the record keeps an empty USER_NAME, yet the save still succeeds
		// and uploads the avatar.
		assertEquals("", user.get("USER_NAME").getAsString());
		assertArrayEquals(Files.readAllBytes(out.toPath()), server.store().file(user.get("LOGO").getAsString()));
	}
}

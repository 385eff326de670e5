/*
 * The login, register, forgotten-password, change-password and settings screens are driven under
 * Robolectric against a fresh stub server for each test. Fields are filled and buttons pressed
 * through AppRun's helpers, and results are read from toasts, the screens and the server's store.
 * A screen that starts another is followed by taking the intent it started and opening it. Most
 * tests begin from an existing account made with AppRun.register or registerAndLogin, and a
 * password change is proven by logIn, where the old password fails and the new one succeeds.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.type;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.easemob.chat.EMChatManager;
import com.elrolix.www.api.DBApi;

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

import java.util.concurrent.TimeUnit;

import stubs.server.FreightServer;

/** Jobs 3-7: register with an SMS code, log in, forgotten and changed passwords, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * All tests use the same number; each one starts its own server, so registering it again in
	 * another test finds it free.
	 */
	private static final String PHONE = "13912345678";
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
	public void registerWithAnSmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_register);
		RegisterActivity register = AppRun.open(nextStarted(login, RegisterActivity.class));
		click(register, R.id.tv_deal);
		AppRun.open(nextStarted(register, RegistrationActivity.class));
		type(register, R.id.et_phonenum_register, "1391234");
		// The length message is read without waiting, so it is set at once as the number is typed;
		// the free and taken answers below come from the server and need waitUntil.
		assertEquals("手机号码应为11位", text(register, R.id.tv_isPhoneExist));
		type(register, R.id.et_phonenum_register, PHONE);
		waitUntil("the phone is free", () -> "该手机号尚未注册,可以使用".equals(text(register, R.id.tv_isPhoneExist)));

		click(register, R.id.tv_getpasscode);
		waitForToast("短信验证码已经发送,请注意查收");
		// The countdown starts at 59 s; idling 60 s of main-looper time below runs it out, and the
		// button is enabled again.
		assertEquals("重新获取(59s)", text(register, R.id.tv_getpasscode));
		assertFalse(register.findViewById(R.id.tv_getpasscode).isEnabled());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("获取验证码", text(register, R.id.tv_getpasscode));
		assertTrue(register.findViewById(R.id.tv_getpasscode).isEnabled());

		// The store gives the code it issued for this number, which is the only code the server
		// accepts.
		type(register, R.id.et_verifycode, server.store().smsKey(PHONE));
		type(register, R.id.et_password_register, "abc123");
		type(register, R.id.et_password_confirm_register, "abc123");
		((CheckBox) register.findViewById(R.id.cb_hasread_register)).setChecked(true);
		click(register, R.id.tv_reigster);
		waitForToast("注册成功");
		assertTrue(register.isFinishing());
		// A successful registration finishes both the register screen and the login screen that
		// opened it.
		assertTrue(login.isFinishing());
		assertTrue(register.isUserLogin());
		// The chat account is the number with "u" in front: "u13912345678".
		assertEquals("u" + PHONE, EMChatManager.getInstance().getCurrentUser());
		assertEquals(PHONE, register.getLoginUser().getMobilePhone());
		assertEquals(PHONE, server.store().record(PHONE).get("MOBILEPHONE").getAsString());

		// the number is now taken
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.et_phonenum_register, PHONE);
		waitUntil("the phone is taken", () -> "该手机号已注册".equals(text(again, R.id.tv_isPhoneExist)));
	}

	@Test
	public void registerFormChecksInOrder() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row's toast is the first check that fails, so the rows pin the order of the checks:
		// with "abc" and "abd" both short and different, the length message wins, so length is
		// checked before the match.
		String[][] cases = {
				{"", "abc123", "abc123", "验证码不能为空"},
				{"123456", "", "", "密码须为6-16位字母和数字"},
				{"123456", "abc123", "abc124", "两次输入的密码不一致"},
				{"123456", "abc", "abd", "密码须为6-16位字母和数字"},
				{"123456", "abc123", "abc123", "请先阅读并同意用户协议"},
		};
		for (String[] c : cases) {
			type(register, R.id.et_verifycode, c[0]);
			type(register, R.id.et_password_register, c[1]);
			type(register, R.id.et_password_confirm_register, c[2]);
			click(register, R.id.tv_reigster);
			// The toast is read at once, so none of these five cases waits on the server.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// a wrong SMS code is refused by the server
		type(register, R.id.et_phonenum_register, PHONE);
		((CheckBox) register.findViewById(R.id.cb_hasread_register)).setChecked(true);
		// With the number typed and the terms ticked, the last case's fields pass every local
		// check, and "123456" goes to the server, which did not issue it.
		click(register, R.id.tv_reigster);
		waitForToast("短信验证码错误,请重新获取");
		assertEquals(null, server.store().record(PHONE));
	}

	@Test
	public void logInAndTheAccountIsRemembered() {
		AppRun.register(server, PHONE, "abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_username, PHONE);
		type(login, R.id.Ed_password, "abc124");
		click(login, R.id.tv_surechange);
		waitForToast("用户名或密码错误");
		// A wrong password leaves the screen open and nobody logged in.
		assertFalse(login.isFinishing());
		assertFalse(login.isUserLogin());

		((CheckBox) login.findViewById(R.id.ck_login)).setChecked(true);
		type(login, R.id.Ed_password, "abc123");
		click(login, R.id.tv_surechange);
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		assertTrue(login.isUserLogin());
		assertEquals(PHONE, login.getLoginUser().getUserCode());

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PHONE, text(next, R.id.ed_username));
		assertEquals("abc123", text(next, R.id.Ed_password));
		assertTrue(((CheckBox) next.findViewById(R.id.ck_login)).isChecked());
	}

	@Test
	public void loginFormChecks() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_surechange).performClick();
		assertEquals("请输入用户名字", ShadowToast.getTextOfLatestToast());
		// An empty username also starts an animation on its field.
		assertNotNull(login.findViewById(R.id.ed_username).getAnimation());
		type(login, R.id.ed_username, "13912345678");
		click(login, R.id.tv_surechange);
		assertEquals("请输入用户密码", ShadowToast.getTextOfLatestToast());
		// a short number goes no further
		type(login, R.id.ed_username, "1391234");
		type(login, R.id.Ed_password, "abc123");
		click(login, R.id.tv_surechange);
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		// None of the three clicks opened a dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/** Logs in through LoginActivity and waits for its answer. */
	private static void logIn(String phone, String password, String answer) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_username, phone);
		type(login, R.id.Ed_password, password);
		// Earlier toasts are cleared so that the wait sees only the answer to this click.
		ShadowToast.reset();
		click(login, R.id.tv_surechange);
		waitForToast(answer);
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() {
		AppRun.registerAndLogin(server, PHONE, "abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgetps_login);
		ForgetPassActivity forget = AppRun.open(nextStarted(login, ForgetPassActivity.class));
		// The screen opens with the logged-in number already typed.
		assertEquals(PHONE, text(forget, R.id.ed_username));

		// the code button's own checks, then the form's empty code and mismatch
		type(forget, R.id.ed_username, "");
		// text_title is the button that asks for the SMS code; it checks the number itself, and
		// the ten-digit one is refused.
		click(forget, R.id.text_title);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.ed_username, "1391234567");
		click(forget, R.id.text_title);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.ed_username, PHONE);
		click(forget, R.id.tv_commit);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// In this form edit_new_password takes the SMS code ("000000" here, the server's code
		// later), while edit_makesure_new_password and ed_surepassword hold the new password and
		// its repeat.
		type(forget, R.id.edit_new_password, "000000");
		type(forget, R.id.edit_makesure_new_password, "xyz789");
		type(forget, R.id.ed_surepassword, "xyz788");
		click(forget, R.id.tv_commit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		click(forget, R.id.text_title);
		waitForToast("短信验证码已经发送,请注意查收");
		assertEquals("重新获取(59s)", text(forget, R.id.text_title));
		type(forget, R.id.ed_surepassword, "xyz789");
		click(forget, R.id.tv_commit);
		// With the repeat fixed, the code "000000" reaches the server, which refuses it.
		waitForToast("短信验证码错误,请重新获取");
		type(forget, R.id.edit_new_password, server.store().smsKey(PHONE));
		click(forget, R.id.tv_commit);
		waitForToast("修改成功！");
		assertTrue(forget.isFinishing());

		// The old password no longer works and the new one does.
		logIn(PHONE, "abc123", "用户名或密码错误");
		logIn(PHONE, "xyz789", "登录成功");
	}

	@Test
	public void passwordIsChangedFromTheProfile() {
		AppRun.registerAndLogin(server, PHONE, "abc123");
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		click(edit, R.id.rl_change_password);
		ChangePsaawordActivity change = AppRun.open(nextStarted(edit, ChangePsaawordActivity.class));
		// As at registration, each row's toast is the first failing check: old password, new
		// password empty, length, then match.
		String[][] cases = {
				{"", "xyz789", "xyz789", "请输入原密码"},
				{"abc123", "", "", "密码不能为空"},
				{"abc123", "xyz", "xyz", "密码须为6-16位字母和数字"},
				{"abc123", "xyz789", "xyz788", "两次输入的密码不一致"},
		};
		for (String[] c : cases) {
			type(change, R.id.ed_old_password, c[0]);
			type(change, R.id.ed_new_password, c[1]);
			type(change, R.id.ed_sure_password, c[2]);
			click(change, R.id.tv_commit);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The new password is still "xyz789" from the last row; only the repeat is fixed, and the
		// wrong old password is refused by the server.
		type(change, R.id.ed_old_password, "abc124");
		type(change, R.id.ed_sure_password, "xyz789");
		click(change, R.id.tv_commit);
		waitForToast("用户名或密码错误");
		type(change, R.id.ed_old_password, "abc123");
		click(change, R.id.tv_commit);
		waitForToast("修改成功！");
		assertTrue(change.isFinishing());

		logIn(PHONE, "abc123", "用户名或密码错误");
		logIn(PHONE, "xyz789", "登录成功");
	}

	@Test
	public void logOutFromTheSettings() {
		AppRun.registerAndLogin(server, PHONE, "abc123");
		// An order message is recorded so that the test can see logout clear it.
		DBApi.getInstance().onNewOrderMsgRecieve(RuntimeEnvironment.getApplication());
		// The personal screen is open so that logout can be seen to finish it as well.
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class,
				new Intent().putExtra(PersonActivity.USER_CODE, PHONE)).setup().get();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_surechange).getVisibility());
		click(settings, R.id.tv_surechange);
		// The latest dialog is the progress dialog that logout shows.
		assertEquals("正在退出...", Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(person.isFinishing());
		assertTrue(settings.isFinishing());
		assertFalse(settings.isUserLogin());
		assertFalse(DBApi.getInstance().hasOrderMsg(settings));

		// Logout starts MainActivity; once logged out, home leads to the login screen, and the
		// settings screen hides its logout button.
		MainActivity main = AppRun.open(nextStarted(settings, MainActivity.class));
		click(main, R.id.home);
		nextStarted(main, LoginActivity.class);
		assertEquals(View.GONE, Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(R.id.tv_surechange).getVisibility());
	}
}

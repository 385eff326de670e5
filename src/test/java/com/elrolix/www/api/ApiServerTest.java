/*
 * Runs the app's Api calls against a FreightServer started once for the class and stopped after
 * it. call sends one request with a VolleyCallBack that stores the parsed result, then idles the
 * Robolectric main looper until the callback has run or 15 seconds pass. The single test takes one
 * account through phone check, SMS code, registration, login and user lookup. Later steps depend
 * on earlier ones: registration needs the SMS key read from the server's store, and the user
 * lookup needs the verify key saved after login.
 */
package com.elrolix.www.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.LoginAndRegisterBean;
import com.garvito.www.hx.User;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.FreightServer;

/** The app's own Api calls reach the server replacement through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
	private static final int OK = JsonUtils.Result.OK, FAIL = JsonUtils.Result.FAIL;
	private static FreightServer server;

	/**
	 * Lets each step pass a lambda that hands the prepared callback to one Api method.
	 */
	interface Request<T> {
		void send(VolleyCallBack<T> callBack);
	}

	@BeforeClass
	public static void startServer() {
		server = FreightServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Sends a request through Api and idles the main looper until its callback has run. */
	private static <T> JsonUtils.Result<T> call(Class<T> type, int mode, Request<T> request) throws InterruptedException {
		// The callback runs on the main looper, so the result comes back through an
		// AtomicReference; null means no reply yet.
		final AtomicReference<JsonUtils.Result<T>> got = new AtomicReference<>();
		// The type and mode given here, OBJ or EMP in these tests, select how the callback parses
		// the reply.
		request.send(new VolleyCallBack<T>(type, mode) {
			@Override
			public void onCallBack(JsonUtils.Result<T> data) {
				got.set(data);
			}
		});
		// Posted callbacks run only when the main looper is idled, so the loop idles it every 10
		// ms until the reference is set or 15 seconds have passed.
		for (long end = System.currentTimeMillis() + 15000; got.get() == null && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// A timeout leaves the reference null and fails here with a clear message.
		assertNotNull("no reply from the server", got.get());
		return got.get();
	}

	@Test
	public void registersLogsInAndReadsBackTheUser() throws Exception {
		final Api api = Api.getInstance();
		final String phone = "13812345678";
		// Before registration the number is unknown and the existence check gives FAIL; after
		// registration the same call gives OK.
		assertEquals(FAIL, call(Void.class, VolleyCallBack.EMP, cb -> api.isPhoneNumExist(phone, cb)).errorCode);
		assertEquals(OK, call(Void.class, VolleyCallBack.EMP, cb -> api.getMsgCheckCode(phone, cb)).errorCode);
		// The SMS key is read from the server's store, since no text message reaches the test.
		final String sms = server.store().smsKey(phone);

		// The wrong key is picked to differ from the real one: 111111 if the real key is 000000,
		// otherwise 000000.
		JsonUtils.Result<LoginAndRegisterBean> wrongKey = call(LoginAndRegisterBean.class, VolleyCallBack.OBJ,
				cb -> api.registeNewUser(phone, "secret1", "000000".equals(sms) ? "111111" : "000000", "", "杭州", "西湖路1号", "", 120.15, 30.27, cb));
		assertEquals(FAIL, wrongKey.errorCode);
		JsonUtils.Result<LoginAndRegisterBean> reg = call(LoginAndRegisterBean.class, VolleyCallBack.OBJ,
				cb -> api.registeNewUser(phone, "secret1", sms, "", "杭州", "西湖路1号", "", 120.15, 30.27, cb));
		// errorMsg is the assertion message, so a failed registration shows the server's reason.
		assertEquals(reg.errorMsg, OK, reg.errorCode);
		assertEquals(phone, reg.getData().getUserCode());
		assertEquals(OK, call(Void.class, VolleyCallBack.EMP, cb -> api.isPhoneNumExist(phone, cb)).errorCode);

		JsonUtils.Result<LoginAndRegisterBean> bad = call(LoginAndRegisterBean.class, VolleyCallBack.OBJ, cb -> api.login(phone, "secret2", cb));
		assertEquals(FAIL, bad.errorCode);
		// A wrong password maps to the user text for the verify-check failure code.
		assertEquals("用户名或密码错误", bad.errorMsg);
		JsonUtils.Result<LoginAndRegisterBean> login = call(LoginAndRegisterBean.class, VolleyCallBack.OBJ, cb -> api.login(phone, "secret1", cb));
		assertEquals(OK, login.errorCode);
		// The verify key from login is saved in DBApi so that the following getUserByUserCode
		// request goes out as the logged-in user.
		DBApi.getInstance().saveVerifyKey(RuntimeEnvironment.getApplication(), login.getData().getVerifykey());

		JsonUtils.Result<User> user = call(User.class, VolleyCallBack.OBJ, cb -> api.getUserByUserCode(phone, cb));
		assertEquals(user.errorMsg, OK, user.errorCode);
		assertEquals(phone, user.getData().getUserCode());
		assertEquals(phone, user.getData().getMobilePhone());
		// Registration sent an empty nickname, which comes back as "".
		assertEquals("", user.getData().getNick());
		assertNotNull(user.getData().getUsername());
	}
}

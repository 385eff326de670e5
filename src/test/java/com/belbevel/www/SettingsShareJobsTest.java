/*
 * Drives the settings, update-check, about and share screens under Robolectric against a stub
 * freight server started for each test. Settings toggles are checked through DBApi and shared
 * preferences, and their effect on order notifications by pushing a chat command through
 * orderEvent, then reading the shadow notification manager and vibrator. The update test publishes
 * versions on the server and follows the dialog, the download and the saved file. The share test
 * reads the request kept in WXAPIFactory's static lastReq and replays WeChat's answers into
 * WXEntryActivity; since that static state outlives a test, the test resets it itself.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.driverOrder;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.registerAndLogin;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.TextView;

import com.belbevel.Util.SharePreferenceUtils;
import com.belbevel.www.wxapi.WXEntryActivity;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.elrolix.www.api.DBApi;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.server.FreightServer;

/** Jobs 48 and 49: settings (toggles, update check, about us) and sharing to WeChat Moments. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShareJobsTest {
	private FreightServer server;
	/**
	 * The one context used for every service lookup and preference read in these tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = FreightServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The chat service's order command for that order (job 13's path). */
	private void orderEvent(String no) {
		// A received command message with action "order" carrying the order number, as the chat
		// service would deliver it.
		EMMessage cmd = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		cmd.addBody(new CmdMessageBody("order"));
		cmd.setAttribute("ORDER_CODE", no);
		// Clears the pending order-message flag first, so the poll below passes only once this
		// delivery has been handled, not on a flag left by an earlier event.
		DBApi.getInstance().onOrderMsgRead(app);
		EMChatManager.getInstance().deliverMessage(cmd);
		waitUntil("the order event", () -> DBApi.getInstance().hasOrderMsg(app));
	}

	@Test
	public void job48_togglesAreKeptAndPushAndVibrateGovernOrderNotifications() {
		registerAndLogin(server, "13800005101", "123456");
		String no = driverOrder("D1001");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// all four off (each on by default)
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each tap flips one row from its default on to off; their order does not matter.
		for (int row : new int[] { R.id.rl_push_switch, R.id.rl_vibrator_switch, R.id.rl_voice_switch, R.id.rl_location_swith }) {
			click(s, row);
		}
		orderEvent(no);
		// With push off, an order event posts no notification.
		assertTrue(Shadows.shadowOf(nm).getAllNotifications().isEmpty());

		// reopened, the settings show what was kept: each tap turns one back on
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.rl_push_switch);
		assertTrue(DBApi.getInstance().isPushable(app));
		orderEvent(no);
		assertEquals("您有一条新的订单消息", Shadows.shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		// Push is on but vibrate is still off: the notification appears with no vibration pattern.
		assertNull(Shadows.shadowOf(vibrator).getPattern());
		click(s, R.id.rl_vibrator_switch);
		orderEvent(no);
		// After vibrate is on, the next event vibrates with this pattern: per Android's Vibrator,
		// a 0 ms wait, 180 ms on, 80 ms off, 120 ms on.
		assertArrayEquals(new long[] { 0, 180, 80, 120 }, Shadows.shadowOf(vibrator).getPattern());
		click(s, R.id.rl_voice_switch);
		// The voice toggle is only checked in preferences; the default false means a pass proves
		// true was written.
		assertTrue(SharePreferenceUtils.getInstance().readBooleanPreference(app, "public_path", "APP_NEED_VOICE", false));
		click(s, R.id.rl_location_swith);
		assertTrue(DBApi.getInstance().isAutoGetLocation(app));
		// A second tap turns location off again, so that row toggles in both directions.
		click(s, R.id.rl_location_swith);
		assertFalse(DBApi.getInstance().isAutoGetLocation(app));
	}

	@Test
	public void job48_checkUpdateAndAboutUs() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The first click starts a check and shows the checking label; a second click while it
		// runs only toasts a wait message instead of starting another check.
		s.findViewById(R.id.rl_check_update).performClick();
		assertEquals("正在检测中...", text(s, R.id.tv_version_name));
		s.findViewById(R.id.rl_check_update).performClick();
		assertEquals("正在检测，请稍等片刻！", ShadowToast.getTextOfLatestToast());
		waitForToast("已经是最新版本，不需要更新！");
		assertEquals("当前版本1.0", text(s, R.id.tv_version_name));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the check is refused at once; the original network is put back so
		// the later steps reach the server.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		click(s, R.id.rl_check_update);
		assertEquals("当前网络不可用！", ShadowToast.getTextOfLatestToast());
		Shadows.shadowOf(cm).setActiveNetworkInfo(network);

		// a newer version: its dialog, then the download in the background
		byte[] apk = "new apk".getBytes("UTF-8");
		// Notes use "##" as separator: the first part becomes the intro and each later part a
		// numbered update item, so "更快的下单##修复已知问题" renders as the intro plus "1.修复已知问题".
		server.store().publishVersion(2, "2.0", "更快的下单##修复已知问题", 0, apk);
		click(s, R.id.rl_check_update);
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到2.0", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertEquals("版本简介:\n更快的下单\n\n更新:\n1.修复已知问题\n",
				((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// Confirming starts the download in the background; the toast marks its end.
		dialog.findViewById(R.id.tv_commit).performClick();
		waitForToast("下载完成，点击通知栏更新！");
		// The download is saved at this fixed path under external storage, holding exactly the
		// published bytes.
		File file = new File(Environment.getExternalStorageDirectory(), "Download/AppStone.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// the download done, "检查更新" checks again
		assertEquals("当前版本1.0", text(s, R.id.tv_version_name));
		click(s, R.id.rl_check_update);
		assertEquals("正在检测中...", text(s, R.id.tv_version_name));
		// Compared by identity, so only a newly shown update dialog ends the wait, proving a
		// second check ran after the download.
		waitUntil("the update dialog again", () -> ShadowDialog.getLatestDialog() != dialog);

		// about us → version introduction and contact us
		click(s, R.id.rl_about_us);
		AboutUsActivity about = open(nextStarted(s, AboutUsActivity.class));
		click(about, R.id.ll_versionIntro);
		VersionIntroduceActivity version = open(nextStarted(about, VersionIntroduceActivity.class));
		// The version screen shows the same 1.0 as the settings label.
		assertEquals("当前版本：1.0", text(version, R.id.tv_version));
		click(about, R.id.ll_contact_us);
		ContactUsActivity contact = open(nextStarted(about, ContactUsActivity.class));
		click(contact, R.id.ll_service_phone);
		// The service phone row starts a dial intent, not an app screen.
		assertEquals(Intent.ACTION_DIAL, Shadows.shadowOf(contact).getNextStartedActivity().getAction());
	}

	/** WXEntryActivity as WeChat starts it with its answer. */
	private WXEntryActivity answer(BaseResp resp, int errCode) {
		// errCode is set before toBundle so it travels in the extras.
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		// WXEntryActivity reads the response from the starting intent's extras during setup, as
		// when WeChat calls back.
		return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
	}

	@Test
	public void job49_shareToWeChatMoments() {
		// Cleared so the cast below reads only the request made by this click.
		WXAPIFactory.lastReq = null;
		AppShareActivity share = Robolectric.buildActivity(AppShareActivity.class).setup().get();
		click(share, R.id.weixin_friend);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// WXSceneTimeline is the Moments scene, not a one-to-one chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("示例平台_管理驱动营销，做最专业的石材互联网商业圈", req.message.title);
		assertEquals("http://appapi.example-shop.example/home/magazine", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		// The transaction id carries a "web" prefix for a webpage share.
		assertTrue(req.transaction.startsWith("web"));

		// WeChat missing
		WXAPIFactory.installed = false;
		WXAPIFactory.lastReq = null;
		try {
			click(share, R.id.weixin_friend);
		} finally {
			// Restored in finally so a failing click cannot leave WeChat marked missing for later
			// tests.
			WXAPIFactory.installed = true;
		}
		assertEquals("未安装微信或者不是最新的微信版本，请更新微信后重试！", ShadowToast.getTextOfLatestToast());
		// When WeChat is missing no request is sent at all, only the toast.
		assertNull(WXAPIFactory.lastReq);

		// WeChat's answers
		String[] toasts = { "操作成功", "操作已取消", "请求被拒绝或发送失败", "请求被拒绝或发送失败", "未知错误" };
		// Parallel to toasts: auth denied and send failed share one message, and 7, outside the
		// codes checked here, falls to the unknown-error text; each share answer also closes the
		// entry screen.
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
				BaseResp.ErrCode.ERR_SENT_FAILED, 7 };
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity entry = answer(new SendMessageToWX.Resp(), codes[i]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
		int shown = ShadowToast.shownToastCount();
		// A login (SendAuth) answer, even with ERR_OK, neither finishes the screen nor adds a
		// toast, so only share answers are acted on here.
		assertFalse(answer(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK).isFinishing());
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}

/*
 * Follows the app from its launcher start: the splash screen, its version check against a stub
 * freight server, the first-run guide, the APK download with its progress dialog, and the forced
 * logout when another login replaces the session key. launch builds the splash, afterSplash waits
 * until the splash has started its next screen and finished, and updateDialog waits for the
 * version dialog and checks its title. The guide is reached only on the first launch within a
 * test, so later launches in the same test expect MainActivity. A fresh server per test gives each
 * test its own published versions and files.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.waitUntil;
import static com.belbevel.www.AppRun.waitWithClock;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylelio.dialog.MaterialDialog;
import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.garvito.www.bean.LoginAndRegisterBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import stubs.server.FreightServer;

/** Jobs 1 (splash and update check), 2 (the first-run guide) and 8 (forced logout on a session conflict). */
@RunWith(RobolectricTestRunner.class)
public class StartAndSessionJobsTest {
    /**
     * Two "##" separators: intro "更快更稳", then items "1.新增拼单" and "2.修复定位", as the first test's
     * content check shows.
     */
    private static final String REMARK = "更快更稳##新增拼单##修复定位";
    private FreightServer server;

    @Before
    public void setUp() {
        server = FreightServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the app as the launcher does. */
    private static WelcomeActivity launch() {
        // Started with the launcher's MAIN action and category, as the launcher does.
        return Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** The screen the splash opens, once its timers and the update check have run. */
    private static Intent afterSplash(final Activity splash) {
        // peek does not consume the intent, so getNextStartedActivity below returns the same one;
        // the splash must also have finished itself.
        waitWithClock("the splash to go on", () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    private static Dialog updateDialog(String title) {
        // Any dialog ends the wait, so a caller that could still see an older dialog resets
        // ShadowDialog first.
        waitWithClock("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        return dialog;
    }

    @Test
    public void firstRunShowsTheGuideThenMainAndLaterRunsGoStraightToMainOrOfferTheUpdate() {
        // the server's version is the app's own: nothing is offered, the first run goes to the guide
        Intent next = afterSplash(launch());
        // The server's version equals the app's own, so no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = AppRun.open(next);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last of the three pages without animation; idling then lets the pager
        // create that page's fragment.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this fetches the third page's fragment.
        View start = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_guide + ":2")
                .getView().findViewById(R.id.ib_fragment_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        MainActivity main = AppRun.open(nextStarted(guide, MainActivity.class));
        // The guide finishes itself, so back from main does not return to it.
        assertTrue(guide.isFinishing());
        assertEquals("查找车辆", text(main, R.id.tv_search));

        // a later run goes straight to the main screen
        assertEquals(MainActivity.class.getName(), afterSplash(launch()).getComponent().getClassName());

        // a newer version on the server: the dialog; "取消" goes on to the main screen
        server.store().publishVersion(2, "1.1", REMARK, 0, new byte[] {1, 2, 3});
        WelcomeActivity splash = launch();
        Dialog dialog = updateDialog("检测到1.1");
        assertEquals("版本简介:\n更快更稳\n\n更新:\n1.新增拼单\n2.修复定位\n",
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling the dialog still lets the splash go on to the main screen.
        assertEquals(MainActivity.class.getName(), afterSplash(splash).getComponent().getClassName());

        // notes with no "##" are offered as they are; a failed check goes on to the main screen
        server.failNext("home/getversions");
        assertEquals(MainActivity.class.getName(), afterSplash(launch()).getComponent().getClassName());
        server.store().publishVersion(2, "1.1", "修复定位", 0, new byte[] {1, 2, 3});
        // Cleared so updateDialog cannot pick up the dialog from the earlier launch.
        ShadowDialog.reset();
        launch();
        // Notes without "##" are shown unchanged, with no intro or numbering.
        assertEquals("修复定位", ((TextView) updateDialog("检测到1.1").findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aFailedUpdateCheckGoesOnOnce() {
        server.stop(); // the update check meets a network error, a second after the splash opens
        WelcomeActivity splash = launch();
        // Half a second on the main looper plus 700 ms on the system clock passes the one-second
        // mark when the check fails.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(700));
        // Polls DBApi until readIsFirst reports true for the splash, after the failed check has
        // been handled.
        waitUntil("the failed check", () -> DBApi.getInstance().readIsFirst(splash));
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        nextStarted(splash, GuideActivity.class);
        // After three more seconds exactly one screen, the guide, has started; nothing further is
        // queued, so the failure and the timer do not both move on.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        // Restarted so that tearDown's stop has a running server.
        server = FreightServer.start();
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndOpensTheInstallerAfterAFailedTry() throws Exception {
        // the version is published before its file is there: the first download fails
        server.store().publishVersion(3, "1.2", REMARK, 0, null);
        final WelcomeActivity splash = launch();
        updateDialog("检测到1.2").findViewById(R.id.tv_commit).performClick();
        // The latest dialog after confirming is the download progress dialog, which the rest of
        // the test keeps using.
        Dialog progress = ShadowDialog.getLatestDialog();
        final TextView commit = (TextView) progress.findViewById(R.id.tv_commit);
        AppRun.waitForToast("当前网络不稳定,请网络稍好后继续下载!");
        // After the failure the buttons read resume-download and not-now.
        assertEquals("继续下载", commit.getText().toString());
        assertEquals("暂不更新", ((TextView) progress.findViewById(R.id.tv_cancel)).getText().toString());

        // the file is there now: "继续下载" fetches it, the bar runs to 100 %, and "立即更新" opens the installer
        byte[] apk = new byte[200000];
        // Seeded so the bytes are the same on each run.
        new java.util.Random(7).nextBytes(apk);
        server.store().publishVersion(3, "1.2", REMARK, 0, apk);
        commit.performClick();
        // The button is relabelled install-now as soon as the download restarts.
        assertEquals("立即更新", commit.getText().toString());
        final View bar = progress.findViewById(R.id.numberbar1);
        // The bar's private mProgress field is read by reflection and must reach 100.
        waitUntil("the download", () -> (Integer) ReflectionHelpers.getField(bar, "mProgress") == 100);
        waitUntil("the installer", () -> {
            // Clicks again on each poll until some activity has started, so the test does not
            // depend on the moment the file is complete.
            commit.performClick();
            return Shadows.shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent install = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the saved file, which must hold exactly the published
        // bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The progress dialog stays open while the installer is started.
        assertTrue(progress.isShowing());
    }

    @Test
    public void aLoginElsewhereEndsTheSessionWithTheConflictDialogAndMainReopensAsGuest() {
        final String phone = "13700000008";
        AppRun.registerAndLogin(server, phone, "abc123");
        // The controller is kept so the conflict intent can later be delivered to this same main
        // instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(phone, text(main, R.id.tv_usermobile));

        // the same account logs in on another phone: this phone's session key is no longer valid
        AppRun.reply(LoginAndRegisterBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().login(phone, "abc123", cb));

        // the user opens the orders; the server answers U_NOT_LOGIN and the app reopens the main screen
        click(main, R.id.tv_my_order);
        Activity orders = AppRun.open(nextStarted(main, MyOrderListActivity.class));
        // The orders screen starts main itself, so the wait watches the application's start queue.
        waitUntil("the conflict", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent conflict = nextStarted(orders, MainActivity.class);
        assertTrue(conflict.getBooleanExtra("conflict", false));
        // newIntent hands the conflict intent to the existing main screen, which then shows the
        // conflict dialog.
        controller.newIntent(conflict);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog);
        // The message is searched across every TextView in the dialog, since no single view id is
        // checked.
        assertTrue(textsOf(dialog).contains("您的账号已经在另外一台移动设备上登录"));
        // The main screen already counts the user as logged out while the dialog is up.
        assertFalse(main.isUserLogin());
        // back does not dismiss it
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // The dialog's confirm button is found by its "positive" tag.
        dialog.getWindow().getDecorView().findViewWithTag("positive").performClick();
        assertFalse(dialog.isShowing());
        // Confirming closes the orders screen and opens a fresh main screen as guest, with the
        // conflict flag cleared.
        assertTrue(orders.isFinishing());
        MainActivity guest = AppRun.open(nextStarted(main, MainActivity.class));
        assertEquals("游客", text(guest, R.id.tv_username));
        assertEquals("未登录", text(guest, R.id.tv_usermobile));
        assertFalse(DBApi.getInstance().isConflict(guest));
    }

    /**
     * Breadth-first walk from the decor view that appends each TextView's text plus a newline; a
     * tree with no TextView gives an empty string, and callers only use contains, so the order
     * does not matter.
     */
    private static String textsOf(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<View>();
        todo.add(dialog.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return sb.toString();
    }
}

/*
 * Exercises MainActivity under Robolectric against a FreightServer that is started before and
 * stopped after each test. The tests cover the drawer header and items for a guest and for a
 * logged-in user, the "更多" popup, what back does, the chat-message dot, and the route form that
 * launches ChooseDriverActivity. AppRun helpers do the clicks, typing and waiting. opens and more
 * wrap the repeated click-then-check steps, while route and spin drive the picker dialog through
 * WheelView.setCurrentItem rather than touches.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.type;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static com.belbevel.www.AppRun.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylelio.www.widget.WheelView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elrolix.www.api.Api;
import com.garvito.www.bean.CityBean;
import com.garvito.www.db.DBUtils;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import stubs.server.FreightServer;

/** Jobs 9 (main screen and drawer) and 10 (plan a shipment with the main form). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private FreightServer server;

    @Before
    public void setUp() {
        server = FreightServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the view with this id, then asserts that the next started activity is the given
     * screen.
     */
    private static void opens(MainActivity main, int id, Class<? extends android.app.Activity> screen) {
        click(main, id);
        nextStarted(main, screen);
    }

    /** The "更多" popup, opened from the action bar. */
    private static View more(MainActivity main) {
        click(main, R.id.iv_more);
        // The popup comes from the application shadow's latest PopupWindow, so this must run right
        // after the click that shows it.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    @Test
    public void aGuestSeesTheGuestHeaderLoginOnlyItemsAskForLoginAndBackAsksTwice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("游客", text(main, R.id.tv_username));
        assertEquals("未登录", text(main, R.id.tv_usermobile));
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        final View menu = main.findViewById(R.id.drawer_menu);
        click(main, R.id.ib_drawer);
        // Robolectric draws no frames: the drawer's slide is stepped here as each frame's draw would
        waitWithClock("the drawer to open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(menu);
        });
        // For a guest, each login-only drawer item opens LoginActivity instead of its own screen,
        // while the area list and settings below open directly.
        for (int id : new int[] {R.id.home, R.id.tv_my_order, R.id.tv_my_market_order, R.id.tv_my_pause,
                R.id.tv_my_orders, R.id.tv_msg_center, R.id.tv_collections}) {
            opens(main, id, LoginActivity.class);
        }
        opens(main, R.id.tv_my_orders_areas, MergerOrderAreaActivity.class);
        opens(main, R.id.tv_setting, SettingActivity.class);
        // The drawer has closed after the screens were started; its slide is stepped until the
        // menu is off screen, before the popup is used.
        waitWithClock("the drawer to close", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(menu);
        });

        more(main).findViewById(R.id.popu_msg_center).performClick();
        nextStarted(main, LoginActivity.class);
        // The goods name typed into the form is carried into the nearby-drivers intent, as the
        // extras checked below show.
        type(main, R.id.ed_goods_name, "家具");
        more(main).findViewById(R.id.popu_nearby_driver).performClick();
        Intent drivers = nextStarted(main, NearByDriversActivity.class);
        assertTrue(drivers.getBooleanExtra("IS_DRIVER", false));
        assertEquals("家具", drivers.getStringExtra("goods_name"));
        more(main).findViewById(R.id.popu_nearby_company).performClick();
        // The company entry opens the same screen with IS_DRIVER false; the default true passed to
        // getBooleanExtra makes a missing extra fail the check.
        assertFalse(nextStarted(main, NearByDriversActivity.class).getBooleanExtra("IS_DRIVER", true));

        // back: a guest is asked to press again; after 3 s the question starts over
        main.onBackPressed();
        assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // Advancing the main looper clock by 3.1 s passes the 3 s window, so the second press
        // shows the prompt again (one more toast) rather than exiting.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aUserSeesTheProfileInTheHeaderTheDrawerOpensEachScreenAndTheChatDotShows() throws Exception {
        final String phone = "13700000019";
        // After registering and logging in, the activity built next shows the phone number and an
        // unset nick in the header.
        AppRun.registerAndLogin(server, phone, "abc123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("未设置", text(main, R.id.tv_username));
        assertEquals(phone, text(main, R.id.tv_usermobile));
        click(main, R.id.home);
        // With no nick yet, the header tap asks to complete the profile and opens UserEditActivity
        // rather than PersonActivity.
        waitForToast("请先完善资料");
        nextStarted(main, UserEditActivity.class);

        // the nick and avatar are saved on the server (as UserEditActivity uploads them); the user logs in again
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // A blank 64x64 PNG in a temp file serves as the uploaded avatar.
        File png = File.createTempFile("head", ".png");
        javax.imageio.ImageIO.write(image, "png", png);
        Api.getInstance().updateUserImageUrl("李明", "http://app-server.example/apis/users/uploadportrait", png.getPath(), "file");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_username, phone);
        type(login, R.id.Ed_password, "abc123");
        click(login, R.id.tv_surechange);
        waitForToast("登录成功");
        // The header is checked only after the new login and a pause/resume of the activity, which
        // refill it with the new nick.
        controller.pause().resume();
        assertEquals("李明", text(main, R.id.tv_username));
        final ImageView head = main.findViewById(R.id.iv_userhead);
        // The avatar loads asynchronously, so the wait ends once the image view holds a drawable
        // that was not created from the default head resource.
        waitUntil("the avatar", () -> head.getDrawable() != null
                && Shadows.shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.main_menu_default_head);
        click(main, R.id.home);
        // Once the nick is set, the header opens PersonActivity with the phone number as
        // user_code.
        assertEquals(phone, nextStarted(main, PersonActivity.class).getStringExtra("user_code"));

        opens(main, R.id.tv_my_order, MyOrderListActivity.class);
        opens(main, R.id.tv_my_pause, MyOrderListActivity.class);
        opens(main, R.id.tv_my_market_order, LogisticsMarketActivity.class);
        opens(main, R.id.tv_my_orders, MyAttempterOrderActivity.class);
        opens(main, R.id.tv_my_orders_areas, MergerOrderAreaActivity.class);
        opens(main, R.id.tv_msg_center, ChatHistoryActivity.class);
        opens(main, R.id.tv_collections, MyCollectionsActivity.class);
        opens(main, R.id.tv_setting, SettingActivity.class);

        // a chat message: the dot on the drawer's messages and in the "更多" popup; opening the messages clears both
        View pop = more(main);
        ChatHistoryActivity.isActive = false; // a messages screen an earlier test left open
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("d1001");
        message.addBody(new TextMessageBody("明天几点装货?"));
        // A received text message is handed to the chat manager; the drawer dot and the popup's
        // tv_msg_1 badge should then both become visible.
        EMChatManager.getInstance().deliverMessage(message);
        final View dot = main.findViewById(R.id.tv_user_msg);
        waitUntil("the chat dot", () -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pop.findViewById(R.id.tv_msg_1).getVisibility());
        pop.findViewById(R.id.popu_msg_center).performClick();
        // The chat history screen is brought up from its intent before the two dots are checked
        // again.
        AppRun.open(nextStarted(main, ChatHistoryActivity.class));
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.tv_msg_1).getVisibility());

        // back: a logged-in user's app goes to the background
        main.onBackPressed();
        assertTrue(Shadows.shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    /** Turns the wheel until the middle row shows the text. */
    private static void spin(WheelView wheel, String text) {
        // Tries indexes from 0 upward, making each the current item, and stops once the middle
        // child (index 2) shows the text; the check runs before the first set, so a wheel already
        // on the text is left alone.
        for (int i = 0; !text.equals(((TextView) wheel.getChildAt(2)).getText().toString()); i++) {
            wheel.setCurrentItem(i);
        }
    }

    /**
     * Opens the picker from the field with this id, spins the province first because the city
     * wheel's items follow the province, commits, and checks that the field reads "province city".
     */
    private static void route(MainActivity main, int id, String province, String city) {
        click(main, id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        spin((WheelView) dialog.findViewById(R.id.id_province), province);
        spin((WheelView) dialog.findViewById(R.id.id_city), city);
        dialog.findViewById(R.id.tv_commit).performClick();
        assertEquals(province + " " + city, text(main, id));
    }

    @Test
    public void theFilledFormOpensChooseDriverWithTheRouteAndIsRememberedNextTime() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The city table fills in the background, so the form is only used once it has rows.
        waitUntil("the cities", () -> !DBUtils.getInstance().getList(CityBean.class, "").isEmpty());
        // Search checks start, then destination, then goods quantity, and toasts the first one
        // missing; each step below fills one more field.
        click(main, R.id.tv_search);
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        route(main, R.id.tv_start_city, "浙江", "宁波");
        click(main, R.id.tv_search);
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        route(main, R.id.tv_stop_city, "江苏", "苏州");
        click(main, R.id.tv_search);
        assertEquals("请填写货物数量", ShadowToast.getTextOfLatestToast());

        click(main, R.id.tv_start_date);
        Calendar day = AppRun.pickLastDay(main);
        // Calendar months count from 0, hence the +1: month index 2 is shown as 3, with no zero
        // padding.
        String date = day.get(Calendar.YEAR) + "." + (day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.DAY_OF_MONTH);
        assertEquals(date, text(main, R.id.tv_start_date));
        // Choosing light goods switches the unit to cubic metres and makes is_heavy_goods false in
        // the intent.
        click(main, R.id.tv_light);
        assertEquals("m³", text(main, R.id.tv_unit));
        type(main, R.id.ed_goods_name, "服装");
        type(main, R.id.ed_goods_weight, "12");
        click(main, R.id.tv_search);
        Intent choose = nextStarted(main, ChooseDriverActivity.class);
        // The four route extras are joined with spaces so a single assertion compares them in
        // order.
        assertEquals("浙江 宁波 江苏 苏州", choose.getStringExtra("start_province") + " " + choose.getStringExtra("start_city")
                + " " + choose.getStringExtra("stop_province") + " " + choose.getStringExtra("stop_city"));
        assertEquals(date, choose.getStringExtra("start_date"));
        assertEquals("服装 12 false", choose.getStringExtra("goods_name") + " " + choose.getStringExtra("goods_weight_info")
                + " " + choose.getBooleanExtra("is_heavy_goods", true));
        assertFalse(AppRun.open(choose).isFinishing());

        // the next time the form shows the last route and goods
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("浙江 宁波", text(again, R.id.tv_start_city));
        assertEquals("江苏 苏州", text(again, R.id.tv_stop_city));
        assertEquals("服装", text(again, R.id.ed_goods_name));
        assertEquals("12", text(again, R.id.ed_goods_weight));
        assertEquals("m³", text(again, R.id.tv_unit));
    }
}

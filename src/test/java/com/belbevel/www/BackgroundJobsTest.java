/*
 * Tests three background jobs against the FreightServer stub: uploading the device's location,
 * checking for order events missed while the app was away, and posting order and quote
 * notifications. Each test gets a fresh server and a newly registered, logged-in account in setUp.
 * Order state is changed directly in the server's store, so the app learns of it only by asking or
 * through a command message. Command messages are put straight into EMChatManager. Results are
 * read from the store, DBApi, the notification and vibrator shadows, and the dots on MainActivity.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.address;
import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.reply;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylelio.volley.VolleyCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.OrderBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.FreightServer;

/** Jobs 11 (location upload), 12 (offline order-event check) and 13 (order and quote notifications). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * The account registerAndLogin creates in setUp, and the key the tests use to read the user's
     * location and goods sources from the store.
     */
    private static final String PHONE = "13700000011";
    private FreightServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server has to be running before registerAndLogin. That helper calls Api against it
        // and reads the SMS key from its store.
        server = FreightServer.start();
        AppRun.registerAndLogin(server, PHONE, "abc123");
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test's FreightServer.start begins with no
        // server left running.
        server.stop();
    }

    /**
     * Sets only latitude, longitude and a current time stamp. The tests compare the server's copy
     * to within 1e-6 degrees.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * A null from the store means nothing has been uploaded yet. The wait ends only when both
     * coordinates match within 1e-6 degrees.
     */
    private void waitForServerLocation(final double lat, final double lng) {
        waitUntil("the location upload", () -> {
            double[] at = server.store().userLocation(PHONE);
            return at != null && Math.abs(at[0] - lat) < 1e-6 && Math.abs(at[1] - lng) < 1e-6;
        });
    }

    /** Plays the service's command message. */
    private static void command(String action, String orderCode) {
        // A received message of type CMD whose action string is the body. The order code is
        // attached as the ORDER_CODE attribute only when one is given.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        m.setFrom("admin");
        m.addBody(new CmdMessageBody(action));
        if (orderCode != null) {
            m.setAttribute("ORDER_CODE", orderCode);
        }
        // The message goes straight into the chat manager with no network in between. Each caller
        // then waits on what the app does in response.
        EMChatManager.getInstance().deliverMessage(m);
    }

    /** An order from 杭州 to 上海 sent to carrier D1001 (as ConfirmOrder sends it); its number. */
    private String order() {
        // Two addresses of the logged-in user: a sender in 杭州 and a receiver in 上海. Both are
        // created on the server before the order refers to them.
        AddressBean from = address("杭州", "张发货", true), to = address("上海", "李收货", false);
        // reply waits for the callback. The order number comes from the returned OrderBean's data.
        return reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().createOrderAndSendMessageToDriver("2030.6.1",
                "12", from, to, "D1001", "160", "WEIGHT", "", "服装", "1800", false, cb)).getData().getOrderId();
    }

    @Test
    public void theDeviceFixIsStoredAndSentOnResumeAndAgainWhenTheServiceAsks() {
        // The provider is enabled and its last known location set before MainActivity is built, so
        // the fix is already there when the screen resumes.
        ShadowLocationManager device = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(30.2741, 120.1637));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No command has been sent yet, so this upload comes from MainActivity starting and
        // resuming alone.
        waitForServerLocation(30.2741, 120.1637);
        // The same fix is also kept on the device through DBApi, not only sent to the server.
        assertEquals(30.2741, DBApi.getInstance().getLocation(app).latitude, 1e-6);
        assertEquals("浙江 杭州", text(main, R.id.tv_start_city)); // no route yet: the form starts where the user is

        // the device moved; the service asks for the position (a command message)
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(31.2318, 121.4737));
        // No order code is attached. The action alone triggers a new read of the moved fix,
        // checked below against both the store and DBApi.
        command("request_location", null);
        waitForServerLocation(31.2318, 121.4737);
        assertEquals(121.4737, DBApi.getInstance().getLocation(app).longitude, 1e-6);
    }

    @Test
    public void eventsWhileAwayShowTheOrderDotUntilTheOrdersAreOpened() {
        // The order is created before MainActivity exists. Two events on it happen only in the
        // store: the driver accepts it, and then weighs it at 15.
        String no = order();
        server.store().driverAccept(no);
        server.store().setWeight(no, 15);
        // Only now is the main screen opened. Its check for missed events has to find both
        // changes, and the expected text carries the count 2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View dot = main.findViewById(R.id.tv_order_msg);
        waitUntil("the order dot", () -> dot.getVisibility() == View.VISIBLE);
        assertEquals("你有2条订单需要处理", text(main, R.id.tv_new_order_msg));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_new_order_msg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_total_msg).getVisibility());
        // Opening the order list must hide both the order dot and the total dot. nextStarted also
        // confirms that MyOrderListActivity was the screen started.
        click(main, R.id.tv_my_order);
        nextStarted(main, MyOrderListActivity.class);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_total_msg).getVisibility());
    }

    /** The texts of the notification's small view. */
    private String shown(Notification n) {
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so their
        // TextViews can be read. The result is title and content joined by " / ".
        View v = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(R.id.tv_title)).getText() + " / " + ((TextView) v.findViewById(R.id.tv_content)).getText();
    }

    @Test
    public void orderAndQuoteCommandsPostTheNotificationRefreshOpenListsAndRespectTheSettings() {
        // The order exists before either screen opens, so the list's first load has exactly one
        // data row. Header and footer views are subtracted from the count.
        final String no = order();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) Robolectric
                .buildActivity(MyOrderListActivity.class).setup().get().findViewById(R.id.list_orders)).getRefreshableView();
        waitUntil("the order list", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The notification and vibrator shadows are taken once here and read after each command
        // further down.
        final ShadowNotificationManager bar = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        final org.robolectric.shadows.ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

        // the carrier takes the order and the service says so
        server.store().driverAccept(no);
        command("order", no);
        // Exactly one notification after the first "order" command.
        waitUntil("the order notification", () -> bar.size() == 1);
        Notification n = bar.getAllNotifications().get(0);
        assertEquals("您有一条新的订单消息", n.tickerText.toString());
        assertEquals("订单消息 / 司机已接受,等待司机称重货物", shown(n));
        // Standard Vibrator pattern form: wait 0 ms, vibrate 180 ms, pause 80 ms, vibrate 120 ms.
        assertArrayEquals(new long[] {0, 180, 80, 120}, vibrator.getPattern());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_order_msg).getVisibility());
        // the open order list refreshes its row
        assertEquals("有订单状态改变,刷新列表中...",
                Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // tapping it opens the order
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent opens OrderDetailActivity with the order as a parcelable "order" extra.
        // Opening it must not finish the activity straight away.
        assertEquals(OrderDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(no, ((OrderBean) tap.getParcelableExtra("order")).getOrderId());
        assertFalse(AppRun.open(tap).isFinishing());

        // a quote on the user's goods source: the quote notification and the goods-source dot
        AddressBean from = address("杭州", "张发货", true), to = address("上海", "李收货", false);
        // Posts a goods source through Api with the two new addresses. The store then lists it
        // under the user's phone, and index 0 is the one just made.
        reply(Void.class, VolleyCallBack.EMP, cb -> Api.getInstance().createMarketOrder("家具", "WEIGHT", from.addressId,
                to.addressId, "10", "", "ALL", cb));
        String source = server.store().sourceNos(PHONE).get(0);
        // The carrier D1001 quotes 1500 on that source on the server side only. The "market_order"
        // command below is what tells the app.
        server.store().addQuote(source, "D1001", 1500, "明天可装");
        LogisticsMarketActivity.isActive = false; // a goods-source screen an earlier test left open
        command("market_order", source);
        // The notification count stays at 1, so the wait is on the ticker text instead. The next
        // assertion shows the quote took the earlier notification's place rather than adding one.
        waitUntil("the quote notification", () -> "您有一条新的货源报价".equals(String.valueOf(bar.getAllNotifications().get(0).tickerText)));
        assertEquals(1, bar.size());
        assertEquals("货源报价 / 有新的报价", shown(bar.getAllNotifications().get(0)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_market_order_msg).getVisibility());
        Intent quote = Shadows.shadowOf(bar.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MarketOrderDetailActivity.class.getName(), quote.getComponent().getClassName());
        // The tap target is MarketOrderDetailActivity, carrying the source as an OrderBean in the
        // "DATA" extra.
        assertEquals(source, ((OrderBean) quote.getParcelableExtra("DATA")).getOrderId());

        // settings: vibration off, then push off
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The looper clock is run 2 s forward so that any vibration still running has ended before
        // isVibrating is checked.
        click(settings, R.id.rl_vibrator_switch);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(vibrator.isVibrating());
        // A new weight gives the app a fresh event for the same order. The wait on the ticker text
        // shows the notification still comes while vibration stays off.
        server.store().setWeight(no, 12);
        command("order", no);
        waitUntil("the next order notification", () -> "您有一条新的订单消息".equals(String.valueOf(bar.getAllNotifications().get(0).tickerText)));
        assertFalse(vibrator.isVibrating());

        // With push turned off, earlier notifications are cleared by hand so that bar.size() below
        // counts only what the next command posts.
        click(settings, R.id.rl_push_switch);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Opening the orders hides the dot again, so its coming back shows that the command was
        // still handled.
        click(main, R.id.tv_my_order);
        final View dot = main.findViewById(R.id.tv_order_msg);
        assertEquals(View.GONE, dot.getVisibility());
        // The number of dialogs is recorded before the command. The same number afterwards shows
        // no refresh progress dialog appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        command("order", no);
        waitUntil("the order dot", () -> dot.getVisibility() == View.VISIBLE);
        // One more idle so a late notification or dialog would already have been posted when the
        // counts are compared.
        ShadowLooper.idleMainLooper();
        assertEquals(0, bar.size());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no broadcast: the list doesn't refresh
    }
}

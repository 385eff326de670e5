/*
 * Exercises publishing goods sources, the my-goods-sources list with its bidding and ended tabs,
 * and comparing and choosing carriers' quotes, all under Robolectric against a FreightServer stub.
 * setUp starts the server, clears the market screen's static active flag, and registers and logs
 * in PHONE. Tests seed sources either through the form or directly through Api with publish, and
 * seed quotes in the server store. Screens are driven by clicks, results are awaited by polling or
 * toasts, and outcomes are checked both on screen and in the server's stored records. quoteCommand
 * injects the chat-service command that announces a new quote.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.address;
import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.registerAndLogin;
import static com.belbevel.www.AppRun.reply;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.type;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.OrderBean;
import com.google.gson.JsonObject;
import com.cylelio.volley.VolleyCallBack;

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

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import stubs.server.FreightServer;

/** Issue 13, jobs 32–34: publishing a goods source, my goods sources, comparing and choosing quotes. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSourceJobsTest {
    /**
     * Every published source and order is looked up in the store under this phone.
     */
    private static final String PHONE = "13800000032";
    private FreightServer server;
    private Application app;
    /**
     * Sender and receiver addresses; addresses() must run before publish, which reads their ids.
     */
    private AddressBean from, to;

    @Before
    public void setUp() {
        server = FreightServer.start();
        app = RuntimeEnvironment.getApplication();
        LogisticsMarketActivity.isActive = false; // as in a new process: no screen of an earlier test is on
        registerAndLogin(server, PHONE, "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void addresses() {
        // true marks the sender's address and false the receiver's, matching the sender flag the
        // form passes to the address list.
        from = address("杭州", "张发货", true);
        to = address("上海", "李收货", false);
    }

    /** Publishes a goods source through Api as CreateMarketOrder does; returns its number. */
    private String publish(String goods) {
        // Goes through Api rather than the form, so a test can seed many sources quickly.
        reply(Void.class, VolleyCallBack.EMP, cb -> Api.getInstance().createMarketOrder(goods, "WEIGHT", from.addressId,
                to.addressId, "10", "", "ALL", cb));
        // Entry 0 is taken as the source just made: the tests rely on the store listing a phone's
        // sources newest first.
        return server.store().sourceNos(PHONE).get(0);
    }

    private static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // Accepts a plain ListView id or a pull-to-refresh wrapper, which is unwrapped to its
        // inner list.
        return v instanceof ListView ? (ListView) v : ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
    }

    /** Data rows of a list (headers and footers left out). */
    private static int rows(ListView l) {
        // E.g. 12 items with one header and one footer give 10 data rows.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static View row(ListView l, int index) {
        ShadowLooper.idleMainLooper();
        // A 4000 px tall layout makes rows exist as child views. The child index is shifted by the
        // headers and by the first visible position, so index counts data rows; getChildAt gives
        // null for a row off screen.
        l.layout(0, 0, 480, 4000);
        return l.getChildAt(index + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
    }

    private static String rowText(ListView l, int index, int id) {
        return ((TextView) row(l, index).findViewById(id)).getText().toString();
    }

    /** Answers "确定" to the dialog asking that question. */
    private static void confirm(String question) {
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> asked = new java.util.ArrayList<View>();
        decor.findViewsWithText(asked, question, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match, so a different dialog on top fails the check.
        assertEquals(1, asked.size());
        // The confirm button is found by its tag, positive.
        decor.findViewWithTag("positive").performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The chat service's command that tells of a new quote for a goods source. */
    private static void quoteCommand(String source) {
        EMMessage cmd = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        // Action market_order, with the source number in ORDER_CODE; no sender or receiver is set.
        cmd.addBody(new CmdMessageBody("market_order"));
        cmd.setAttribute("ORDER_CODE", source);
        EMChatManager.getInstance().deliverMessage(cmd);
    }

    private static void settle() {
        // Advances the main looper's clock by 1.2 s, which runs delayed tasks that idleMainLooper
        // alone would leave waiting.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    @Test
    public void publishAGoodsSourceFromChooseDriver() {
        addresses();
        // Saved main-screen choices feed the form's defaults: the two cities, type WEIGHT, the
        // goods name and quantity 12.
        DBApi.getInstance().saveMainActivityInfo(app, "杭州", "上海", "", "WEIGHT", "钢材", "12");
        Activity choose = Robolectric.buildActivity(ChooseDriverActivity.class, new Intent(app, ChooseDriverActivity.class)
                .putExtra("start_city", "杭州").putExtra("stop_city", "上海").putExtra("goods_weight_info", "12")
                .putExtra("goods_name", "钢材")).setup().get();
        // Tapping the empty list's hint opens the goods-source form.
        click(choose, R.id.empty_hint);
        CreateMarketOrder form = open(nextStarted(choose, CreateMarketOrder.class));
        // The address names come from look-ups, so they are polled for.
        waitUntil("the pre-picked addresses", () -> text(form, R.id.tv_start_name).equals("张发货")
                && text(form, R.id.tv_stop_name).equals("李收货"));
        assertEquals("钢材", text(form, R.id.tv_goods_name));
        // WEIGHT shows 吨 as the unit; the VOLUME test below sees m³.
        assertEquals("吨", text(form, R.id.tv_number_unit));
        // After this tap the stored record has MEASURE_METHOD NUMBER, as checked below.
        click(form, R.id.rl_number);
        click(form, R.id.ll_departuretime);
        Calendar day = AppRun.pickLastDay(form);
        // The label is year.month.day with Calendar's 0-based month plus one and no padding, e.g.
        // 2030.6.1.
        assertEquals(day.get(Calendar.YEAR) + "." + (day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.DAY_OF_MONTH),
                text(form, R.id.tv_deparuetime));
        click(form, R.id.tv_save);
        waitForToast("订单提交成功");
        assertTrue(form.isFinishing());
        JsonObject s = server.store().record(server.store().sourceNos(PHONE).get(0));
        assertEquals("钢材", s.get("GOODS_NAME").getAsString());
        assertEquals(12.0, s.get("WEIGHT").getAsDouble(), 0);
        assertEquals("WEIGHT", s.get("GOODS_TYPE").getAsString());
        assertEquals("NUMBER", s.get("MEASURE_METHOD").getAsString());
        assertEquals("张发货", s.get("CONSIGNOR_NAME").getAsString());
        assertEquals("上海", s.get("CONSIGNEE_CITY").getAsString());
        // The delivery time is stored as /Date(millis)/, using the picked calendar's milliseconds.
        assertEquals("/Date(" + day.getTimeInMillis() + ")/", s.get("DELIVERY_TIME").getAsString());
    }

    @Test
    public void goodsSourceFormChecksInOrder() {
        // VOLUME with an empty goods name and quantity, so the form opens with those fields blank.
        DBApi.getInstance().saveMainActivityInfo(app, "杭州", "上海", "", "VOLUME", "", "");
        CreateMarketOrder form = Robolectric.buildActivity(CreateMarketOrder.class).setup().get();
        // Polls until the receiver label shows its placeholder, so the address look-ups have
        // finished.
        waitUntil("the address look-ups", () -> text(form, R.id.tv_stop_name).equals("选择收货人"));
        assertEquals("m³", text(form, R.id.tv_number_unit));
        click(form, R.id.tv_save);
        // Each save reports only the first missing field, in this order: goods name, quantity,
        // origin, destination.
        waitForToast("请输入用户名称");
        type(form, R.id.tv_goods_name, "水果");
        click(form, R.id.tv_save);
        waitForToast("请输入商品数量");
        type(form, R.id.tv_goods_number, "3");
        click(form, R.id.tv_save);
        waitForToast("请选择出发地");
        click(form, R.id.tv_start);
        Intent pick = nextStarted(form, AddressListActivity.class);
        assertEquals("杭州", pick.getStringExtra("city"));
        assertTrue(pick.getBooleanExtra("address_type_sender", false));
        // Plays back the address list returning a sender address in the DATA extra.
        Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DATA", address("杭州", "王五", true)));
        assertEquals("王五", text(form, R.id.tv_start_name));
        click(form, R.id.tv_save);
        waitForToast("请选择目的地");
        // None of the refused saves created a source.
        assertTrue(server.store().sourceNos(PHONE).isEmpty());
    }

    @Test
    public void myGoodsSourcesTabsQuoteStatesWithdrawAndDelete() {
        addresses();
        String a = publish("苹果"), b = publish("香蕉"), c = publish("橙子"), d = publish("梨");
        // b gets two quotes and stays bidding; c gets one and is then given up; d has a quote
        // accepted; a has none.
        server.store().addQuote(b, "D1001", 1200, "");
        server.store().addQuote(b, "D1002", 1300, "");
        server.store().addQuote(c, "D1001", 900, "");
        reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().giveUpOrder(c, "1", cb));
        String q = server.store().addQuote(d, "D1001", 800, "");
        reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().acceptQupted(d, q, "1", cb));

        // a quote's chat command raises the market red dot, which the drawer's entry clears
        quoteCommand(b);
        // The command sets a stored flag, which the main screen reads when it is built.
        waitUntil("the red dot", () -> DBApi.getInstance().hasMarketOrderMsg(app));
        org.robolectric.android.controller.ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_market_order_msg).getVisibility());
        // with the order dot read, the drawer button's dot stays after a resume while the market dot shows
        waitUntil("the order dot", () -> main.findViewById(R.id.tv_order_msg).getVisibility() == View.VISIBLE);
        click(main, R.id.tv_my_order);
        nextStarted(main, MyOrderListActivity.class);
        // The order dot is read by now, yet after pause and resume the drawer's total dot still
        // shows because the market dot is on.
        mc.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_total_msg).getVisibility());
        click(main, R.id.tv_my_market_order);
        LogisticsMarketActivity market = open(nextStarted(main, LogisticsMarketActivity.class));
        // Opening the market clears both the visible dot and the stored flag.
        assertEquals(View.GONE, main.findViewById(R.id.tv_market_order_msg).getVisibility());
        assertFalse(DBApi.getInstance().hasMarketOrderMsg(app));

        ListView l = list(market, R.id.list_orders);
        // The bidding tab holds b and a, newest first; c is given up and d has a chosen quote.
        waitUntil("the bidding tab", () -> rows(l) == 2);
        assertEquals("香蕉", rowText(l, 0, R.id.tv_goods_name));
        assertEquals("已有2人报价", rowText(l, 0, R.id.tv_msgs));
        assertEquals("暂无报价", rowText(l, 1, R.id.tv_msgs));
        assertEquals("杭州", rowText(l, 1, R.id.tv_outSet));
        assertEquals("重货", rowText(l, 1, R.id.tv_goods_type));
        assertEquals("整车", rowText(l, 1, R.id.tv_measure_marker));
        assertEquals("撤销", rowText(l, 1, R.id.tv_delete));
        row(l, 1).findViewById(R.id.tv_delete).performClick();
        confirm("确定撤销？");
        // shown at least once: the list's own load of an empty next page may toast "没有更多了" after it
        waitUntil("toast 撤销成功", () -> ShadowToast.showedToast("撤销成功"));
        settle();
        assertEquals(1, rows(l));
        // The withdrawn source stays in the store, with REC set to 2.
        assertEquals("2", server.store().record(a).get("REC").getAsString());

        click(market, R.id.tv_over);
        // The ended tab holds d, c and a, newest first, a now being there after its withdrawal.
        waitUntil("the ended tab", () -> rows(l) == 3);
        assertEquals("已选[王建国]", rowText(l, 0, R.id.tv_msgs));
        assertEquals("1人报价,未选择,超时", rowText(l, 1, R.id.tv_msgs));
        assertEquals("无人报价,超时", rowText(l, 2, R.id.tv_msgs));
        assertEquals("删除", rowText(l, 1, R.id.tv_delete));
        row(l, 1).findViewById(R.id.tv_delete).performClick();
        confirm("确定删除？");
        // shown at least once: the list's own load of an empty next page may toast "没有更多了" after it
        waitUntil("toast 删除成功", () -> ShadowToast.showedToast("删除成功"));
        settle();
        assertEquals(2, rows(l));
        // Deleting removes the record from the store, unlike withdrawing.
        assertNull(server.store().record(c));
    }

    @Test
    public void biddingSourcesPageAfterAFailedPullUpKeepTheirTabAndWithdrawOffScreen() {
        addresses();
        String ended = publish("旧货");
        reply(OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().giveUpOrder(ended, "1", cb));
        // Eleven more bidding sources: a page holds ten, so the oldest of them falls on page two.
        for (int i = 0; i < 11; i++) publish("货" + i);
        LogisticsMarketActivity market = Robolectric.buildActivity(LogisticsMarketActivity.class).setup().get();
        ListView l = list(market, R.id.list_orders);
        waitUntil("the first page", () -> rows(l) == 10);
        // the second page fails once: the next pull-up asks for it again
        server.failNext("expand/getgoodssource");
        // An upward drag of 300 px asks the list for its next page.
        OrderFollowJobsTest.pull(market, -300);
        waitForToast("系统异常,请稍后再试");
        OrderFollowJobsTest.pull(market, -300);
        waitUntil("the second page", () -> rows(l) == 11);

        // a refresh of the bidding tab answered after a switch to the ended tab stays in the bidding tab
        // (the paused main looper delivers no answer before the switch)
        ((com.handmark.pulltorefresh.library.PullToRefreshListView) market.findViewById(R.id.list_orders)).setRefreshing();
        market.findViewById(R.id.tv_over).performClick();
        // Also waits for the loading dialog to close, so the ended tab has finished loading.
        waitUntil("the ended tab", () -> rows(l) == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("旧货", rowText(l, 0, R.id.tv_goods_name));
        click(market, R.id.tv_matching);
        // Back on the bidding tab, the refresh's answer shows the first page of ten.
        waitUntil("the refresh's first page", () -> rows(l) == 10);

        // a withdrawal answered while its row is scrolled off screen
        row(l, 0).findViewById(R.id.tv_delete).performClick();
        // scrolled to its end, in a list of a screen's height
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 400);
        // With the confirm dialog still open, the list is cut to 400 px and scrolled to its end,
        // so row 0 is off screen when the withdrawal is answered.
        for (int i = 0; i < 20 && l.getLastVisiblePosition() < l.getCount() - 1; i++) l.scrollListBy(400);
        assertTrue(l.getFirstVisiblePosition() > 1);
        confirm("确定撤销？");
        waitUntil("toast 撤销成功", () -> ShadowToast.showedToast("撤销成功"));
        // Ten minus the withdrawn source leaves nine; the first page was 货10 down to 货1, so 货9 is
        // now row 0.
        assertEquals(9, rows(l));
        assertEquals("货9", rowText(l, 0, R.id.tv_goods_name));
    }

    @Test
    public void compareQuotesAndChooseOne() {
        addresses();
        String s = publish("钢材");
        server.store().addQuote(s, "D1001", 1200, "");
        server.store().addQuote(s, "O2001", 1100, "");
        LogisticsMarketActivity market = Robolectric.buildActivity(LogisticsMarketActivity.class).setup().get();
        ListView ml = list(market, R.id.list_orders);
        waitUntil("my goods source", () -> rows(ml) == 1);
        // Position 1 is data row 0 behind the list's one header.
        ml.performItemClick(row(ml, 0), 1, 0);
        MarketOrderDetailActivity detail = open(nextStarted(market, MarketOrderDetailActivity.class));
        ListView l = list(detail, R.id.list);
        waitUntil("the quotes", () -> rows(l) == 2);
        // Quotes appear in the order they were added: D1001 first, then O2001.
        assertEquals("王建国", rowText(l, 0, R.id.tv_name));
        assertEquals("整车:", rowText(l, 0, R.id.tv_quoted_label));
        // The price shows in yuan, e.g. 1200 as 1200元.
        assertEquals("1200元", rowText(l, 0, R.id.tv_quoted));
        assertEquals("杭州顺达物流有限公司", rowText(l, 1, R.id.tv_name));

        // a new quote arrives with the chat service's command: the screen takes the goods source it names and reloads
        server.store().addQuote(s, "D1002", 1000, "");
        quoteCommand(s);
        waitUntil("the new quote", () -> rows(l) == 3);
        // a pull reloads the quotes; a quote is chosen after it
        server.store().addQuote(s, "D1003", 1500, "");
        // The swipe layout's listener is read by reflection and called directly, as a pull gesture
        // would call it.
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener pull = org.robolectric.util.ReflectionHelpers
                .getField(detail.findViewById(R.id.chat_swipe_layout), "mListener");
        pull.onRefresh();
        settle();
        waitUntil("the pulled quote", () -> rows(l) == 4);

        // Chooses row 1, O2001's quote at 1100, which the new order then carries as its carrier
        // and amount.
        row(l, 1).findViewById(R.id.tv_choose).performClick();
        waitForToast("操作成功");
        // Choosing finishes the detail and opens the new order's detail with the order passed as a
        // parcel.
        Intent next = nextStarted(detail, OrderDetailActivity.class);
        assertTrue(detail.isFinishing());
        List<String> orders = server.store().orderNos(PHONE);
        assertEquals(orders.get(0), ((OrderBean) next.getParcelableExtra("order")).getOrderId());
        JsonObject order = server.store().record(orders.get(0));
        assertEquals("O2001", order.get("TRANSPORTER_CODE").getAsString());
        assertEquals(1100, order.get("AMOUNT").getAsDouble(), 0);
        // The source's QUOTED_STATUS becomes 1 once a quote is chosen.
        assertEquals(1, server.store().record(s).get("QUOTED_STATUS").getAsInt());

        // the ended goods source marks the chosen quote and offers no choice
        LogisticsMarketActivity again = Robolectric.buildActivity(LogisticsMarketActivity.class).setup().get();
        ListView al = list(again, R.id.list_orders);
        click(again, R.id.tv_over);
        // The source with a chosen quote now sits in the ended tab.
        waitUntil("the ended source", () -> rows(al) == 1);
        al.performItemClick(row(al, 0), 1, 0);
        MarketOrderDetailActivity ended = open(nextStarted(again, MarketOrderDetailActivity.class));
        ListView el = list(ended, R.id.list);
        waitUntil("the ended quotes", () -> rows(el) == 4);
        // Only the chosen quote shows its status mark; its choose button and the screen's delete
        // are hidden.
        assertEquals(View.VISIBLE, row(el, 1).findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.GONE, row(el, 0).findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.GONE, row(el, 1).findViewById(R.id.tv_choose).getVisibility());
        assertEquals(View.GONE, ended.findViewById(R.id.tv_delete).getVisibility());
    }
}

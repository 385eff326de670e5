/*
 * Drives the merger-order screens under Robolectric against an in-process FreightServer. The
 * screens are the hall, the start form, the join form, the member details and the user's own
 * merger lists. Each test checks both what the views show and what the server's store records.
 * setUp starts a fresh server and logs PHONE in, and tearDown stops it. Orders are seeded through
 * Api calls wrapped in reply, then screens are opened with nextStarted/open and polled with
 * waitUntil. The list, rows, row and rowText helpers read the hall's rows. Later logins switch the
 * acting user, so whoever is logged in at each Api call decides whether it acts as originator or
 * applicant.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.address;
import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.login;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.registerAndLogin;
import static com.belbevel.www.AppRun.reply;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.type;
import static com.belbevel.www.AppRun.waitForToast;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.cylelio.www.widget.WheelView;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.AttempterBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

import java.util.Calendar;

import stubs.server.FreightServer;

/** Issue 13, jobs 35–36 (and 37's form checks): the merger order hall, starting and joining a merger order. */
@RunWith(RobolectricTestRunner.class)
public class MergerOrderJobsTest {
    /**
     * The originator's number: rows and member lines show it after 发起人, and the store's sourceNos
     * lists merger orders by it.
     */
    private static final String PHONE = "13800000035";
    private FreightServer server;
    private Application app;

    @Before
    public void setUp() {
        // The server must be up before registerAndLogin, which registers through it.
        server = FreightServer.start();
        app = RuntimeEnvironment.getApplication();
        // Every test begins logged in as PHONE, so merger orders created before any other login
        // belong to PHONE.
        registerAndLogin(server, PHONE, "abc123");
    }

    @After
    public void tearDown() {
        // A new server per test means no store record carries over between tests.
        server.stop();
    }

    private static ListView list(Activity a) {
        // The pull-to-refresh widget wraps a ListView; the row helpers need that inner view for
        // its adapter count and header and footer views.
        return ((PullToRefreshListView) a.findViewById(R.id.list_orders)).getRefreshableView();
    }

    private static int rows(ListView l) {
        // Only data rows are counted, so a page of ten orders reads 10 whatever header or footer
        // views the list carries.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static View row(ListView l, int index) {
        // Lets posted adapter updates land before the list is laid out.
        ShadowLooper.idleMainLooper();
        // Robolectric lays nothing out by itself; a tall layout makes every row of a page a child
        // view, and without it getChildAt returns null.
        l.layout(0, 0, 480, 8000);
        // Converts a data index to a child index: add the headers and subtract the first visible
        // position, so index 0 with one header at the top is child 1.
        return l.getChildAt(index + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
    }

    private static String rowText(ListView l, int index, int id) {
        TextView t = (TextView) row(l, index).findViewById(id);
        // A non-visible view reads "(hidden)" so assertions tell a hidden label from an empty one.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "(hidden)";
    }

    private static void tap(View v, float y) {
        // A down then an up at the view's horizontal centre and the given height, sent straight to
        // dispatchTouchEvent, so the view's own touch handling picks by position.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Eleven merger orders from 杭州 and 宁波 fill a first page of ten and a second of one; the route
     * search then narrows them to one.
     */
    @Test
    public void mergerOrderHallPagesFromTheDrawerAndByRoute() {
        String[] to = {"上海", "北京", "广州", "深圳", "南京", "苏州"};
        AddressBean[] from = {address("杭州", "张发货", true), address("宁波", "赵发货", true)};
        AddressBean[] dest = new AddressBean[to.length];
        for (int i = 0; i < to.length; i++) dest[i] = address(to[i], "收货" + i, false);
        for (int i = 0; i < 11; i++) {
            // i / 6 picks the origin (0–5 杭州, 6–10 宁波) and i % 6 cycles the destinations, so i = 6
            // is 宁波 → 上海, the only order on that route.
            AddressBean f = from[i / 6], d = dest[i % 6];
            // Targets run 20 to 30, so the first order reads 5/20 and the i = 6 one reads 拼满26吨.
            String target = String.valueOf(20 + i);
            // Each creation must be accepted before the hall opens, or the page counts below would
            // not hold.
            assertEquals(0x556677, reply(AttempterBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance()
                    .createAttempterOrder("钢材", "WEIGHT", "5", target, "2030.3.7", f.addressId, d.addressId, cb)).errorCode);
        }

        // from the drawer: all routes, ten a page, the next page when the list is pulled up
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_my_orders_areas);
        MergerOrderAreaActivity hall = open(nextStarted(main, MergerOrderAreaActivity.class));
        ListView l = list(hall);
        // The hall loads ten a page, so it stops at 10 of the 11.
        waitUntil("the first page", () -> rows(l) == 10);
        // Armed only after the first page has landed, so that page is unaffected; the layout done
        // by rowText is what brings the list's end into view.
        server.failNext("order/findattempers"); // the second page, asked for once the list's end shows below, fails once
        assertEquals("杭州", rowText(l, 0, R.id.tv_outSet));
        assertEquals("上海", rowText(l, 0, R.id.tv_destination));
        // The departure "2030.3.7" shows as month and day only.
        assertEquals("03月07日发车", rowText(l, 0, R.id.tv_departTime));
        assertEquals("发起人:" + PHONE, rowText(l, 0, R.id.tv_partener));
        assertEquals("拼满20吨就发车", rowText(l, 0, R.id.hint));
        assertEquals("5/20", rowText(l, 0, R.id.rate));
        assertEquals("重货", rowText(l, 0, R.id.tv_measurecode));
        // For the logged-in originator the row reads 已加入 and the join button is hidden.
        assertEquals("已加入", rowText(l, 0, R.id.tv_hint));
        assertEquals("(hidden)", rowText(l, 0, R.id.tv_check));
        // The failed second page shows only this toast and adds no rows.
        waitForToast("系统异常,请稍后再试");
        // the next pull-up asks for it again
        OrderFollowJobsTest.pull(hall, R.id.list_orders, -300);
        // The retry brings the eleventh order.
        waitUntil("the second page", () -> rows(l) == 11);
        // Index 10 is the order made at i = 10, from 宁波.
        assertEquals("宁波", rowText(l, 10, R.id.tv_outSet));

        // from ChooseDriver's "拼单": only the route searched for
        Activity choose = Robolectric.buildActivity(ChooseDriverActivity.class, new Intent(app, ChooseDriverActivity.class)
                .putExtra("start_city", "宁波").putExtra("stop_city", "上海").putExtra("goods_weight_info", "5")
                .putExtra("goods_name", "钢材")).setup().get();
        // The extras give the route 宁波 → 上海, and the hall it starts lists only that route.
        click(choose, R.id.tv_order_together);
        MergerOrderAreaActivity route = open(nextStarted(choose, MergerOrderAreaActivity.class));
        ListView rl = list(route);
        waitUntil("the route's merger order", () -> rows(rl) == 1);
        assertEquals("宁波", rowText(rl, 0, R.id.tv_outSet));
        assertEquals("上海", rowText(rl, 0, R.id.tv_destination));
        // 26 is the target given at i = 6.
        assertEquals("拼满26吨就发车", rowText(rl, 0, R.id.hint));
    }

    @Test
    public void startAMergerOrderFromTheHall() {
        // Saved addresses the form pre-picks as sender and receiver.
        address("杭州", "张发货", true);
        address("上海", "李收货", false);
        // The stored route and goods (WEIGHT, 钢材, 5) fill the form, and the weight 5 makes the
        // target wheel start at 6.
        DBApi.getInstance().saveMainActivityInfo(app, "杭州", "上海", "", "WEIGHT", "钢材", "5");
        MergerOrderAreaActivity hall = Robolectric.buildActivity(MergerOrderAreaActivity.class).setup().get();
        click(hall, R.id.btn_next);
        StartMergerOrder form = open(nextStarted(hall, StartMergerOrder.class));
        waitUntil("the pre-picked addresses", () -> text(form, R.id.tv_start_name).equals("张发货")
                && text(form, R.id.tv_stop_name).equals("李收货"));
        Calendar now = Calendar.getInstance();
        // The default departure is today, written year.month.day with an unpadded month and two
        // spaces before 今天.
        assertEquals(now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DAY_OF_MONTH) + "  今天",
                text(form, R.id.tv_deparuetime));

        // the fill target: a wheel from 6 (the weight + 1) to 38; a tap two rows below the middle picks 8
        click(form, R.id.tv_order_weight);
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        WheelView wheel = (WheelView) wheelDialog.findViewById(R.id.id_weight);
        // The third child is the wheel's middle, selected row.
        assertEquals("6", ((TextView) wheel.getChildAt(2)).getText().toString());
        // At 4.5 row heights the tap lands mid-way down the fifth child, two rows below the
        // middle, so 6 + 2 = 8.
        tap(wheel, 4.5f * wheel.getChildAt(0).getHeight());
        wheelDialog.findViewById(R.id.tv_commit).performClick();
        assertEquals("8", text(form, R.id.tv_order_weight_complete));

        click(form, R.id.ll_departuretime);
        // pickLastDay chooses the picker's last day and returns it, so the label check below can
        // be built from it.
        Calendar day = AppRun.pickLastDay(form);
        assertTrue(text(form, R.id.tv_deparuetime).startsWith(day.get(Calendar.YEAR) + "." + (day.get(Calendar.MONTH) + 1)
                + "." + day.get(Calendar.DAY_OF_MONTH) + "  "));
        click(form, R.id.btn_next);
        waitForToast("创建拼单成功");
        // A successful submit starts MyAttempterOrderActivity and finishes the form.
        nextStarted(form, MyAttempterOrderActivity.class);
        assertTrue(form.isFinishing());
        // PHONE has made just this one merger order, so get(0) is it.
        JsonObject m = server.store().record(server.store().sourceNos(PHONE).get(0));
        assertEquals("钢材", m.get("GOODS_NAME").getAsString());
        // QUANTITY holds the picked target 8, and SETTLE_QUANTITY holds the originator's own 5
        // already counted.
        assertEquals(8, m.get("QUANTITY").getAsDouble(), 0);
        assertEquals(5, m.get("SETTLE_QUANTITY").getAsDouble(), 0);
        assertEquals("李收货", m.get("CONSIGNEE_NAME").getAsString());
        // The picked day is stored as "/Date(millis)/".
        assertEquals("/Date(" + day.getTimeInMillis() + ")/", m.get("DELIVERY_TIME").getAsString());
    }

    @Test
    public void mergerFormChecksAndTheTargetCorrection() {
        // VOLUME with empty goods name and weight, so the form starts blank and in volume units.
        DBApi.getInstance().saveMainActivityInfo(app, "杭州", "上海", "", "VOLUME", "", "");
        StartMergerOrder form = Robolectric.buildActivity(StartMergerOrder.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The checks come in order: name, quantity, then target; each later one shows only once
        // the earlier ones pass.
        click(form, R.id.btn_next);
        waitForToast("请输入商品名称");
        type(form, R.id.et_goods_name, "家具");
        click(form, R.id.btn_next);
        waitForToast("请输入商品数量");
        click(form, R.id.tv_order_weight);
        waitForToast("请先填写货物重量");
        type(form, R.id.et_good_weight, "2.5");
        click(form, R.id.btn_next);
        waitForToast("请选择发货重量");
        click(form, R.id.tv_order_weight);
        // Confirming without scrolling keeps the wheel's first value, 3 for a weight of 2.5.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        assertEquals("3", text(form, R.id.tv_order_weight_complete));
        assertEquals("立方", text(form, R.id.tv_danwei2));
        // The heavy option switches label and unit to 吨; rl_light puts the volume mode back before
        // the rest of the checks.
        click(form, R.id.rl_heavy);
        assertEquals("拼满几吨发货 吨", text(form, R.id.tv_order_weight_label) + " " + text(form, R.id.tv_danwei2));
        click(form, R.id.rl_light);

        type(form, R.id.et_good_weight, "38"); // no target above it: an empty wheel, whose confirm keeps the target
        click(form, R.id.tv_order_weight);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        assertEquals("3", text(form, R.id.tv_order_weight_complete));
        // A weight of 7 now exceeds the target 3; submitting corrects it, here to 2.0, instead of
        // sending.
        type(form, R.id.et_good_weight, "7");
        click(form, R.id.btn_next);
        waitForToast("货重不能大于发车重量,已修改为2.0立方");
        assertEquals("2.0", text(form, R.id.et_good_weight));
        click(form, R.id.btn_next);
        waitForToast("请选择发货地");
        click(form, R.id.tv_start);
        Intent pick = nextStarted(form, AddressListActivity.class);
        // Hands back the picked address under DATA, as the address list would.
        Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DATA", address("杭州", "王五", true)));
        assertEquals("王五", text(form, R.id.tv_start_name));
        click(form, R.id.btn_next);
        waitForToast("请选择收货地");
        // No check passed, so nothing reached the store for PHONE.
        assertTrue(server.store().sourceNos(PHONE).isEmpty());
    }

    /** A merger order of the logged-in user, 杭州 → that city, 5 of 20 t, through Api as StartMergerOrder does; its number. */
    private static String merger(String to) {
        // Fresh addresses are saved for each merger order; only their ids reach the request.
        AddressBean f = address("杭州", "张发货", true), d = address(to, "李收货", false);
        return reply(AttempterBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance()
                .createAttempterOrder("钢材", "WEIGHT", "5", "20", "2030.3.7", f.addressId, d.addressId, cb)).getData().attemperNo;
    }

    /** The logged-in user applies to the merger order with that quantity, through Api as ApplyAddMergerOrder does. */
    private JsonUtils.Result<AttempterBean> join(String no, int rec, String quantity) {
        // Fresh addresses are saved for each application; the rec argument is sent as given, so a
        // stale one can be tried.
        AddressBean f = address("杭州", "王发货", true), d = address("上海", "赵收货", false);
        return reply(AttempterBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance()
                .joinAttemper(no, rec, "水果", quantity, "WEIGHT", "", f.addressId, d.addressId, cb));
    }

    private int rec(String no) {
        // The record's REC as the store holds it now; a join sent with another value is refused,
        // as mergerOrderRulesOfTheServer shows.
        return server.store().record(no).get("REC").getAsInt();
    }

    private static String member(LinearLayout members, int index, int id) {
        return ((TextView) members.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void aSecondUserJoinsFromTheHall() {
        // Created while PHONE is logged in, so PHONE is its originator.
        String no = merger("苏州");
        // From here on the acting user is the second one, who is not a member.
        registerAndLogin(server, "13800000036", "abc123");
        address("杭州", "王发货", true);
        // The join form pre-picks these; the 苏州 receiver later makes the address picker open on
        // 江苏.
        address("苏州", "赵收货", false);
        MergerOrderAreaActivity hall = Robolectric.buildActivity(MergerOrderAreaActivity.class).setup().get();
        ListView l = list(hall);
        waitUntil("the merger order", () -> rows(l) == 1);
        // tv_check shows for a non-member and starts the join form with the order under
        // MERGER_ORDER.
        row(l, 0).findViewById(R.id.tv_check).performClick();
        waitForToast("没有更多了"); // the list's end is in view: its next page, empty
        assertEquals(no, ((AttempterBean) nextStarted(hall, ApplyAddMergerOrder.class).getParcelableExtra("MERGER_ORDER")).attemperNo);

        // the hall's detail: the merger order with its originator's goods, then "申请加入"
        l.performItemClick(null, 1, 0);
        MergerOrderAreaDetailActivity detail = open(nextStarted(hall, MergerOrderAreaDetailActivity.class));
        LinearLayout members = (LinearLayout) detail.findViewById(R.id.mergerinfo);
        waitUntil("the members", () -> members.getChildCount() == 1);
        assertEquals("发起人:", member(members, 0, R.id.tv_src_hint));
        assertEquals(PHONE, member(members, 0, R.id.tv_partener_name));
        assertEquals("5.0吨", member(members, 0, R.id.tv_good_weight));
        // settle_weight reads settled/target.
        assertEquals("5/20.0吨", text(detail, R.id.settle_weight));
        assertEquals("苏州", text(detail, R.id.tv_stop_city));
        click(detail, R.id.tv_applyfor);
        ApplyAddMergerOrder join = open(nextStarted(detail, ApplyAddMergerOrder.class));
        waitUntil("the pre-picked addresses", () -> text(join, R.id.tv_stop_name).equals("赵收货"));
        click(join, R.id.tv_stop);
        // The destination's province goes to the address picker.
        assertEquals("江苏", nextStarted(join, AddressListActivity.class).getStringExtra(AddressListActivity.PROVINCE));
        click(join, R.id.btn_next);
        waitForToast("请输入商品名称");
        type(join, R.id.et_goods_name, "水果");
        click(join, R.id.btn_next);
        waitForToast("请输入商品数量");
        type(join, R.id.et_good_weight, "3");
        click(join, R.id.btn_next);
        waitForToast("申请成功,等待发起人审批");
        assertTrue(join.isFinishing());
        // Once the application succeeds the hall's row flips to the applied state without a
        // reload.
        assertEquals("已申请,等待发起人审批", rowText(l, 0, R.id.tv_hint));
        // APPLY_USER_CODE holds the pending applicant.
        assertEquals("13800000036", server.store().record(no).get("APPLY_USER_CODE").getAsString());

        // the refilter that each loaded page runs keeps the row's new state
        hall.seletorFromMergerOrder(1, "", "");
        assertEquals("已申请,等待发起人审批", rowText(l, 0, R.id.tv_hint));
    }

    @Test
    public void myMergerOrdersAgreeRefuseCompleteAndDisband() {
        // Both merger orders are PHONE's: 上海 first, 南京 second.
        String no = merger("上海"), other = merger("南京");
        String[] partners = {"13800000037", "13800000038"};
        for (int i = 0; i < 2; i++) {
            registerAndLogin(server, partners[i], "abc123");
            // Each partner logs in before applying, with 3 and 4; rec is read fresh at each join
            // so it matches the record at that moment.
            assertEquals(0x556677, join(no, rec(no), String.valueOf(3 + i)).errorCode);
        }
        // a partner finds it under 我参与的
        MyAttempterOrderActivity theirs = Robolectric.buildActivity(MyAttempterOrderActivity.class).setup().get();
        click(theirs, R.id.my_order_add);
        waitUntil("the partner's merger order", () -> rows(list(theirs)) == 1);
        assertEquals("上海", rowText(list(theirs), 0, R.id.tv_destination));

        // the originator's 我发起的 holds both; the first one's detail shows the two applicants
        login(PHONE, "abc123");
        // A fresh activity so it loads as PHONE.
        MyAttempterOrderActivity mine = Robolectric.buildActivity(MyAttempterOrderActivity.class).setup().get();
        ListView ml = list(mine);
        waitUntil("the originator's merger orders", () -> rows(ml) == 2);
        click(mine, R.id.my_order_add);
        // PHONE has joined none, so 我参与的 is empty.
        assertEquals(0, rows(ml));
        click(mine, R.id.my_order_self);
        ml.performItemClick(null, 1, 0);
        MyMergerOrderDetailActivity detail = open(nextStarted(mine, MyMergerOrderDetailActivity.class));
        LinearLayout members = (LinearLayout) detail.findViewById(R.id.mergerinfo);
        // Three members: the originator and the two applicants.
        waitUntil("the members", () -> members.getChildCount() == 3);
        assertEquals(partners[0], member(members, 1, R.id.tv_partener_name));
        assertEquals("3.0吨", member(members, 1, R.id.tv_good_weight));

        click(detail, R.id.ll_apply_info);
        members.getChildAt(1).findViewById(R.id.tv_agree).performClick();
        // Agreeing adds the partner's 3 to the settled 5, giving 8.0/20.0.
        waitUntil("the agreed partner's goods", () -> text(detail, R.id.settle_weight).equals("8.0/20.0吨"));
        // Joined members are kept comma-separated, originator first.
        assertEquals(PHONE + "," + partners[0], server.store().record(no).get("JOIN_USER_CODE").getAsString());
        members.getChildAt(2).findViewById(R.id.tv_refuse).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        ((TextView) refuse.findViewById(R.id.edit)).setText("货物太多");
        refuse.findViewById(R.id.tv_commit).performClick();
        waitUntil("the refused applicant gone", () -> members.getChildCount() == 2);
        // Refusing clears the pending applicant.
        assertEquals("", server.store().record(no).get("APPLY_USER_CODE").getAsString());
        click(detail, R.id.tv_confirm);
        waitUntil("the completed merger order", detail::isFinishing);
        // Confirming finishes the detail with COMPLETE_MERGER and sets ATTEMPER_STATUS to 2.
        assertEquals(MyMergerOrderDetailActivity.COMPLETE_MERGER, Shadows.shadowOf(detail).getResultCode());
        assertEquals("2", server.store().record(no).get("ATTEMPER_STATUS").getAsString());

        // disbanding the second removes its row, on both tabs
        ml.performItemClick(null, 2, 0);
        Intent second = nextStarted(mine, MyMergerOrderDetailActivity.class);
        MyMergerOrderDetailActivity detail2 = open(second);
        // Only the originator is a member of it.
        waitUntil("the second merger order", () -> ((LinearLayout) detail2.findViewById(R.id.mergerinfo)).getChildCount() == 1);
        click(detail2, R.id.tv_cancel);
        waitUntil("the disbanded merger order", detail2::isFinishing);
        // The store records the disband as ATTEMPER_STATUS 3.
        assertEquals("3", server.store().record(other).get("ATTEMPER_STATUS").getAsString());
        // Robolectric does not route results between activities, so the detail's result is handed
        // to the list by hand.
        Shadows.shadowOf(mine).receiveResult(second, Shadows.shadowOf(detail2).getResultCode(), Shadows.shadowOf(detail2).getResultIntent());
        assertEquals(1, rows(ml));
        click(mine, R.id.my_order_add);
        click(mine, R.id.my_order_self);
        // The row stays removed after switching tabs away and back, leaving the 上海 order.
        assertEquals(1, rows(ml));
        assertEquals("上海", rowText(ml, 0, R.id.tv_destination));
    }

    @Test
    public void mergerOrderRulesOfTheServer() {
        String no = merger("上海");
        registerAndLogin(server, "13800000039", "abc123");
        // a stale REC is refused and changes nothing; a second application is refused
        assertEquals("请求失败,数据已过时,请先同步数据", join(no, rec(no) - 1, "3").errorMsg);
        // A refused join leaves no applicant behind.
        assertEquals("", server.store().record(no).get("APPLY_USER_CODE").getAsString());
        assertEquals(0x556677, join(no, rec(no), "3").errorCode);
        // The same user applying again is refused as a duplicate.
        assertEquals("您已经存在同样的信息了，请勿重复操作", join(no, rec(no), "3").errorMsg);
        // only the originator answers an application
        assertEquals("权限不足", reply(AttempterBean.class, VolleyCallBack.OBJ,
                cb -> Api.getInstance().agreeAttemper(no, rec(no), "13800000039", cb)).errorMsg);

        // a refused applicant no longer holds it; a disbanded one leaves the hall and takes no application
        login(PHONE, "abc123");
        reply(AttempterBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().refuseAttemper(no, rec(no), "13800000039", "满了", cb));
        // The refused 3 never counted, so the settled quantity stays 5.
        assertEquals(5, server.store().record(no).get("SETTLE_QUANTITY").getAsDouble(), 0);
        assertEquals(2, reply(AttempterBean.class, VolleyCallBack.ARR, cb -> Api.getInstance().getAttemper(no, cb)).getDataList().size());
        reply(AttempterBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().disbandAttemper(no, rec(no), cb));
        // A disbanded merger order drops out of the hall's unfiltered first page.
        assertTrue(reply(AttempterBean.class, VolleyCallBack.ARR, cb -> Api.getInstance().getAttempers(1, 10, "", "", "", "", cb))
                .getDataList().isEmpty());
        login("13800000039", "abc123");
        // The refused applicant's own list no longer holds it.
        assertTrue(reply(AttempterBean.class, VolleyCallBack.ARR, cb -> Api.getInstance().getMyAttempers(1, 10, cb)).getDataList().isEmpty());
        // A disbanded order takes no application, even with a current REC.
        assertEquals("订单状态异常", join(no, rec(no), "3").errorMsg);
    }
}

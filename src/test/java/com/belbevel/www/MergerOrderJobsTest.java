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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
    private static final String PHONE = "13800000035";
    private FreightServer server;
    private Application app;

    @Before
    public void setUp() {
        server = FreightServer.start();
        app = RuntimeEnvironment.getApplication();
        registerAndLogin(server, PHONE, "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.list_orders)).getRefreshableView();
    }

    private static int rows(ListView l) {
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static String rowText(ListView l, int index, int id) {
        ShadowLooper.idleMainLooper();
        l.layout(0, 0, 480, 8000);
        View row = l.getChildAt(index + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
        TextView t = (TextView) row.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "(hidden)";
    }

    private static void tap(View v, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void mergerOrderHallPagesFromTheDrawerAndByRoute() {
        String[] to = {"上海", "北京", "广州", "深圳", "南京", "苏州"};
        AddressBean[] from = {address("杭州", "张发货", true), address("宁波", "赵发货", true)};
        AddressBean[] dest = new AddressBean[to.length];
        for (int i = 0; i < to.length; i++) dest[i] = address(to[i], "收货" + i, false);
        for (int i = 0; i < 11; i++) {
            AddressBean f = from[i / 6], d = dest[i % 6];
            String target = String.valueOf(20 + i);
            assertEquals(0x556677, reply(AttempterBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance()
                    .createAttempterOrder("钢材", "WEIGHT", "5", target, "2030.3.7", f.addressId, d.addressId, cb)).errorCode);
        }

        // from the drawer: all routes, ten a page, the next page when the list is pulled up
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_my_orders_areas);
        MergerOrderAreaActivity hall = open(nextStarted(main, MergerOrderAreaActivity.class));
        ListView l = list(hall);
        waitUntil("the first page", () -> rows(l) == 10);
        assertEquals("杭州", rowText(l, 0, R.id.tv_outSet));
        assertEquals("上海", rowText(l, 0, R.id.tv_destination));
        assertEquals("03月07日发车", rowText(l, 0, R.id.tv_departTime));
        assertEquals("发起人:" + PHONE, rowText(l, 0, R.id.tv_partener));
        assertEquals("拼满20吨就发车", rowText(l, 0, R.id.hint));
        assertEquals("5/20", rowText(l, 0, R.id.rate));
        assertEquals("重货", rowText(l, 0, R.id.tv_measurecode));
        assertEquals("已加入", rowText(l, 0, R.id.tv_hint));
        assertEquals("(hidden)", rowText(l, 0, R.id.tv_check));
        l.setSelection(l.getCount() - 1);
        waitUntil("the second page", () -> rows(l) == 11);
        assertEquals("宁波", rowText(l, 10, R.id.tv_outSet));

        // from ChooseDriver's "拼单": only the route searched for
        Activity choose = Robolectric.buildActivity(ChooseDriverActivity.class, new Intent(app, ChooseDriverActivity.class)
                .putExtra("start_city", "宁波").putExtra("stop_city", "上海").putExtra("goods_weight_info", "5")
                .putExtra("goods_name", "钢材")).setup().get();
        click(choose, R.id.tv_order_together);
        MergerOrderAreaActivity route = open(nextStarted(choose, MergerOrderAreaActivity.class));
        ListView rl = list(route);
        waitUntil("the route's merger order", () -> rows(rl) == 1);
        assertEquals("宁波", rowText(rl, 0, R.id.tv_outSet));
        assertEquals("上海", rowText(rl, 0, R.id.tv_destination));
        assertEquals("拼满26吨就发车", rowText(rl, 0, R.id.hint));
    }

    @Test
    public void startAMergerOrderFromTheHall() {
        address("杭州", "张发货", true);
        address("上海", "李收货", false);
        DBApi.getInstance().saveMainActivityInfo(app, "杭州", "上海", "", "WEIGHT", "钢材", "5");
        MergerOrderAreaActivity hall = Robolectric.buildActivity(MergerOrderAreaActivity.class).setup().get();
        click(hall, R.id.btn_next);
        StartMergerOrder form = open(nextStarted(hall, StartMergerOrder.class));
        waitUntil("the pre-picked addresses", () -> text(form, R.id.tv_start_name).equals("张发货")
                && text(form, R.id.tv_stop_name).equals("李收货"));
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DAY_OF_MONTH) + "  今天",
                text(form, R.id.tv_deparuetime));

        // the fill target: a wheel from 6 (the weight + 1) to 38; a tap two rows below the middle picks 8
        click(form, R.id.tv_order_weight);
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        WheelView wheel = (WheelView) wheelDialog.findViewById(R.id.id_weight);
        assertEquals("6", ((TextView) wheel.getChildAt(2)).getText().toString());
        tap(wheel, 4.5f * wheel.getChildAt(0).getHeight());
        wheelDialog.findViewById(R.id.tv_commit).performClick();
        assertEquals("8", text(form, R.id.tv_order_weight_complete));

        click(form, R.id.ll_departuretime);
        Calendar day = AppRun.pickLastDay(form);
        assertTrue(text(form, R.id.tv_deparuetime).startsWith(day.get(Calendar.YEAR) + "." + (day.get(Calendar.MONTH) + 1)
                + "." + day.get(Calendar.DAY_OF_MONTH) + "  "));
        click(form, R.id.btn_next);
        waitForToast("创建拼单成功");
        nextStarted(form, MyAttempterOrderActivity.class);
        assertTrue(form.isFinishing());
        JsonObject m = server.store().record(server.store().sourceNos(PHONE).get(0));
        assertEquals("钢材", m.get("GOODS_NAME").getAsString());
        assertEquals(8, m.get("QUANTITY").getAsDouble(), 0);
        assertEquals(5, m.get("SETTLE_QUANTITY").getAsDouble(), 0);
        assertEquals("李收货", m.get("CONSIGNEE_NAME").getAsString());
        assertEquals("/Date(" + day.getTimeInMillis() + ")/", m.get("DELIVERY_TIME").getAsString());
    }

    @Test
    public void mergerFormChecksAndTheTargetCorrection() {
        DBApi.getInstance().saveMainActivityInfo(app, "杭州", "上海", "", "VOLUME", "", "");
        StartMergerOrder form = Robolectric.buildActivity(StartMergerOrder.class).setup().get();
        ShadowLooper.idleMainLooper();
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
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        assertEquals("3", text(form, R.id.tv_order_weight_complete));
        assertEquals("立方", text(form, R.id.tv_danwei2));
        click(form, R.id.rl_heavy);
        assertEquals("拼满几吨发货 吨", text(form, R.id.tv_order_weight_label) + " " + text(form, R.id.tv_danwei2));
        click(form, R.id.rl_light);

        type(form, R.id.et_good_weight, "7");
        click(form, R.id.btn_next);
        waitForToast("货重不能大于发车重量,已修改为2.0立方");
        assertEquals("2.0", text(form, R.id.et_good_weight));
        click(form, R.id.btn_next);
        waitForToast("请选择发货地");
        click(form, R.id.tv_start);
        Intent pick = nextStarted(form, AddressListActivity.class);
        Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DATA", address("杭州", "王五", true)));
        assertEquals("王五", text(form, R.id.tv_start_name));
        click(form, R.id.btn_next);
        waitForToast("请选择收货地");
        assertTrue(server.store().sourceNos(PHONE).isEmpty());
    }

    @Test
    public void joinFormFromTheHallDetailRunsItsChecks() {
        AddressBean f = address("杭州", "张发货", true), d = address("上海", "李收货", false);
        reply(AttempterBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance()
                .createAttempterOrder("钢材", "WEIGHT", "5", "20", "2030.3.7", f.addressId, d.addressId, cb));
        MergerOrderAreaActivity hall = Robolectric.buildActivity(MergerOrderAreaActivity.class).setup().get();
        ListView l = list(hall);
        waitUntil("the merger order", () -> rows(l) == 1);
        l.performItemClick(null, 1, 0);
        MergerOrderAreaDetailActivity detail = open(nextStarted(hall, MergerOrderAreaDetailActivity.class));
        click(detail, R.id.tv_applyfor);
        ApplyAddMergerOrder join = open(nextStarted(detail, ApplyAddMergerOrder.class));
        waitUntil("the pre-picked addresses", () -> text(join, R.id.tv_stop_name).equals("李收货"));
        click(join, R.id.btn_next);
        waitForToast("请输入商品名称");
        type(join, R.id.et_goods_name, "水果");
        click(join, R.id.btn_next);
        waitForToast("请输入商品数量");
    }
}

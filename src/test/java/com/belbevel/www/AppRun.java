package com.belbevel.www;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.garvito.www.bean.LoginAndRegisterBean;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.server.FreightServer;

/**
 * Test helpers: waiting for the server's replies on the paused main looper, toasts, the screens an
 * activity starts, and an account registered and logged in through the app's own code.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Idles the main looper until the condition holds, for 20 s at most. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    public static void waitForToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The next activity the given one started, or a failure naming the expected class. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Starts the activity the intent names, as the platform would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types into the field as a user would: it must take typing. */
    public static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        if (!field.onCheckIsTextEditor()) fail("no typing into " + activity.getResources().getResourceEntryName(id));
        field.setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Registers the account through Api, with the SMS key the server replacement sent. */
    public static void register(FreightServer server, String phone, String password) {
        final boolean[] done = new boolean[2];
        Api.getInstance().getMsgCheckCode(phone, new VolleyCallBack<Void>(Void.class, VolleyCallBack.EMP) {
            @Override
            public void onCallBack(JsonUtils.Result<Void> result) {
                done[0] = true;
            }
        });
        waitUntil("the SMS key", flag(done, 0));
        Api.getInstance().registeNewUser(phone, password, server.store().smsKey(phone), "", "杭州", "", "", 0, 0,
                new VolleyCallBack<LoginAndRegisterBean>(LoginAndRegisterBean.class, VolleyCallBack.OBJ) {
                    @Override
                    public void onCallBack(JsonUtils.Result<LoginAndRegisterBean> result) {
                        done[1] = result.errorCode == JsonUtils.Result.OK;
                    }
                });
        waitUntil("the registration", flag(done, 1));
    }

    /** Registers the account and logs in through LoginActivity, as a user does. */
    public static void registerAndLogin(FreightServer server, String phone, String password) {
        register(server, phone, password);
        login(phone, password);
    }

    /** Logs in through LoginActivity, as a user does. */
    public static void login(String phone, String password) {
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_username, phone);
        type(login, R.id.Ed_password, password);
        click(login, R.id.tv_surechange);
        waitForToast("登录成功");
    }

    /** Runs one Api call with a callback of that type and waits for its result. */
    public static <T> JsonUtils.Result<T> reply(Class<T> type, int kind, java.util.function.Consumer<VolleyCallBack<T>> call) {
        final java.util.List<JsonUtils.Result<T>> box = new java.util.ArrayList<JsonUtils.Result<T>>();
        call.accept(new VolleyCallBack<T>(type, kind) {
            @Override
            public void onCallBack(JsonUtils.Result<T> result) {
                box.add(result);
            }
        });
        waitUntil("the reply", () -> !box.isEmpty());
        return box.get(0);
    }

    /** A sender (or receiver) address of the logged-in user in that city, made through Api as AddressActivity does. */
    public static com.garvito.www.bean.AddressBean address(String city, String name, boolean sender) {
        return reply(com.garvito.www.bean.AddressBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().createAddress(name,
                "13912345678", city, city + "中山路1号", 120.1, 30.2, "", "", sender, cb)).getData();
    }

    /** Picks the last day the shown DatePickerDialog offers in its month; returns that day. */
    public static java.util.Calendar pickLastDay(android.support.v4.app.FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("datepicker");
        java.util.List<View> days = new java.util.ArrayList<View>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<View>();
        todo.add(d.getView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v.getTag() instanceof java.util.Calendar) days.add(v);
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        View last = days.get(days.size() - 1);
        last.performClick();
        ShadowLooper.idleMainLooper();
        return (java.util.Calendar) last.getTag();
    }

    /** Like waitUntil, but the main looper's clock runs on (100 ms a step), for work posted with a delay. */
    public static void waitWithClock(String what, Callable<Boolean> condition) {
        waitUntil(what, () -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** An order of the logged-in user, 杭州 → 上海, 12 t, sent to that driver through Api as CompletedOrderActivity does; its number. */
    public static String driverOrder(String driverCode) {
        final com.garvito.www.bean.AddressBean from = address("杭州", "张三", true), to = address("上海", "李四", false);
        return reply(com.garvito.www.bean.OrderBean.class, VolleyCallBack.OBJ, cb -> Api.getInstance().createOrderAndSendMessageToDriver(
                "2030.06.01", "12", from, to, driverCode, "140", "WEIGHT", "", "布料", "1800", false, cb)).getData().getOrderId();
    }

    private static Callable<Boolean> flag(final boolean[] done, final int index) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[index];
            }
        };
    }
}

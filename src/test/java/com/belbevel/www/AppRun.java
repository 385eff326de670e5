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

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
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
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_username, phone);
        type(login, R.id.Ed_password, password);
        click(login, R.id.tv_surechange);
        waitForToast("登录成功");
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

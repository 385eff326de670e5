package com.belbevel.www;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.server.FreightServer;

/**
 * The start command (see README): starts the server replacement, points the app at it through the
 * proxy setting, launches the manifest's launcher activity as the platform would, follows each
 * screen the app's own code starts, and prints the screen and the texts it shows. Not part of the
 * test run (its name doesn't end in Test): mvn -B test -Dtest=AppStart
 * The application is the app's own class as the tests run it (robolectric.properties), whose
 * onTerminate doesn't end the JVM when Robolectric tears the run down.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        FreightServer server = FreightServer.start();
        try {
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            print(screen);
            for (int i = 0; i < 400 && !(screen instanceof MainActivity); i++) {
                ShadowLooper.idleMainLooper();
                ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
                Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    screen = AppRun.open(next);
                    print(screen);
                    if (screen instanceof GuideActivity) {
                        // a person swipes to the guide's last page and taps its button
                        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.vp_guide);
                        pager.setCurrentItem(2, false);
                        ShadowLooper.idleMainLooper();
                        screen.findViewById(R.id.ib_fragment_start).performClick();
                    }
                }
                Thread.sleep(25);
            }
        } finally {
            server.stop();
        }
    }

    static void print(Activity screen) {
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + screen.getClass().getSimpleName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

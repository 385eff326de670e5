package com.elrolix.www.basic;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * The app for Robolectric tests (robolectric.properties): Robolectric calls onTerminate after each test, and the
 * app's own onTerminate ends the process (System.exit), which would end the test run. Each test also starts
 * with no animation left running from an earlier test (nineoldandroids keeps them in a static list of the
 * main thread, which Robolectric keeps across tests).
 */
public class TestAppCustomerApplication extends AppCustomerApplication {
    @Override
    public void onCreate() {
        ValueAnimator.clearAllAnimations();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}

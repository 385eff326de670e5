package com.elrolix.www.basic;

/**
 * The app for Robolectric tests (@Config(application = ...)): Robolectric calls onTerminate after each test, and
 * the app's own onTerminate ends the process (System.exit), which would end the test run.
 */
public class TestAppCustomerApplication extends AppCustomerApplication {
    @Override
    public void onTerminate() {
    }
}

package com.zendatra.shop;

import com.zendatra.shop.my.MyApplication;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's own application, run by Robolectric, with one step after each test: requests still
 * on their way are dropped, so that their answers don't land in the next test.
 */
public class TestApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        getHttpQueues().cancelAll(request -> true);
        getHttpQueues().stop();
    }
}

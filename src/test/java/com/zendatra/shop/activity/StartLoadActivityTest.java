/*
 * Checks the launch screen's routing with Robolectric. After its timed wait it opens the login
 * screen when no seller is stored, and it opens nothing if destroyed before the wait ends. Its
 * button goes straight to the home screen and finishes when seller and shop ids are saved.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartLoadActivityTest {

    @Before
    public void grantPermissions() {
        // All six permissions are granted before each build, so every test exercises routing with
        // those permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void opensLoginAfterTheWaitWhenNoSellerIsStored() throws Exception {
        StartLoadActivity activity = Robolectric.buildActivity(StartLoadActivity.class).setup().get();
        // The next screen starts only after a delay, so the test polls for it instead of checking
        // right after setup.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheWaitOpensNothing() throws Exception {
        org.robolectric.android.controller.ActivityController<StartLoadActivity> controller =
                Robolectric.buildActivity(StartLoadActivity.class).setup();
        controller.pause().stop().destroy();
        // Sleeps 3.5 seconds, past the wait; a start still pending from the destroyed screen would
        // have been recorded by now.
        Thread.sleep(3500);
        assertEquals(null, shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void buttonSkipsTheWaitToHomeWhenASellerIsStored() {
        // Both SellerId and ShopId are saved; with them the button leads to HomeActivity instead
        // of login.
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "SellerId", 1);
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        StartLoadActivity activity = Robolectric.buildActivity(StartLoadActivity.class).setup().get();
        activity.findViewById(R.id.in_main_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }
}

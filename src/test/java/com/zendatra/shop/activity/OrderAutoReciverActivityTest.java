/*
 * Checks the automatic order acceptance setting. The test reaches it from the order settings
 * screen and waits on the loading dialog for each load and save. It then compares the switch with
 * the stub's Pm_AutoReciver field for shop 1. A second test sets the stub down around a load and a
 * save and checks that the dialog closes. A failed save must also leave the switch as it was
 * before the user changed it.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderAutoReciverActivityTest {

    @Test
    public void automaticAcceptanceIsSwitchedOnAndOff() throws Exception {
        StubServer server = TestSupport.server();
        // The shop id saved under the "seller" preferences is the shop the screen reads and
        // writes; the stub's Shop row 1 is the one asserted on.
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        OrderSettingActivity settings = Robolectric.buildActivity(OrderSettingActivity.class).setup().get();
        settings.findViewById(R.id.auto_jie_dan_btn).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(OrderAutoReciverActivity.class.getName(), next.getComponent().getClassName());

        OrderAutoReciverActivity activity = Robolectric.buildActivity(OrderAutoReciverActivity.class, next).setup().get();
        // Each load or save shows a loading dialog, so the dialog closing is the sign that the
        // request finished.
        TestSupport.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        Switch auto = activity.findViewById(R.id.auto_switch);
        // The stub's shop 1 starts with automatic acceptance off, so the loaded switch is
        // unchecked.
        assertEquals(false, auto.isChecked());
        // Changing the switch sends the save at once; no separate save button is involved.
        auto.setChecked(true);
        TestSupport.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.find("Shop", "ShopId", 1).getInt("Pm_AutoReciver"));
        auto.setChecked(false);
        TestSupport.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, server.find("Shop", "ShopId", 1).getInt("Pm_AutoReciver"));
    }

    @Test
    public void aFailedLoadOrSaveClosesTheDialogAndLeavesTheSwitchToTheUser() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        // The stub is down before the screen is built, so the first load fails.
        server.down = true;
        OrderAutoReciverActivity activity = Robolectric.buildActivity(OrderAutoReciverActivity.class).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        server.down = false;
        Switch auto = activity.findViewById(R.id.auto_switch);
        auto.setChecked(true);
        TestSupport.waitForAnswers();
        // optInt gives 0 instead of throwing if the record lacks the field, so a missing field
        // reads as off.
        assertEquals(1, server.find("Shop", "ShopId", 1).optInt("Pm_AutoReciver"));
        // a save that fails puts the switch back, and sends nothing more
        server.down = true;
        auto.setChecked(false);
        TestSupport.waitForAnswers();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The switch reads checked again after being set unchecked: the failed save restored it.
        assertTrue(auto.isChecked());
    }
}

/*
 * Runs the shop switcher under Robolectric against a StubServer, with SellerId 1 stored so the
 * screen lists that seller's shops. The first test checks that the list holds two entries and that
 * tapping the second one finishes the screen. It also checks that the switch stores ShopId 3 both
 * locally and on the server's Seller record, sends a "com.zendatra.shop.home" broadcast with
 * updType 0, and writes the push alias for the new shop. The second test checks that failed switch
 * and list requests dismiss the loading dialog and stop the pull-to-refresh spinner.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopChangeActivityTest {

    @Test
    public void listsOnlyApprovedShopsAndSwitchesTheCurrentOne() throws Exception {
        StubServer server = TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        MyComonFunction.saveObject(app, "seller", "SellerId", 1);
        MyComonFunction.saveObject(app, "seller", "ShopId", 1);
        // A one-element array lets the anonymous receiver record the intent, because a captured
        // local must be effectively final.
        Intent[] broadcast = {null};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = intent;
            }
        }, new IntentFilter("com.zendatra.shop.home"));

        ShopChangeActivity activity = Robolectric.buildActivity(ShopChangeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.shop_change_list);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("张三水果", ((TextView) list.getChildAt(1).findViewById(R.id.shop_name)).getText().toString());

        list.getChildAt(1).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(3, MyComonFunction.readObject(app, "seller", "ShopId"));
        // The default of -1 makes a missing extra fail the assertion instead of passing as 0.
        assertEquals(0, broadcast[0].getIntExtra("updType", -1));
        assertEquals(3, server.find("Seller", "SellerId", 1).getInt("ShopId"));
        // The alias is read from the "jpush" preferences and must match the newly chosen shop.
        assertEquals("ewshop3", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndTheRefresh() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "SellerId", 1);
        ShopChangeActivity activity = Robolectric.buildActivity(ShopChangeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.shop_change_list);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // The server goes down only after the list has loaded, so a row exists to tap and only the
        // switch request fails.
        server.down = true;
        list.getChildAt(1).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // pulled down to refresh
        SwipeRefreshLayout refresh = activity.findViewById(R.id.shop_change_swipeRefresh);
        // This stands in for a user pull: the spinner is set by hand and getShopList is called
        // directly, and the failing answer must turn the spinner off.
        refresh.setRefreshing(true);
        activity.getShopList();
        TestSupport.waitForAnswers();
        assertFalse(refresh.isRefreshing());

        // A fresh screen whose very first list load fails must also close its loading dialog.
        Robolectric.buildActivity(ShopChangeActivity.class).setup();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

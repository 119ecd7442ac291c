/*
 * Tests refusing a refund: from the home screen's refund queue to the refusal screen, then back to
 * the queue. The first test follows the Intent the queue row starts, fills in a reason, confirms
 * it, and checks both the order stored on the stub server and that the home queue empties. The
 * second test checks that the loading dialog still closes when the server is down.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopEditDenyTuiKuanActivityTest {

    @Test
    public void aRefusedRefundLeavesTheRefundQueueWithItsReason() throws Exception {
        StubServer server = TestSupport.server();
        // Home is opened through TestSupport, which logs a seller in so the order pages can load.
        HomeActivity home = TestSupport.openHome();
        home.findViewById(R.id.main_tab_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) home.findViewById(R.id.home_deal_viewPager)).setCurrentItem(3);
        RecyclerView refunds = TestSupport.page(home, "DealType", 4);
        TestSupport.waitFor(() -> refunds.getAdapter().getItemCount() == 1);

        TestSupport.row(refunds, 0).findViewById(R.id.cancel_tui_kuan_btn).performClick();
        // The row button starts the refusal screen through home, so its Intent, carrying OrderId
        // 5, is reused to build that screen directly.
        Intent refuse = shadowOf(home).getNextStartedActivity();
        assertEquals(5, refuse.getIntExtra("OrderId", 0));
        ShopEditDenyTuiKuanActivity activity = Robolectric.buildActivity(ShopEditDenyTuiKuanActivity.class, refuse).setup().get();
        ((EditText) activity.findViewById(R.id.edit_deny_reason_edit)).setText("餐已送出，无法退款");
        activity.findViewById(R.id.save_btn).performClick();
        // Saving asks for confirmation first; the request is sent only after 确定 in that dialog.
        TestSupport.clickInLatestDialog("确定");

        // the home screen hears it and reloads the refund queue
        TestSupport.waitFor(() -> activity.isFinishing() && refunds.getAdapter().getItemCount() == 0);
        JSONObject order = server.find("Order", "OrderId", 5);
        // After refusal the refund flag is cleared to 0 and the order Status is set to 1, with the
        // typed reason stored as DenyReason.
        assertEquals(0, order.getInt("Pm_Tui"));
        assertEquals(1, order.getInt("Status"));
        assertEquals("餐已送出，无法退款", order.getString("DenyReason"));
    }

    @Test
    public void aFailedRefusalClosesTheLoadingDialog() throws Exception {
        TestSupport.server().down = true;
        // The seller's ShopId is saved first, since this test does not go through home, which
        // TestSupport.openHome would otherwise set up.
        com.zendatra.shop.my.MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        ShopEditDenyTuiKuanActivity activity = Robolectric.buildActivity(ShopEditDenyTuiKuanActivity.class,
                new Intent().putExtra("OrderId", 5)).setup().get();
        ((EditText) activity.findViewById(R.id.edit_deny_reason_edit)).setText("餐已送出，无法退款");
        activity.findViewById(R.id.save_btn).performClick();
        TestSupport.clickInLatestDialog("确定");
        // Waits for the failed request to answer before checking that the dialog is closed.
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

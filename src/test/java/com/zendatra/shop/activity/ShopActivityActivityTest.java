/*
 * Runs the shop promotion screen under Robolectric against a StubServer, with the seller's ShopId
 * stored as 1 so the screen loads and saves that shop. The first test checks the two loaded
 * discount rules and the free-delivery amount. It then checks that a new rule row is refused while
 * the previous one is blank, and that saving is refused while any rule field is empty. Finally it
 * deletes one row, edits the prices and checks the values on the server's Shop record. The second
 * test starts with the server down and checks that the loading dialog closes and that empty price
 * fields block a save.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityActivityTest {

    @Test
    public void promotionsAreCheckedAndSaved() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        ShopActivityActivity activity = Robolectric.buildActivity(ShopActivityActivity.class).setup().get();
        RecyclerView rules = activity.findViewById(R.id.shop_manjian_recyclerview);
        // Both rows come from the stub server's Shop record, so the later row indices assume these
        // two plus one added row.
        TestSupport.waitFor(() -> rules.getAdapter().getItemCount() == 2);
        EditText free = activity.findViewById(R.id.main_pei_song_edit);
        assertEquals("40.0", free.getText().toString());

        // The first click appends an empty third row at index 2; the second click is refused
        // because that row is still blank, so the list keeps three rows.
        activity.findViewById(R.id.add_manjian_btn).performClick();
        activity.findViewById(R.id.add_manjian_btn).performClick();
        assertEquals("请先填写上一个满减", ShadowToast.getTextOfLatestToast());
        ((EditText) TestSupport.row(rules, 2).findViewById(R.id.shop_man_edit)).setText("100");
        activity.findViewById(R.id.save_activity_btn).performClick();
        // Only the cut amount of row 2 is missing here, so one empty field in any row is enough to
        // stop the save.
        assertEquals("满减不能有空，请认真检查", ShadowToast.getTextOfLatestToast());
        ((EditText) TestSupport.row(rules, 2).findViewById(R.id.shop_jian_edit)).setText("35");
        // Deleting row 0 removes one loaded rule, so the saved string holds the remaining loaded
        // rule followed by the new 100/35 row, in list order.
        TestSupport.row(rules, 0).findViewById(R.id.del_btn).performClick();
        ((EditText) activity.findViewById(R.id.shop_new_user_price_edit)).setText("5");
        free.setText("60");
        activity.findViewById(R.id.save_activity_btn).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JSONObject shop = server.find("Shop", "ShopId", 1);
        // Each kept row is written as (minimum-cut) and the pieces are joined with no separator,
        // for example 50/15 and 100/35 give "(50-15)(100-35)".
        assertEquals("(50-15)(100-35)", shop.getString("ManJian"));
        assertEquals(5.0, shop.getDouble("NewUserPrice"), 0);
        assertEquals(60.0, shop.getDouble("MianPeiSongPrice"), 0);
    }

    @Test
    public void failedRequestsCloseTheDialogAndPricesMustBeNumbers() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        // The server is down before setup, so the first load fails; the form box must still become
        // visible so the seller can type the prices by hand.
        server.down = true;
        ShopActivityActivity activity = Robolectric.buildActivity(ShopActivityActivity.class).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_box).getVisibility());

        // Nothing was loaded, so both price fields are empty and the save is refused before any
        // request is made.
        activity.findViewById(R.id.save_activity_btn).performClick();
        assertEquals("请填写正确的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.shop_new_user_price_edit)).setText("5");
        ((EditText) activity.findViewById(R.id.main_pei_song_edit)).setText("60");
        activity.findViewById(R.id.save_activity_btn).performClick();
        TestSupport.waitForAnswers();
        // With numbers filled in, the save reaches the down server, and the failure must dismiss
        // the dialog again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

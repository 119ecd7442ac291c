/*
 * Tests the delivery settings screen for shop 1: minimum order, delivery time and up to three fee
 * rows. The first test works through the row rules: three rows at most, no new row while the last
 * is empty. It then checks the empty-field checks and the saved values. The second test checks
 * that the loading dialog closes after a refused save, after a failed save, and after a failed
 * load.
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
public class ShopPeiSongActivityTest {

    @Test
    public void deliverySettingsAreCheckedAndSaved() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        ShopPeiSongActivity activity = Robolectric.buildActivity(ShopPeiSongActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.pei_song_price_list);
        // Shop 1 arrives with two fee rows, and its minimum order shows as 15.0.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        EditText minimum = activity.findViewById(R.id.shop_qisong_price_edit);
        EditText time = activity.findViewById(R.id.shop_peisong_time_edit);
        assertEquals("15.0", minimum.getText().toString());
        View save = activity.findViewById(R.id.save_peisong_btn);

        View add = activity.findViewById(R.id.add_pei_song_btn);
        // The first add makes row 2 and the second is refused at three rows.
        add.performClick();
        add.performClick();
        assertEquals("最多添加三个配送费信息", ShadowToast.getTextOfLatestToast());
        TestSupport.row(rows, 2).findViewById(R.id.del_btn).performClick();
        // Rows are deleted from the end so the remaining indices stay valid.
        TestSupport.row(rows, 1).findViewById(R.id.del_btn).performClick();
        // With one filled row left, the first add makes an empty row 1 and the second is refused
        // until it is filled.
        add.performClick();
        add.performClick();
        assertEquals("请先填写上一个配送费信息", ShadowToast.getTextOfLatestToast());
        TestSupport.row(rows, 1).findViewById(R.id.del_btn).performClick();

        // Each save click stops at the first empty field, minimum order before delivery time.
        minimum.setText("");
        save.performClick();
        assertEquals("起送价不能为空", ShadowToast.getTextOfLatestToast());
        minimum.setText("20");
        time.setText("");
        save.performClick();
        assertEquals("配送时间不能为空", ShadowToast.getTextOfLatestToast());
        time.setText("30");
        ((EditText) TestSupport.row(rows, 0).findViewById(R.id.pei_song_price_edit)).setText("6");
        save.performClick();
        TestSupport.waitFor(activity::isFinishing);
        JSONObject shop = server.find("Shop", "ShopId", 1);
        assertEquals(20.0, shop.getDouble("QiSongPrice"), 0);
        assertEquals(30, shop.getInt("PeiSongTime"));
        // Each row is saved as (range=>fee); one row gives one bracketed entry.
        assertEquals("(08:00-14:00=>6)", shop.getString("PeiSongPriceStr"));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        ShopPeiSongActivity activity = Robolectric.buildActivity(ShopPeiSongActivity.class).setup().get();
        TestSupport.waitForAnswers();
        // a save refused (the shop is gone), then one that fails
        server.find("Shop", "ShopId", 1).put("ShopId", 9);
        // First pass with the server up but refusing, second with the server down; both must close
        // the dialog.
        for (boolean down : new boolean[]{false, true}) {
            server.down = down;
            activity.findViewById(R.id.save_peisong_btn).performClick();
            TestSupport.waitForAnswers();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // A new screen built while the server is still down checks the failed initial load.
        activity = Robolectric.buildActivity(ShopPeiSongActivity.class).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_box).getVisibility());
    }
}

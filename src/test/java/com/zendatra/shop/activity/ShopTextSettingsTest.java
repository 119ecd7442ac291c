/*
 * Drives the three shop text screens (announcement, phone list and share text) with Robolectric
 * against the server from TestSupport, with shop 1 saved as the seller's shop. Each editing test
 * waits for the stored value to load into the screen. It then saves an empty value to get the
 * refusal toast, saves a valid one, and reads the shop record back from mServer to see what
 * arrived. failedRequestsCloseTheDialog runs one recipe on all three screens: a save against a
 * renumbered shop, a save with the server down, and a fresh load while it is down, each leaving
 * the latest dialog closed.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The announcement, the phones and the share text: each loads what is stored, checks and saves. */
@RunWith(RobolectricTestRunner.class)
public class ShopTextSettingsTest {
    /**
     * Handle on the server from TestSupport.server(); stored() and the failure helper read and
     * change its Shop records directly.
     */
    private StubServer mServer;

    @Before
    public void login() throws Exception {
        mServer = TestSupport.server();
        // The ShopId in the "seller" store is saved before any screen is built; shop 1 is also the
        // record that stored() reads back.
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
    }

    /**
     * Reads a field of shop 1 as the server holds it now, so assertions check what a save sent
     * rather than what the screen shows.
     */
    private String stored(String key) throws Exception {
        return mServer.find("Shop", "ShopId", 1).getString(key);
    }

    @Test
    public void theAnnouncementIsEdited() throws Exception {
        EditShopAnnounceActivity activity = Robolectric.buildActivity(EditShopAnnounceActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.edit_shop_announce_edit);
        // Waits for the first load, so the empty-text check below cannot be overwritten by a late
        // answer.
        TestSupport.waitFor(() -> text.getText().toString().equals("本店周一至周五营业"));
        text.setText("");
        // Saving empty text must produce the refusal toast while the screen stays open for the
        // next attempt.
        activity.findViewById(R.id.edit_goods_category_save_btn).performClick();
        assertEquals("公告不能为空", ShadowToast.getTextOfLatestToast());
        text.setText("周末也营业了");
        activity.findViewById(R.id.edit_goods_category_save_btn).performClick();
        // The screen closes itself after a successful save; waiting on that ensures the server has
        // the new text before stored() reads it.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("周末也营业了", stored("Announce"));
    }

    @Test
    public void thePhonesAreEdited() throws Exception {
        EditShopPhoneActivity activity = Robolectric.buildActivity(EditShopPhoneActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.shop_phone_recyclerview);
        // Shop 1 starts with two stored numbers, one row each.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        View add = activity.findViewById(R.id.add_phone_btn);
        // Eight clicks take the list from 2 to 10 rows; the eleventh click below must be refused
        // with a toast.
        for (int i = 2; i < 10; i++) {
            add.performClick();
        }
        add.performClick();
        assertEquals("最多绑定十个号码", ShadowToast.getTextOfLatestToast());
        // Deletes rows 9 down to 1, last first so each index still exists when reached, leaving
        // only row 0.
        for (int i = 9; i > 0; i--) {
            TestSupport.row(list, i).findViewById(R.id.del_btn).performClick();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) TestSupport.row(list, 0).findViewById(R.id.shop_phone_edit)).setText("");
        // A single row with empty text counts as no number at all, so the save is refused.
        activity.findViewById(R.id.shop_phone_save_btn).performClick();
        assertEquals("最少要添加一个号码", ShadowToast.getTextOfLatestToast());
        ((EditText) TestSupport.row(list, 0).findViewById(R.id.shop_phone_edit)).setText("13911112222");
        // A second row is added; the saved PhoneStr shows the rows joined in order with a comma.
        add.performClick();
        ((EditText) TestSupport.row(list, 1).findViewById(R.id.shop_phone_edit)).setText("0755-12345678");
        activity.findViewById(R.id.shop_phone_save_btn).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("13911112222,0755-12345678", stored("PhoneStr"));
    }

    @Test
    public void theShareTextIsEdited() throws Exception {
        EditShopShareActivity activity = Robolectric.buildActivity(EditShopShareActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.edit_shop_share_edit);
        TestSupport.waitFor(() -> text.getText().toString().equals("张三小吃，好吃不贵"));
        text.setText("");
        activity.findViewById(R.id.save_btn).performClick();
        assertEquals("分享不能为空", ShadowToast.getTextOfLatestToast());
        text.setText("新品上市");
        activity.findViewById(R.id.save_btn).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("新品上市", stored("ShareStr"));
    }

    /** Saves once refused (the shop is gone) and once failed, then loads while the server is down. */
    private AppCompatActivity failedRequestsCloseTheDialog(Class<? extends AppCompatActivity> type, int save) throws Exception {
        // Called again for each screen because the previous call renumbered the shop and left
        // mServer.down true.
        TestSupport.server();
        AppCompatActivity activity = Robolectric.buildActivity(type).setup().get();
        // Lets the first load finish before the shop is renumbered, so only the saves meet the
        // missing shop.
        TestSupport.waitForAnswers();
        // Moving shop 1 to id 9 makes the save meet a shop that no longer exists, which is the
        // first of the two failure kinds.
        mServer.find("Shop", "ShopId", 1).put("ShopId", 9);
        // The first pass has the server up but no shop 1; the second has the server down. After
        // each, the loading dialog must be closed.
        for (boolean down : new boolean[]{false, true}) {
            mServer.down = down;
            activity.findViewById(save).performClick();
            TestSupport.waitForAnswers();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // A second screen built while the server is still down checks that a failed initial load
        // closes its dialog too.
        activity = Robolectric.buildActivity(type).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        AppCompatActivity announce = failedRequestsCloseTheDialog(EditShopAnnounceActivity.class, R.id.edit_goods_category_save_btn);
        // After the failed load, layout_box is visible on the announcement and share screens; the
        // phone screen is checked for its dialog only.
        assertEquals(View.VISIBLE, announce.findViewById(R.id.layout_box).getVisibility());
        AppCompatActivity share = failedRequestsCloseTheDialog(EditShopShareActivity.class, R.id.save_btn);
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout_box).getVisibility());
        failedRequestsCloseTheDialog(EditShopPhoneActivity.class, R.id.shop_phone_save_btn);
    }
}

/*
 * Runs the first shop-editing step under Robolectric against a StubServer. With ShopId 0 and a
 * SellerId it creates a shop. Saving needs a name and a category picked in the
 * SelectCategoryWindow fragment, which is added under the tag "ShopEdit1Activity". A successful
 * save creates shop 7 on the server, starts ShopEdit2Activity with that id and finishes the
 * screen. The other tests check that failed load, update and create requests close the loading
 * dialog, and that an open category window still delivers a pick after the activity is recreated.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.server.StubServer;
import com.zendatra.shop.window.SelectCategoryWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopEdit1ActivityTest {

    @Test
    public void newShopNeedsANameAndAPickedCategoryThenOpensStep2() throws Exception {
        StubServer server = TestSupport.server();
        // ShopId 0 puts the screen into create mode, and SellerId 2 is stored as the new shop's
        // seller.
        Intent start = new Intent().putExtra("ShopId", 0).putExtra("SellerId", 2);
        ShopEdit1Activity activity = Robolectric.buildActivity(ShopEdit1Activity.class, start).setup().get();

        activity.findViewById(R.id.shop_edit_add_btn).performClick();
        assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.shop_edit_1)).setText("李四饺子");
        activity.findViewById(R.id.shop_edit_add_btn).performClick();
        // A name alone is not enough: the category is checked next, before any request is made.
        assertEquals("请先选择经营品类", ShadowToast.getTextOfLatestToast());

        // the category window: first level 美食 is open at once; its second level 面馆 is picked
        activity.findViewById(R.id.shop_edit_select_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectCategoryWindow window = (SelectCategoryWindow) activity.getSupportFragmentManager()
                .findFragmentByTag("ShopEdit1Activity");
        RecyclerView children = window.getView().findViewById(R.id.select_category_list_2);
        TestSupport.waitFor(() -> children.getChildCount() == 3);
        children.getChildAt(1).performClick();
        assertEquals("美食-面馆", ((TextView) activity.findViewById(R.id.shop_edit_area_text)).getText().toString());

        activity.findViewById(R.id.shop_edit_add_btn).performClick();
        // ShopEdit2Activity is started only after the create request answers, so the test waits
        // for the start.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopEdit2Activity.class.getName(), next.getComponent().getClassName());
        // The new id 7 comes from the stub server and is handed on to step 2.
        assertEquals(7, next.getIntExtra("ShopId", 0));
        JSONObject shop = server.find("Shop", "ShopId", 7);
        assertEquals(2, shop.getInt("SellerId"));
        assertEquals("李四饺子", shop.getString("Name"));
        // The picked second-level entry has category id 12 on the server.
        assertEquals(12, shop.getInt("ShopCategoryId"));
        assertEquals(1, shop.getInt("Pm_FinishStep1"));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        StubServer server = TestSupport.server();
        ShopEdit1Activity shop = Robolectric.buildActivity(ShopEdit1Activity.class, new Intent().putExtra("ShopId", 1)).setup().get();
        // Shop 1 exists, so this screen loads it, and the form box appears once the load has
        // finished.
        TestSupport.waitFor(() -> shop.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        // A second, create-mode screen gets a name and a category while the server is still up.
        // This way its save passes validation and reaches the request that fails later.
        ShopEdit1Activity created = Robolectric.buildActivity(ShopEdit1Activity.class,
                new Intent().putExtra("ShopId", 0).putExtra("SellerId", 2)).setup().get();
        ((EditText) created.findViewById(R.id.shop_edit_1)).setText("李四饺子");
        created.findViewById(R.id.shop_edit_select_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView children = ((SelectCategoryWindow) created.getSupportFragmentManager()
                .findFragmentByTag("ShopEdit1Activity")).getView().findViewById(R.id.select_category_list_2);
        TestSupport.waitFor(() -> children.getChildCount() == 3);
        children.getChildAt(1).performClick();

        server.down = true;
        // This save tries to update an existing shop, and the next click tries to create one; both
        // hit the down server.
        shop.findViewById(R.id.shop_edit_add_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        created.findViewById(R.id.shop_edit_add_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A third screen whose first load fails must close its dialog and still show the form.
        ShopEdit1Activity failed = Robolectric.buildActivity(ShopEdit1Activity.class, new Intent().putExtra("ShopId", 1)).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.layout_box).getVisibility());
    }

    @Test
    public void anOpenCategoryWindowStillPicksAfterTheScreenIsMadeAgain() throws Exception {
        TestSupport.server();
        ActivityController<ShopEdit1Activity> controller = Robolectric.buildActivity(ShopEdit1Activity.class,
                new Intent().putExtra("ShopId", 0).putExtra("SellerId", 2)).setup();
        controller.get().findViewById(R.id.shop_edit_select_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the window is found again by its tag, because the earlier reference
        // belongs to the destroyed activity. A pick made in it must update the new activity's
        // text.
        controller.recreate();
        ShopEdit1Activity activity = controller.get();
        RecyclerView children = activity.getSupportFragmentManager().findFragmentByTag("ShopEdit1Activity").getView()
                .findViewById(R.id.select_category_list_2);
        TestSupport.waitFor(() -> children.getChildCount() == 3);
        children.getChildAt(1).performClick();
        assertEquals("美食-面馆", ((TextView) activity.findViewById(R.id.shop_edit_area_text)).getText().toString());
    }
}

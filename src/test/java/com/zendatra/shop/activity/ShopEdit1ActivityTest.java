package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopEdit1ActivityTest {

    @Test
    public void newShopNeedsANameAndAPickedCategoryThenOpensStep2() throws Exception {
        StubServer server = TestSupport.server();
        Intent start = new Intent().putExtra("ShopId", 0).putExtra("SellerId", 2);
        ShopEdit1Activity activity = Robolectric.buildActivity(ShopEdit1Activity.class, start).setup().get();

        activity.findViewById(R.id.shop_edit_add_btn).performClick();
        assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.shop_edit_1)).setText("李四饺子");
        activity.findViewById(R.id.shop_edit_add_btn).performClick();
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
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopEdit2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("ShopId", 0));
        JSONObject shop = server.find("Shop", "ShopId", 7);
        assertEquals(2, shop.getInt("SellerId"));
        assertEquals("李四饺子", shop.getString("Name"));
        assertEquals(12, shop.getInt("ShopCategoryId"));
        assertEquals(1, shop.getInt("Pm_FinishStep1"));
        assertEquals(true, activity.isFinishing());
    }
}

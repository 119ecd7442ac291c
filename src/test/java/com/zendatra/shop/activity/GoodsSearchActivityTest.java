/*
 * Robolectric tests of the goods search screen against a StubServer with shop 1's data. A search
 * by name lists the matches, grouped by header ids under their categories. The same search runs
 * again when the screen resumes, so server-side changes show up. With the server down, the shelf
 * button, the search button and pull-to-refresh must each close the dialog or spinner.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.adapter.HeaderBaseRecyclerAdapter;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoodsSearchActivityTest {

    @Test
    public void findsGoodsByNameGroupedUnderTheirCategories() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        ActivityController<GoodsSearchActivity> controller = Robolectric.buildActivity(GoodsSearchActivity.class).setup();
        GoodsSearchActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.goods_search_recyclerview);
        ((EditText) activity.findViewById(R.id.search_text)).setText("牛肉");
        activity.findViewById(R.id.goods_search_btn).performClick();
        // 牛肉 matches three goods in the seeded data.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);

        HeaderBaseRecyclerAdapter adapter = (HeaderBaseRecyclerAdapter) list.getAdapter();
        // Rows 0 and 1 share a header id, so they are grouped under one category; row 2 belongs to
        // another.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        assertEquals("凉拌牛肉", ((TextView) TestSupport.row(list, 2).findViewById(R.id.goods_name)).getText().toString());

        // renamed on its edit screen: back on the results, the search runs again
        server.find("Goods", "GoodsId", 5).put("Name", "凉拌黄牛肉");
        controller.pause().resume();
        TestSupport.waitFor(() -> ((TextView) TestSupport.row(list, 2).findViewById(R.id.goods_name)).getText().toString().equals("凉拌黄牛肉"));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndTheSpinner() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        GoodsSearchActivity activity = Robolectric.buildActivity(GoodsSearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.goods_search_recyclerview);
        // A search with the field left empty still returns rows, which the shelf button below
        // needs.
        activity.findViewById(R.id.goods_search_btn).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Only requests made from here on fail.
        server.down = true;
        TestSupport.row(list, 0).findViewById(R.id.goods_xiajia_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.goods_search_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SwipeRefreshLayout layout = activity.findViewById(R.id.goods_search_swipeRefresh);
        TestSupport.pull(layout);
        TestSupport.waitForAnswers();
        assertFalse(layout.isRefreshing());
    }
}

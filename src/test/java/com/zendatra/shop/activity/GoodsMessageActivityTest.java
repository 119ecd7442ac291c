/*
 * Robolectric tests of the goods list screen, with a category list beside it, against a StubServer
 * with shop 1's data. Before each test, the screen is opened and left to load the first category's
 * three goods. The tests cover switching category, reloading the categories on resume after the
 * server data changed (including down to none), taking one item off sale and back, and closing the
 * loading dialog and the pull-to-refresh spinner after failed requests.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoodsMessageActivityTest {
    private StubServer mServer;
    /**
     * Kept so that tests can drive pause and resume on the same screen.
     */
    private ActivityController<GoodsMessageActivity> mController;
    private GoodsMessageActivity mActivity;
    private RecyclerView mGoods;

    @Before
    public void open() throws Exception {
        mServer = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        mController = Robolectric.buildActivity(GoodsMessageActivity.class).setup();
        mActivity = mController.get();
        mGoods = mActivity.findViewById(R.id.goods_message_recyclerView);
        // The first category's goods load after the categories, so the setup waits for its three
        // rows.
        TestSupport.waitFor(() -> mGoods.getAdapter().getItemCount() == 3);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void goodsAreListedByCategory() throws Exception {
        RecyclerView categories = mActivity.findViewById(R.id.category_sort_recyclerView);
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("招牌牛肉面", text(TestSupport.row(mGoods, 0), R.id.goods_name));
        // The price is shown with a ￥ prefix, one decimal place and the 起 suffix.
        assertEquals("￥18.0起", text(TestSupport.row(mGoods, 0), R.id.goods_price));
        // Tapping the second category replaces the goods list with that category's two items.
        TestSupport.row(categories, 1).performClick();
        TestSupport.waitFor(() -> mGoods.getAdapter().getItemCount() == 2);
        assertEquals("凉拌牛肉", text(TestSupport.row(mGoods, 1), R.id.goods_name));
    }

    @Test
    public void aReturnLoadsTheCategoriesAgainWhateverTheirCount() throws Exception {
        for (int id = 1; id <= 3; id++) {
            // Moving all three categories to shop 2 leaves shop 1 with none.
            mServer.find("GoodsCategory", "GoodsCategoryId", id).put("ShopId", 2);
        }
        mController.pause().resume();
        // The reload on resume must also run when it finds no categories, leaving the goods list
        // empty.
        TestSupport.waitFor(() -> mGoods.getAdapter().getItemCount() == 0);
        mServer.find("GoodsCategory", "GoodsCategoryId", 2).put("ShopId", 1);
        mController.pause().resume();
        TestSupport.waitFor(() -> mGoods.getAdapter().getItemCount() == 2);
        // With only category 2 back in shop 1, one category shows, along with its two goods.
        assertEquals(1, ((RecyclerView) mActivity.findViewById(R.id.category_sort_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void oneItemGoesOffAndBackOnTheShelf() throws Exception {
        View row = TestSupport.row(mGoods, 0);
        // The button's text shows the action it will take next, so an item on sale reads 下架.
        assertEquals("下架", text(row, R.id.goods_xiajia_btn));
        row.findViewById(R.id.goods_xiajia_btn).performClick();
        TestSupport.waitFor(() -> text(TestSupport.row(mGoods, 0), R.id.goods_xiajia_btn).equals("上架"));
        assertEquals(View.VISIBLE, TestSupport.row(mGoods, 0).findViewById(R.id.goods_no_sell).getVisibility());
        // Once off sale, the row shows its not-for-sale marker and the stored Pm_XiaJia is 1;
        // pressing again sets it back to 0.
        assertEquals(1, mServer.find("Goods", "GoodsId", 1).getInt("Pm_XiaJia"));
        TestSupport.row(mGoods, 0).findViewById(R.id.goods_xiajia_btn).performClick();
        TestSupport.waitFor(() -> text(TestSupport.row(mGoods, 0), R.id.goods_xiajia_btn).equals("下架"));
        assertEquals(0, mServer.find("Goods", "GoodsId", 1).getInt("Pm_XiaJia"));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndTheSpinner() throws Exception {
        mServer.down = true;
        // With the server down, the resume reload, the category tap, the shelf button and a
        // pull-to-refresh each fail in turn.
        mController.pause().resume();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.row(mActivity.findViewById(R.id.category_sort_recyclerView), 1).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.row(mGoods, 0).findViewById(R.id.goods_xiajia_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SwipeRefreshLayout layout = mActivity.findViewById(R.id.goods_message_refresh);
        TestSupport.pull(layout);
        TestSupport.waitForAnswers();
        // After a pulled refresh fails, the spinner must stop as well as the dialog.
        assertFalse(layout.isRefreshing());
    }
}

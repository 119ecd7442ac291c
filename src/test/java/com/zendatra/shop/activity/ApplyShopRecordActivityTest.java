/*
 * Robolectric tests for the seller's shop-application record screen. The screen is a view pager of
 * four status pages, each a fragment whose RecyclerView is filled from the stub server. The first
 * test steps through the pages, waits for each list to load and checks its row count and first
 * shop name. It then checks the intents started by a row tap and by the build button. The second
 * test takes the server down and checks that the loading dialogs and a pull-to-refresh spinner are
 * closed after the failed requests.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.fragment.ApplyShopRecordFragment;
import com.zendatra.shop.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplyShopRecordActivityTest {

    /**
     * Picks the fragment whose "Status" argument equals page. Fragments with no view yet are
     * skipped, so the pager must already have created that page.
     */
    private static RecyclerView listOfPage(ApplyShopRecordActivity activity, int page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("Status") == page && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.apply_shop_list);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * Child 0 is the first laid-out row, so this needs at least one row attached, which the wait
     * in the test ensures.
     */
    private static String firstShopName(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.shop_name)).getText().toString();
    }

    @Test
    public void eachStatusTabListsItsShopsAndARowOpensItsApplication() throws Exception {
        TestSupport.server();
        Intent start = new Intent().putExtra("SellerId", 1);
        ApplyShopRecordActivity activity = Robolectric.buildActivity(ApplyShopRecordActivity.class, start).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        String[] firstShops = {"张三奶茶", "张三便利店", "张三小吃", "张三烧烤"};
        for (int status = 0; status < 4; status++) {
            pager.setCurrentItem(status);
            RecyclerView list = listOfPage(activity, status);
            // The list loads asynchronously, so the test waits for both a non-zero adapter count
            // and a laid-out child before reading row 0.
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
            // In the stub data, status page 2 holds two shops and every other page holds one.
            assertEquals(status == 2 ? 2 : 1, list.getAdapter().getItemCount());
            assertEquals(firstShops[status], firstShopName(list));
        }

        // Row 0 of status page 3 is the shop with ShopId 6 in the stub data.
        listOfPage(activity, 3).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopEditDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(6, detail.getIntExtra("ShopId", 0));

        activity.findViewById(R.id.shop_build_btn).performClick();
        Intent build = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopEdit1Activity.class.getName(), build.getComponent().getClassName());
        // The -1 default shows that ShopId is really sent as 0 for a shop not yet built, and
        // SellerId is carried over from the start intent.
        assertEquals(0, build.getIntExtra("ShopId", -1));
        assertEquals(1, build.getIntExtra("SellerId", 0));
    }

    @Test
    public void aFailedListClosesTheLoadingDialogAndTheRefresh() throws Exception {
        StubServer server = TestSupport.server();
        server.down = true;
        ApplyShopRecordActivity activity = Robolectric.buildActivity(ApplyShopRecordActivity.class,
                new Intent().putExtra("SellerId", 1)).setup().get();
        TestSupport.waitForAnswers();
        // Every dialog shown so far, including the loading dialog, must be hidden once the failed
        // answers are handled.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }

        // pulled down to refresh
        ApplyShopRecordFragment page = TestSupport.fragment(activity, ApplyShopRecordFragment.class);
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.shop_swipeRefresh);
        // The spinner is set by hand, as a pull would, and the list request is then called
        // directly; its failure must clear the spinner.
        refresh.setRefreshing(true);
        page.getShopList();
        TestSupport.waitForAnswers();
        assertFalse(refresh.isRefreshing());
    }
}

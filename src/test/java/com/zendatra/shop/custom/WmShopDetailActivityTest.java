/*
 * Opens the shop detail screen for shop 3 with a saved seller position, and checks its header, its
 * three tabs and the menu page. On the menu page the category list turns the category of the first
 * goods row black as the goods scroll, and tapping a category scrolls the goods. The helpers find
 * the shown page through the fragment whose user-visible hint is set, since the ViewPager keeps
 * several pages alive. The second test checks that a failed load closes the screen's own loading
 * dialog.
 */
package com.zendatra.shop.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.custom.activity.WmShopDetailActivity;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WmShopDetailActivityTest {
    /**
     * Set by each test before list() or scrollTo() is used.
     */
    private WmShopDetailActivity mActivity;

    private RecyclerView list(int id) {
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            // Pages the ViewPager holds but does not show report a false hint; the first shown
            // page with a view is used.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The menu's goods scrolled so that `position` is the first row; answers the highlighted category. */
    private String scrollTo(int position) {
        RecyclerView goods = list(R.id.goods_recycleView);
        ((LinearLayoutManager) goods.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Idling lets the scroll handling recolour the category rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = list(R.id.goods_category_list);
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView name = categories.getChildAt(i).findViewById(R.id.left_category_text);
            // The first visible category drawn in colorBlack is taken as the highlighted one; null
            // if no visible row is.
            if (name.getCurrentTextColor() == mActivity.getResources().getColor(R.color.colorBlack)) {
                return name.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theShopHeaderAndItsMenuByCategoryFollowingTheScroll() throws Exception {
        TestSupport.server();
        // The seller position is saved before the screen is built, using the same coordinates as
        // the home tests' fix.
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "Lat", 22.5481);
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "Lng", 113.9351);
        mActivity = Robolectric.buildActivity(WmShopDetailActivity.class, new Intent().putExtra("ShopId", 3)).setup().get();
        TextView name = mActivity.findViewById(R.id.shop_name);
        TestSupport.waitFor(() -> name.getText().toString().equals("张三水果"));
        assertEquals("新鲜水果，当天送达", ((TextView) mActivity.findViewById(R.id.shop_announce)).getText().toString());
        assertEquals(3, ((TabLayout) mActivity.findViewById(R.id.tab)).getTabCount());

        // 19 goods rows in 3 categories; the checks below put row 0 under 时令水果, row 8 under 果切 and
        // row 14 under 果汁.
        TestSupport.waitFor(() -> list(R.id.goods_recycleView).getAdapter().getItemCount() == 19);
        RecyclerView categories = list(R.id.goods_category_list);
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("时令水果", scrollTo(0));
        // Tapping the third category must scroll the goods far enough for row 14 to be bound.
        TestSupport.row(categories, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list(R.id.goods_recycleView).findViewHolderForAdapterPosition(14));
        assertEquals("果切", scrollTo(8));

        // after a visit to the last tab the menu is built again and still follows the scroll
        ViewPager pages = mActivity.findViewById(R.id.view_pager);
        // Goes to the last page and back without animation; the menu page is built again, so
        // list() is looked up afresh.
        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> list(R.id.goods_recycleView).getAdapter().getItemCount() == 19);
        assertEquals("果汁", scrollTo(14));

        // a second answer on the same page replaces the menu
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            // initData() runs again on the shown page; the count staying at 19 shows the second
            // answer replaced the rows instead of adding to them.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                ((MyFragment) fragment).initData();
            }
        }
        TestSupport.waitForAnswers();
        assertEquals(19, list(R.id.goods_recycleView).getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadClosesTheLoadingDialog() throws Exception {
        // The server is down before the screen is built, so the screen and its pages all fail
        // their first load.
        TestSupport.server().down = true;
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "Lat", 22.5481);
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "Lng", 113.9351);
        Robolectric.buildActivity(WmShopDetailActivity.class, new Intent().putExtra("ShopId", 3)).setup();
        TestSupport.waitForAnswers();
        // the screen's own dialog, shown before its pages'
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }
}

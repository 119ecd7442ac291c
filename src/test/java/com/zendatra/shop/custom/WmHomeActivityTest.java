/*
 * Exercises the two customer home screens, WmHomeActivity and EwHomeActivity, against the server
 * from TestSupport with location permissions granted. Tests load the home fragment and wait for
 * its shortcut and shop lists. They feed a fix through the shadow LocationManager with locate(),
 * then check the shops ordered by distance, the saved latitude, the toolbar fading in on scroll
 * and a shop tap passing ShopId. They also check that pull-to-refresh reloads shortcuts and that
 * tab switches rebuild the page. The last test checks that failed loads close the dialog and
 * destroyed screens start no request on a later fix.
 */
package com.zendatra.shop.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.custom.activity.EwHomeActivity;
import com.zendatra.shop.custom.activity.WmHomeActivity;
import com.zendatra.shop.custom.activity.WmShopDetailActivity;
import com.zendatra.shop.custom.fragment.EwHomeFragment;
import com.zendatra.shop.custom.fragment.WmHomeFragment;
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
public class WmHomeActivityTest {
    /**
     * Kept so tests can edit records, such as a shortcut name, and take the server down.
     */
    private StubServer mServer;

    @Before
    public void atTheFruitShop() throws Exception {
        mServer = TestSupport.server();
        // Both location permissions are granted so the screens can receive the fix that locate()
        // simulates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device reports a fix near 张三水果 (shop 3), as the network provider would. */
    private static void locate() {
        // The fix carries the network provider, the current time and a latitude and longitude;
        // nothing else is set.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.5481);
        fix.setLongitude(113.9351);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Idling the main looper runs whatever the fix posted there before locate() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the shop_name text of a bound row, for the ordering checks.
     */
    private static String name(RecyclerView shops, int row) {
        return ((TextView) TestSupport.row(shops, row).findViewById(R.id.shop_name)).getText().toString();
    }

    @Test
    public void theHomeShowsItsBannerShortcutsAndTheShopsNearestFirst() throws Exception {
        AppCompatActivity home = Robolectric.buildActivity(WmHomeActivity.class, TestSupport.launcher(WmHomeActivity.class)).setup().get();
        View page = TestSupport.fragment(home, WmHomeFragment.class).getView();
        RecyclerView shortcuts = page.findViewById(R.id.shortcut_recyclerview);
        // Ten shortcuts mark the home data as arrived; the banner and marquee are checked from
        // this point.
        TestSupport.waitFor(() -> shortcuts.getAdapter().getItemCount() == 10);
        assertEquals(3, ((BGABanner) page.findViewById(R.id.home_banner)).getItemCount());
        ViewFlipper marquee = page.findViewById(R.id.marqueeView);
        assertEquals(5, marquee.getChildCount());
        assertTrue(marquee.isFlipping());

        // After the fix the list fills with two shops ordered by distance from it, and the shop at
        // these coordinates comes first.
        locate();
        RecyclerView shops = page.findViewById(R.id.home_recyclerView);
        TestSupport.waitFor(() -> shops.getAdapter().getItemCount() == 2);
        assertEquals("张三水果", name(shops, 0));
        assertEquals("张三小吃", name(shops, 1));
        // The fix's latitude is persisted under "seller"/"Lat"; compared with a tolerance of 1e-9.
        assertEquals(22.5481, (double) MyComonFunction.readObject(home, "seller", "Lat"), 1e-9);

        // the toolbar turns solid as the banner scrolls away
        View toolbar = page.findViewById(R.id.home_toolbar_parent);
        ((PullToRefreshScrollView) page.findViewById(R.id.home_scrollview)).getRefreshableView().scrollTo(0, 40);
        // A 40-pixel scroll must leave the toolbar partly opaque, with alpha strictly between 0
        // and 235.
        int alpha = ((ColorDrawable) toolbar.getBackground()).getAlpha();
        assertTrue("alpha " + alpha, alpha > 0 && alpha < 235);

        TestSupport.row(shops, 0).performClick();
        // Row 0 is shop 3, so the detail screen started by the tap gets ShopId 3.
        assertEquals(3, shadowOf(home).getNextStartedActivity().getIntExtra("ShopId", 0));

        // 购物车, then 首页 again: the page is built anew and lists the shops again
        home.findViewById(R.id.main_tab_2).performClick();
        // Idling commits the tab switch before the next tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.main_tab_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up again because returning to the tab builds a new page, and the
        // earlier view would no longer be shown.
        RecyclerView again = TestSupport.fragment(home, WmHomeFragment.class).getView().findViewById(R.id.home_recyclerView);
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == 2);
    }

    @Test
    public void pullingDownReloadsTheBannerAndShortcuts() throws Exception {
        AppCompatActivity home = Robolectric.buildActivity(WmHomeActivity.class).setup().get();
        View page = TestSupport.fragment(home, WmHomeFragment.class).getView();
        RecyclerView shortcuts = page.findViewById(R.id.shortcut_recyclerview);
        TestSupport.waitFor(() -> shortcuts.getAdapter().getItemCount() == 10);

        // Renames shortcut 1 on the server, so the refresh shows up as new text in row 0.
        mServer.find("Shortcut", "ShortcutId", 1).put("ShortcutName", "外卖");
        View pull = page.findViewById(R.id.home_scrollview);
        long now = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        // A hand-made drag: down at y 100, moves every 20 pixels from 120 to 500, then up at 500,
        // a 400-pixel pull within 600 ms that must start the refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int y = 120; y <= 500; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, x, 500, 0));
        TestSupport.waitFor(() -> ((TextView) TestSupport.row(shortcuts, 0).findViewById(R.id.shortcut_text))
                .getText().toString().equals("外卖"));
    }

    @Test
    public void theOtherHomeOpensWithAKnownLocationAndItsTabsShowTheSamePage() throws Exception {
        // The fix is delivered before the screen is built, so the location is already known when
        // it opens.
        locate();
        AppCompatActivity home = Robolectric.buildActivity(EwHomeActivity.class, TestSupport.launcher(EwHomeActivity.class)).setup().get();
        // Tab 3 is opened first and tab 1 later; both must show an EwHomeFragment whose shops
        // load.
        home.findViewById(R.id.main_tab_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = TestSupport.fragment(home, EwHomeFragment.class).getView();
        RecyclerView shops = page.findViewById(R.id.home_recyclerView);
        TestSupport.waitFor(() -> shops.getAdapter().getItemCount() == 2);
        assertEquals("张三水果", name(shops, 0));
        // the shortcuts come by their own request
        RecyclerView shortcuts = page.findViewById(R.id.shortcut_recyclerview);
        TestSupport.waitFor(() -> shortcuts.getAdapter().getItemCount() == 10);

        home.findViewById(R.id.main_tab_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView first = TestSupport.fragment(home, EwHomeFragment.class).getView().findViewById(R.id.home_recyclerView);
        TestSupport.waitFor(() -> first.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFailedLoadClosesTheDialogAndAClosedHomeHearsNoMoreFixes() throws Exception {
        // The server is down from the start, so every load of both screens fails.
        mServer.down = true;
        ActivityController<EwHomeActivity> other = Robolectric.buildActivity(EwHomeActivity.class).setup();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both screens are destroyed before any fix arrives; the later locate() must leave
        // openRequests empty.
        other.pause().stop().destroy();
        Robolectric.buildActivity(WmHomeActivity.class).setup().pause().stop().destroy();
        // Drains the failed requests first, so any request still open after locate() could only
        // come from the fix.
        TestSupport.waitForAnswers();
        locate();
        assertTrue(TestSupport.openRequests().isEmpty());
    }
}

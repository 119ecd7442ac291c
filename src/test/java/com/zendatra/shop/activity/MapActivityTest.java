/*
 * Opens the map picker for shop 4 at longitude 114.0 and latitude 22.5. It first checks that
 * saving before any point is picked is refused with a toast. It then taps the map and saves, and
 * checks the shop handed back in the result intent and that the screen finishes.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.entity.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void aTapMarksThePointThatIsHandedBack() throws Exception {
        TestSupport.server();
        Intent start = new Intent().putExtra("ShopId", 4).putExtra("Lng", 114.0).putExtra("Lat", 22.5);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, start).setup().get();
        activity.findViewById(R.id.map_save_btn).performClick();
        assertEquals("请先在地图上点选店铺位置", ShadowToast.getTextOfLatestToast());

        View map = activity.findViewById(R.id.map);
        // Giving the map a 400x400 layout puts its centre at (200, 200), so a touch position can
        // be turned into a geographic offset.
        map.layout(0, 0, 400, 400);
        // right of and above the centre: east and north of it
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
        activity.findViewById(R.id.map_save_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Shop shop = (Shop) shadowOf(activity).getResultIntent().getSerializableExtra("Shop");
        // A shop handed back from a map tap has Pm_DingWei set to 1.
        assertEquals(1, shop.Pm_DingWei);
        assertTrue(shop.Lng > 114.0 && shop.Lng < 114.1);
        assertTrue(shop.Lat > 22.5 && shop.Lat < 22.6);
        assertEquals(true, activity.isFinishing());
    }
}

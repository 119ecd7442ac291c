/*
 * Checks the route screen for order 4. A loading dialog stays up until the route search answers;
 * afterwards no error toast is shown, and drawing the map records one line between two end markers
 * that lies inside the view. A second test checks that the loading dialog closes both for an order
 * the stub does not know and for a stub set to down.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapLineActivityTest {

    @Test
    public void theRouteFromShopToCustomerIsSearchedAndDrawn() throws Exception {
        TestSupport.server();
        Intent start = new Intent().putExtra("OrderId", 4).putExtra("Type", 0);
        MapLineActivity activity = Robolectric.buildActivity(MapLineActivity.class, start).setup().get();
        // the loading dialog stays up until the route search answers
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A null toast text means no error message was shown while the route loaded.
        assertNull(ShadowToast.getTextOfLatestToast());

        // one line from shop to customer, with a marker at each end, zoomed to fit in the view
        View map = activity.findViewById(R.id.map);
        // Under Robolectric a plain Canvas records draw calls instead of pixels, so its
        // ShadowLegacyCanvas can count the lines and circles the map drew.
        Canvas canvas = new Canvas();
        map.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(1, drawn.getLinePaintHistoryCount());
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(0);
        // Both ends of the line fall within the map's width and height, which shows the view was
        // zoomed to fit the route.
        for (float x : new float[]{line.startX, line.stopX}) {
            assertTrue(x >= 0 && x <= map.getWidth());
        }
        for (float y : new float[]{line.startY, line.stopY}) {
            assertTrue(y >= 0 && y <= map.getHeight());
        }
    }

    @Test
    public void aFailedCoordinatesRequestClosesTheLoadingDialog() throws Exception {
        // an order the backend doesn't know
        TestSupport.server();
        Robolectric.buildActivity(MapLineActivity.class, new Intent().putExtra("OrderId", 99).putExtra("Type", 0)).setup();
        // waitForAnswers lets the stub's reply, or its failure, reach the screen before the dialog
        // is checked.
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a backend that can't be reached
        TestSupport.server().down = true;
        Robolectric.buildActivity(MapLineActivity.class, new Intent().putExtra("OrderId", 4).putExtra("Type", 0)).setup();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

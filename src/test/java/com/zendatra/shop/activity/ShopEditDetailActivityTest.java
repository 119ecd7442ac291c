/*
 * Tests the shop-edit overview that lists the entry steps and marks which are done. Shop 4 has
 * step 1 done, so only step 2 opens and step 3 stays blank. Shop 5 has every step done, so each
 * tip reads 已录入 and step 4 opens. A pause and resume stands for coming back from a step screen,
 * and the test counts receivers of com.zendatra.shop.upshop to show that the reload does not
 * register a second one.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopEditDetailActivityTest {

    /**
     * Reads the displayed text of a TextView by id.
     */
    private static String tip(ShopEditDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedStepsAreMarkedAndOnlyTheNextStepOpens() throws Exception {
        TestSupport.server();
        ActivityController<ShopEditDetailActivity> controller = Robolectric.buildActivity(ShopEditDetailActivity.class,
                new Intent().putExtra("ShopId", 4)).setup();
        ShopEditDetailActivity activity = controller.get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        // back from a step screen, a finished step reloads the screen once
        controller.pause().resume();
        // Only one receiver for com.zendatra.shop.upshop may exist after the reload; a second
        // registration would make each broadcast reload the screen twice.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.zendatra.shop.upshop")).size());
        assertEquals("张三奶茶", tip(activity, R.id.shop_edit_name));
        assertEquals("去录入", tip(activity, R.id.shop_edit_step_tip_2));
        // A step whose previous step is unfinished shows an empty tip.
        assertEquals("", tip(activity, R.id.shop_edit_step_tip_3));
        activity.findViewById(R.id.shop_edit_step_3).performClick();
        // Clicking a step that is not open yet starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.shop_edit_step_2).performClick();
        assertEquals(ShopEdit2Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Shop 5 has every step done, so each tip reads 已录入 and step 4 can still be opened for
        // editing.
        ShopEditDetailActivity done = Robolectric.buildActivity(ShopEditDetailActivity.class,
                new Intent().putExtra("ShopId", 5)).setup().get();
        TestSupport.waitFor(() -> done.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        assertEquals("已录入", tip(done, R.id.shop_edit_step_tip_2));
        assertEquals("已录入", tip(done, R.id.shop_edit_step_tip_3));
        assertEquals("已录入", tip(done, R.id.shop_edit_step_tip_4));
        done.findViewById(R.id.shop_edit_step_4).performClick();
        assertEquals(ShopEdit4Activity.class.getName(),
                shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadClosesTheLoadingDialogAndShowsTheSteps() throws Exception {
        StubServer server = TestSupport.server();
        // Down before setup, so the very first load fails.
        server.down = true;
        ShopEditDetailActivity activity = Robolectric.buildActivity(ShopEditDetailActivity.class,
                new Intent().putExtra("ShopId", 4)).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The step list is shown even though the load failed, rather than staying hidden behind
        // layout_box.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_box).getVisibility());
    }
}
